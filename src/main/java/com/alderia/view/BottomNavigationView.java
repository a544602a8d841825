package com.alderia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.content.ContextCompat;

import com.calbenex.diapersapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one BottomNavigationItemView per item of the menu given by app:menu, side by
 * side in equal widths. Selecting a tab (tap or setSelected) asks the listener first; when it
 * returns true that tab becomes the checked one.
 */
public class BottomNavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(@NonNull MenuItem item);
    }

    private final MenuBuilder menu;
    private final List<BottomNavigationItemView> itemViews = new ArrayList<BottomNavigationItemView>();
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        menu = new MenuBuilder(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlderiaBottomNavigationView);
        int menuRes = a.getResourceId(R.styleable.AlderiaBottomNavigationView_menu, 0);
        a.recycle();
        if (menuRes != 0) {
            new SupportMenuInflater(context).inflate(menuRes, menu);
        }
        ColorStateList colors = ContextCompat.getColorStateList(context, R.color.bottom_navigation_item_color);
        for (int i = 0; i < menu.size(); i++) {
            MenuItemImpl item = (MenuItemImpl) menu.getItem(i);
            item.setCheckable(true);
            BottomNavigationItemView itemView = new BottomNavigationItemView(context);
            itemView.setIconTintList(colors);
            itemView.setLabelTextColor(colors);
            itemView.initialize(item, 0);
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(index);
                }
            });
            addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            itemViews.add(itemView);
        }
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab at index, as a tap on it does.
     */
    public void setSelected(int index) {
        MenuItem item = menu.getItem(index);
        if (listener != null && !listener.onNavigationItemSelected(item)) {
            return;
        }
        for (int i = 0; i < itemViews.size(); i++) {
            menu.getItem(i).setChecked(i == index);
            itemViews.get(i).setChecked(i == index);
        }
    }

    /**
     * Shows count on the tab at index, in a badge of the given colour.
     */
    public void showBadge(int index, int count, int color) {
        itemViews.get(index).showBadge(false, color, count);
    }

    public void hideBadge(int index) {
        itemViews.get(index).hideBadge();
    }
}
