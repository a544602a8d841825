/*
 * A toolbar that pairs with an EditText given to bindEditText and switches between the soft
 * keyboard and a paged emoji panel. The constructor inflates the layout, finds its views and wires
 * the pager listener. It then builds one GridView and one indicator dot per page of
 * EmojiUtils.emojiArray, at 27 emoji per page. The package-private fields are shared with helper
 * listeners, adapters and a delayed task, each of which receives this toolbar. Whether the panel
 * counts as shown is decided only by emotionLayout's visibility.
 */
package com.meiqia.meiqiasdk.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meiqia.meiqiasdk.R;
import com.meiqia.meiqiasdk.util.EmojiUtils;
import com.meiqia.meiqiasdk.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MQEditToolbar extends RelativeLayout implements View.OnClickListener {
    /**
     * The panel container: isEmotionShown reads its VISIBLE state, and hideEmotion sets it GONE.
     */
    LinearLayout emotionLayout;
    private ViewPager emotionPager;
    private LinearLayout indicatorLayout;
    /**
     * 所有点标记指示灯
     */
    ArrayList<ImageView> indicators;
    /**
     * 所有表情网格
     */
    ArrayList<GridView> gridViews;
    /**
     * 绑定指定的EditText
     */
    EditText editText;

    /**
     * Set by bindEditText and used to hide the keyboard; null until then.
     */
    private Activity activity;

    public MQEditToolbar(Context context) {
        this(context, null);
    }

    public MQEditToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MQEditToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The order matters. The layout must be inflated before findViewById can see its children,
        // initViews must run before initListeners uses emotionPager, and initEmotionPanel needs
        // indicatorLayout.
        inflate(context, R.layout.mq_edit_toolbar, this);

        initViews();
        initListeners();
        initEmotionPanel();
    }

    private GridView createGridView(int page) {
        GridView gridView = new GridView(getContext());
        // With 7 columns, 27 emoji plus one extra cell make 28 cells, which is exactly four rows.
        gridView.setNumColumns(7);
        gridView.setVerticalSpacing(UiUtils.dpToPx(getContext(), 5));
        gridView.setHorizontalSpacing(UiUtils.dpToPx(getContext(), 5));
        gridView.setOverScrollMode(OVER_SCROLL_NEVER);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setHorizontalFadingEdgeEnabled(false);
        gridView.setSelector(android.R.color.transparent);
        gridView.setOnItemClickListener(new EmotionItemClickListener(this));

        // 每一页给Grid填充数据
        List<String> emotions = Arrays.asList(Arrays.copyOfRange(EmojiUtils.emojiArray, page * 27, page * 27 + 27));
        // Arrays.asList returns a fixed-size list, hence the copy before adding. copyOfRange pads
        // positions past the array's end with null. With 100 emoji, for example, page 3 takes
        // indices 81 to 99 and then 8 nulls. Every page ends with an empty-string item as its 28th
        // cell.
        List<String> totalEmotions = new ArrayList<>();
        totalEmotions.addAll(emotions);
        totalEmotions.add("");
        gridView.setAdapter(new EmotionGridAdapter(this, totalEmotions));

        return gridView;
    }

    private void initViews() {
        emotionLayout = findViewCompat(R.id.ll_edit_toolbar_emotion);
        emotionPager = (ViewPager) findViewCompat(R.id.vp_edit_toolbar_emotion);
        indicatorLayout = (LinearLayout) findViewCompat(R.id.ll_edit_toolbar_indicator);
    }

    private void initListeners() {
        emotionPager.addOnPageChangeListener(new EmotionPageListener(this));
    }

    private void initEmotionPanel() {
        indicators = new ArrayList<>();
        gridViews = new ArrayList<>();
        // 总页数
        int totalPage = (EmojiUtils.emojiArray.length - 1) / 27 + 1;
        // 为每一页建立一个网格
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 上下左右都设置为5dp
        int margin = UiUtils.dpToPx(getContext(), 5);
        // One LayoutParams object is shared by every dot.
        params.setMargins(margin, margin, margin, margin);
        // totalPage is a ceiling division. 100 emoji give 99/27+1 = 4 pages and 27 give 1. An
        // empty array also gives 1, because -1/27 is 0 in Java.
        for (int i = 0; i < totalPage; i++) {
            // 添加点
            ImageView indicator = new ImageView(getContext());
            indicator.setLayoutParams(params);
            indicator.setImageResource(R.drawable.mq_selector_emotion_indicator);
            // Every dot starts disabled. After the loop the first one is enabled, so the enabled
            // state marks a single dot.
            indicator.setEnabled(false);
            indicators.add(indicator);
            indicatorLayout.addView(indicator);
            // 添加网格
            gridViews.add(createGridView(i));
        }
        // totalPage is at least 1, so index 0 exists.
        indicators.get(0).setEnabled(true);
        // The adapter is set last, after gridViews and indicators are complete.
        emotionPager.setAdapter(new EmotionPagerAdapter(this));
    }

    protected <VT extends View> VT findViewCompat(@IdRes int id) {
        // This is an unchecked cast. A mismatched view type throws ClassCastException where the
        // result is assigned.
        return (VT) findViewById(id);
    }

    public void toggleEmotion() {
        // Does nothing until bindEditText sets editText. After that it flips between panel and
        // keyboard according to the panel's visibility.
        if (editText != null) {
            if (isEmotionShown()) {
                showKeyboard();
            } else {
                showEmotion();
            }
        }
    }

    /**
     * 绑定指定的EditText
     */
    public void bindEditText(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;

        // These replace any click and focus listeners the EditText already had.
        this.editText.setOnClickListener(new EditClickListener(this));
        this.editText.setOnFocusChangeListener(new EditFocusListener(this));
    }

    /**
     * 向输入框插入一条表情
     */
    public void insertEmoji(String data) {
        // 获取当前光标位置
        int cursor = editText.getSelectionStart();
        // setText replaces the whole content, so the cursor is set again afterwards. For example,
        // "ab" with the cursor at 1 and data "xy" gives "axyb" with the cursor at 3.
        // getSelectionStart returns -1 when there is no selection, and insert then throws.
        StringBuilder str = new StringBuilder(editText.getText());
        str.insert(cursor, data);
        editText.setText(EmojiUtils.replaceEmoji(getContext(), str.toString()));
        // 重新设置光标位置
        editText.setSelection(cursor + data.length());
    }

    public void showEmotion() {
        // When the field lacks focus, it takes focus and the cursor moves to the end before the
        // keyboard is hidden.
        if (!editText.isFocused()) {
            editText.requestFocus();
            editText.setSelection(editText.getText().toString().length());
        }
        UiUtils.hideKeyboard(activity);
        // The panel is not shown here; ShowEmotionTask runs 300 ms later through this view's post
        // queue.
        postDelayed(new ShowEmotionTask(this), 300);
    }

    public void showKeyboard() {
        // The panel is hidden before the keyboard is requested, so the two are not shown together.
        hideEmotion();
        UiUtils.showKeyboard(getContext(), editText);
    }

    public void hideEmotion() {
        emotionLayout.setVisibility(View.GONE);
    }

    public void hideEmotionAndKeyboard() {
        hideEmotion();
        // Needs the activity from bindEditText.
        UiUtils.hideKeyboard(activity);
    }

    public boolean isEmotionShown() {
        return emotionLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
    }
}
