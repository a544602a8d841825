/*
 * Builds a dialog from one fixed layout, with a title, text or inflated content, and up to two
 * buttons, all filled in by setters. The static factories call the constructor and then the
 * setters in order. The constructor has to run first, because every setter uses the views it looks
 * up. Each button goes through bindButton, which shows the button, wraps the caller's listener and
 * works out the divider again from both buttons' current visibility.
 */
package com.calbenex.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calbenex.diapersapp.R;

/**
 * 确认对话框：标题、内容(文字或自定义布局)、一个或两个按钮
 */
public class ConfirmDialog extends Dialog {
	private TextView mTitleView;
	private TextView mContentView;
	private ViewGroup mContentLayout;
	private Button mNegativeButton;
	private Button mPositiveButton;
	private View mButtonDivider;

	public ConfirmDialog(Context context) {
		// Every id looked up below has to exist in this layout, or the setters fail on a null
		// view.
		super(context, R.style.LibConfirmDialog);
		setContentView(R.layout.lib_dialog_confirm);
		mTitleView = (TextView) findViewById(R.id.lib_dialog_title);
		mContentView = (TextView) findViewById(R.id.lib_dialog_content);
		mContentLayout = (ViewGroup) findViewById(R.id.lib_dialog_content_layout);
		mNegativeButton = (Button) findViewById(R.id.lib_dialog_negative);
		mPositiveButton = (Button) findViewById(R.id.lib_dialog_positive);
		mButtonDivider = findViewById(R.id.lib_dialog_button_divider);
	}

	/**
	 * Two buttons: the left (negative) one and the right (positive) one. The listeners are
	 * called with this dialog; they dismiss it themselves.
	 */
	public static ConfirmDialog create(Context context, CharSequence title, CharSequence content,
			CharSequence leftText, DialogInterface.OnClickListener leftListener,
			CharSequence rightText, DialogInterface.OnClickListener rightListener) {
		ConfirmDialog dialog = new ConfirmDialog(context);
		// The negative button is bound before the positive one. After the second binding both
		// buttons are visible, so the divider shows.
		dialog.setTitle(title);
		dialog.setContent(content);
		dialog.setNegativeButton(leftText, leftListener);
		dialog.setPositiveButton(rightText, rightListener);
		return dialog;
	}

	public static ConfirmDialog createWithOneButton(Context context, CharSequence title,
			CharSequence content, CharSequence buttonText, DialogInterface.OnClickListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitle(title);
		dialog.setContent(content);
		dialog.setButton(buttonText, listener);
		return dialog;
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
		// The title is made visible only here. A dialog that never calls setTitle keeps whatever
		// visibility the layout gives it.
		mTitleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		// Dialog's resource-id overload is sent to the text overload, so the custom title view is
		// used.
		setTitle(getContext().getText(titleId));
	}

	public void setContent(CharSequence content) {
		mContentView.setText(content);
	}

	/**
	 * Replaces the text content with the given layout; its views are then found with findViewById.
	 */
	public void setContentLayout(int layoutId) {
		mContentLayout.removeAllViews();
		// The layout is attached to mContentLayout. Calling this again drops the views inflated
		// before.
		LayoutInflater.from(getContext()).inflate(layoutId, mContentLayout, true);
	}

	public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		bindButton(mNegativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		bindButton(mPositiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * The single button of a one-button dialog.
	 */
	public void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
		// The negative button is hidden before binding, so bindButton sees only one visible button
		// and hides the divider.
		mNegativeButton.setVisibility(View.GONE);
		bindButton(mPositiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Colours the title and the button texts with a colour resource.
	 */
	public void setThemeColor(int colorId) {
		int color = getContext().getResources().getColor(colorId);
		mTitleView.setTextColor(color);
		mNegativeButton.setTextColor(color);
		mPositiveButton.setTextColor(color);
	}

	private void bindButton(Button button, CharSequence text,
			final DialogInterface.OnClickListener listener, final int which) {
		button.setText(text);
		// Visibility is set before the divider check below, which reads it back.
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the click does nothing, and the dialog stays open. which is
				// BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can serve both buttons.
				if (listener != null)
					listener.onClick(ConfirmDialog.this, which);
			}
		});
		// The divider stands between the buttons only when both are shown.
		mButtonDivider.setVisibility(mNegativeButton.getVisibility() == View.VISIBLE
				&& mPositiveButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
	}
}
