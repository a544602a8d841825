/*
 * Keeps a list of items for a list view and notifies observers after each change, while subclasses
 * supply getView. Screen size and density are read once when the adapter is built.
 */
package com.calbenex.lib.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据绑定适配器，用于只有单一视图的列表，如果列表项有多种视图切换，该基类不适用
 */
public abstract class DataAdapter<T> extends BaseAdapter {
    private List<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    protected int screenWidth = 0;
    protected int screenHeight = 0;
    protected float screenDensity = 0.0F;

    public DataAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        items = new ArrayList<T>();
        // Metrics come from the default display at construction and are not read again afterwards.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager m = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        m.getDefaultDisplay().getMetrics(dm);
        //获得屏幕的长宽和密度
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
    }

    /**
     * Null items are ignored without notifying.
     */
    public void addItem(T item) {
        if (item != null) {
            items.add(item);
            this.notifyDataSetChanged();
        }
    }

    public void addItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
            this.notifyDataSetChanged();
        }

    }

    /**
     * Returns the live list, so changes made through it skip notifyDataSetChanged.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Out-of-range positions, for example -1 or size(), are ignored without notifying.
     */
    public void removeItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            items.remove(pos);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 替换原有的列表
     */
    public void setItems(List<T> list) {
        // A null list leaves the current items untouched rather than clearing them.
        if (list != null) {
            items.clear();
            items.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns null for any position outside 0 to size-1, such as 3 on a three-item list.
        if (items != null && items.size() > 0 && pos >= 0 && pos < items.size())
            return items.get(pos);
        else
            return null;
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return pos;
    }

}
