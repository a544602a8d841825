/*
 * Shows one bottom navigation tab: an inflated icon and label, plus an optional badge, bound to a
 * MenuItemImpl through initialize. initialize stores the item first, because onCreateDrawableState
 * and setIconTintList read it later to merge the checked state and rebuild the tinted icon. When
 * shiftingMode is set, setChecked swaps between selected and inactive margins and scales for the
 * icon, label and any attached badge. showBadge creates the badge lazily and attaches it in a
 * posted callback once the icon's width is known; hideBadge and later showBadge calls only fade or
 * update it.
 */
package com.alderia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat;

import com.calbenex.diapersapp.R;

class BottomNavigationItemView extends FrameLayout implements MenuView.ItemView {

    /**
     * Merged into the drawable state only while the item is checkable and checked, so selector
     * backgrounds and tints can react to selection.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * Inactive and selected top margins for the icon; the label and badge margin pairs below use
     * the same split and are picked in setChecked.
     */
    private final int inactiveIconMargin;
    private final int selectedIconMargin;
    private final int inactiveLabelMargin;
    private final int selectedLabelMargin;
    private final int inactiveBadgeMargin;
    private final int selectedBadgeMargin;
    private final int shiftedLabelMargin;
    /**
     * Applied as absolute scales: a checked icon draws at 7/6 of its size and an unchecked one at
     * 6/7.
     */
    private final float activeIconScale;
    private final float inactiveIconScale;
    private final float activeLabelScale;
    private final float inactiveLabelScale;
    private final int textSizeDelta;
    /**
     * False by default, in which case setChecked only makes the label visible when checked.
     */
    private boolean shiftingMode;
    private ImageView icon;
    /**
     * Stays null until the first showBadge call.
     */
    private ImageView badgeView;
    private final TextView label;
    private MenuItemImpl itemData;
    private ColorStateList iconTintList;
    private BadgeDrawable badgeDrawable;

    /**
     * -1 means no position has been assigned.
     */
    private int itemPosition = -1;

    public BottomNavigationItemView(@NonNull Context context) {
        this(context, null);
    }

    public BottomNavigationItemView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads all dimensions, inflates the item layout directly into this view, then looks up the
     * icon and label as its children.
     */
    public BottomNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = getResources();
        int textSize = res.getDimensionPixelSize(R.dimen.bottom_navigation_text_size);
        int activeTextSize = res.getDimensionPixelSize(R.dimen.bottom_navigation_active_text_size);
        inactiveIconMargin = res.getDimensionPixelSize(R.dimen.bottom_navigation_margin);
        selectedIconMargin = res.getDimensionPixelSize(R.dimen.bottom_navigation_selected_margin);

        inactiveLabelMargin = res.getDimensionPixelSize(R.dimen.bottom_navigation_label_margin);
        selectedLabelMargin = res.getDimensionPixelSize(R.dimen.bottom_navigation_label_selected_margin);

        inactiveBadgeMargin = res.getDimensionPixelSize(R.dimen.bottom_navigation_badge_margin);
        selectedBadgeMargin = res.getDimensionPixelSize(R.dimen.bottom_navigation_badge_selected_margin);

        shiftedLabelMargin = res.getDimensionPixelSize(R.dimen.bottom_navigation_label_selected_margin);

        textSizeDelta = textSize - activeTextSize;

        activeIconScale = 7.0f / 6.0f;
        inactiveIconScale = 6.0f / 7.0f;
        // Label scales are ratios of the two text sizes: with 12 px inactive and 14 px active, the
        // active scale is 14/12 ≈ 1.17 and the inactive one is 12/14 ≈ 0.86.
        activeLabelScale = (float) activeTextSize * 1.0f / (float) textSize;
        inactiveLabelScale = (float) textSize * 1.0f / (float) activeTextSize;
        // Inflating with attachToRoot true must come before the findViewById calls, or icon and
        // label would be null.
        LayoutInflater.from(context).inflate(R.layout.bottom_navigation_item, this, true);
        setBackgroundResource(R.drawable.bottom_navigation_item_background);
        icon = findViewById(R.id.icon);
        label = findViewById(R.id.label);
    }

    void hideBadge() {
        if (badgeView != null) {
            // Fades to transparent over 500 ms but keeps the view attached, so the next showBadge
            // takes the branch that fades it back in.
            badgeView.animate().alpha(0.0f).setDuration(500);
        }
    }

    public void setItemPosition(int position) {
        itemPosition = position;
    }

    public void setIconTintList(ColorStateList tint) {
        // Rebuilds the icon from the item so the new tint is applied to a fresh copy of its
        // drawable.
        iconTintList = tint;
        if (itemData != null) {
            setIcon(itemData.getIcon());
        }
    }

    void showBadge(final boolean shifting, final int textColor, final int count) {
        // The first call builds the view and drawable with its colour and count; later calls reuse
        // them.
        if (badgeView == null) {
            badgeView = new ImageView(getContext());
            // Lets the badge drawable receive this item's pressed and checked states.
            badgeView.setDuplicateParentStateEnabled(true);
            badgeDrawable = new BadgeDrawable(
                    getContext(),
                    count,
                    textColor,
                    getResources().getDimensionPixelSize(R.dimen.bottom_navigation_item_badge_text_size)
            );
        }

        // Two calls before the posted runnable runs both post one, so the runnable checks again
        // and the second one only updates the drawable.
        if (badgeView.getParent() == null) {
            // Attach the badge once the icon has been laid out so its width is known
            post(new Runnable() {
                @Override
                public void run() {
                    if (badgeView.getParent() != null) {
                        badgeDrawable.update(textColor, count);
                        return;
                    }
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    // The shifting argument decides the top margin, matching the selected or
                    // inactive layout.
                    params.topMargin = shifting ? selectedBadgeMargin : inactiveBadgeMargin;
                    // With centred gravity, half the icon width pushes the badge toward the icon's
                    // right half; a 24 px icon gives a 12 px margin.
                    params.leftMargin = icon.getWidth() / 2;
                    addView(badgeView, params);
                    badgeView.setImageDrawable(badgeDrawable);
                }
            });
        } else {
            // Already attached: restores full opacity after any hideBadge, then refreshes colour
            // and count.
            badgeView.animate().alpha(1).setDuration(500);
            badgeDrawable.update(textColor, count);
        }
    }

    public void setItemBackground(int background) {
        // A resource id of 0 clears the background.
        Drawable backgroundDrawable = background == 0 ? null : ContextCompat.getDrawable(getContext(), background);
        ViewCompat.setBackground(this, backgroundDrawable);
    }

    public void setLabelTextColor(ColorStateList textColor) {
        label.setTextColor(textColor);
    }

    @Override
    public MenuItemImpl getItemData() {
        return itemData;
    }

    @Override
    public void initialize(MenuItemImpl itemData, int menuType) {
        // Must be assigned before the setters below, since setChecked's refresh and setIcon's tint
        // path depend on it.
        this.itemData = itemData;

        setCheckable(itemData.isCheckable());
        setChecked(itemData.isChecked());
        setEnabled(itemData.isEnabled());
        setIcon(itemData.getIcon());
        setTitle(itemData.getTitle());
        setId(itemData.getItemId());
    }

    @Override
    public boolean showsIcon() {
        return true;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so CHECKED_STATE_SET can be merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (itemData != null && itemData.isCheckable() && itemData.isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean prefersCondensedTitle() {
        return false;
    }

    @Override
    public void setCheckable(boolean checkable) {
        // Checkability is read from itemData in onCreateDrawableState, so only a refresh is needed
        // here.
        refreshDrawableState();
    }

    @Override
    public void setChecked(boolean checked) {
        // Pivot starts at the label's horizontal centre and baseline; the shifting branches reset
        // pivotY to 0 so the label scales from its top edge.
        ViewCompat.setPivotX(label, label.getWidth() / 2);
        ViewCompat.setPivotY(label, label.getBaseline());
        if (shiftingMode) {
            if (checked) {
                FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
                iconParams.topMargin = selectedIconMargin;
                icon.setLayoutParams(iconParams);
                FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) label.getLayoutParams();
                labelParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                labelParams.bottomMargin = selectedLabelMargin;
                label.setLayoutParams(labelParams);
                if (badgeView != null && badgeView.getParent() != null) {
                    FrameLayout.LayoutParams badgeParams = (FrameLayout.LayoutParams) badgeView.getLayoutParams();
                    badgeParams.gravity = Gravity.CENTER_HORIZONTAL;
                    badgeParams.topMargin = selectedBadgeMargin;
                    // getWidth ignores view scale, so the scaled width is computed by hand: 24 px
                    // × 7/6 / 2 = 14 px.
                    badgeParams.leftMargin = (int) ((float) (icon.getWidth() * activeIconScale / 2.0f));
                    badgeView.setLayoutParams(badgeParams);
                }
                ViewCompat.setScaleX(icon, activeIconScale);
                ViewCompat.setScaleY(icon, activeIconScale);
                ViewCompat.setPivotY(label, 0);
                ViewCompat.setScaleX(label, activeLabelScale);
                ViewCompat.setScaleY(label, activeLabelScale);
            } else {
                FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
                iconParams.topMargin = inactiveIconMargin;
                icon.setLayoutParams(iconParams);
                FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) label.getLayoutParams();
                labelParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                labelParams.bottomMargin = inactiveLabelMargin;
                label.setLayoutParams(labelParams);
                if (badgeView != null && badgeView.getParent() != null) {
                    FrameLayout.LayoutParams badgeParams = (FrameLayout.LayoutParams) badgeView.getLayoutParams();
                    badgeParams.gravity = Gravity.CENTER_HORIZONTAL;
                    badgeParams.topMargin = inactiveBadgeMargin;
                    // Unscaled half width, matching the margin showBadge uses on first attach.
                    badgeParams.leftMargin = icon.getWidth() / 2;
                    badgeView.setLayoutParams(badgeParams);
                }
                ViewCompat.setScaleX(icon, inactiveIconScale);
                ViewCompat.setScaleY(icon, inactiveIconScale);
                ViewCompat.setPivotY(label, 0);
                ViewCompat.setScaleX(label, inactiveLabelScale);
                ViewCompat.setScaleY(label, inactiveLabelScale);
            }
        } else if (checked) {
            // Outside shifting mode an unchecked item keeps whatever visibility its label already
            // has.
            label.setVisibility(VISIBLE);
        }
        // Re-runs onCreateDrawableState, which reads the checked flag from itemData rather than
        // from this argument.
        refreshDrawableState();
    }

    @Override
    public void setShortcut(boolean showShortcut, char shortcutKey) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        label.setEnabled(enabled);
        icon.setEnabled(enabled);

        // Shows a hand pointer over enabled items; null restores the default pointer when
        // disabled.
        ViewCompat.setPointerIcon(this, enabled ? PointerIconCompat.getSystemIcon(getContext(), PointerIconCompat.TYPE_HAND) : null);
    }

    @Override
    public void setIcon(Drawable iconDrawable) {
        if (iconDrawable != null) {
            // Draws a new instance from the constant state so tinting does not change the menu
            // item's own drawable.
            Drawable.ConstantState state = iconDrawable.getConstantState();
            if (state != null) {
                iconDrawable = state.newDrawable();
            }
            // Wrapping and mutating give the copy its own tint state, separate from other
            // drawables built from the same resource.
            iconDrawable = DrawableCompat.wrap(iconDrawable).mutate();
            // A null tint list leaves the icon untinted.
            DrawableCompat.setTintList(iconDrawable, iconTintList);
        }
        icon.setImageDrawable(iconDrawable);
    }

    @Override
    public void setTitle(CharSequence title) {
        label.setText(title);
        // The title doubles as the content description, so accessibility services read the tab by
        // its label.
        setContentDescription(title);
    }
}
