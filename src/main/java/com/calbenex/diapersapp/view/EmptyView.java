/*
 * A placeholder view that covers list content in one of four states: hidden (NORMAL), a loading
 * spinner with text, a network error with an image, or a generic error with an image and text.
 * init inflates the inner layout and adds it as the only child, filling the view. setCurrentState
 * records the state and sets the visibility and contents. The other public setters change the
 * image or toggle the image and spinner directly.
 */
package com.calbenex.diapersapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.StringUtils;

public class EmptyView extends LinearLayout {

	// Enums
	public static enum STATE {
		NORMAL, NET_ERROR, NOT_NORMAL, LOADING
	}

	private LinearLayout rootView;
	private TextView textView;
	private ImageView imageView;
	private View loadingIndicator;
	private Context context;

	private onEmptyViewClickListener emptyClickListener;
	private STATE currentState = STATE.NORMAL;

	public EmptyView(Context context) {
		super(context);
		init(context);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Inflated with no parent so it can be added below with explicit MATCH_PARENT sizes;
		// removeAllViews leaves it as the sole child.
		rootView = (LinearLayout) inflate(this.context,
				R.layout.include_list_empty_view, null);
		textView = (TextView) rootView.findViewById(R.id.empty_view_tv);
		imageView = (ImageView) rootView.findViewById(R.id.empty_view_iv);
		loadingIndicator = rootView
				.findViewById(R.id.empty_view_loading_indicator);

		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing until a listener is set; then the view first switches to
				// loading, and the null message shows the default loading text. The listener
				// gets the state the view was in when tapped.
				if (emptyClickListener != null) {
					STATE tapped = currentState;
					setCurrentState(STATE.LOADING, null);
					emptyClickListener.onEmptyViewClick(tapped);
				}
			}
		});
		removeAllViews();
		this.addView(rootView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	/**
	 * 根据title与显示进度
	 */
	private void updateState(boolean showImage, String msg,
			boolean showProgress) {
		textView.setText(msg);
		setShowProgressBar(showProgress);
		setShowEmptyViewImage(showImage);
	}

	/**
	 * LOADING 正在加载
	 */
	private void setStateLoading(String msg) {
		// The image is made INVISIBLE rather than GONE, so it keeps its space. An empty or null
		// msg falls back to the default loading text.
		imageView.setVisibility(View.INVISIBLE);
		if (StringUtils.isEmpty(msg))
			textView.setText(context
					.getString(R.string.drop_down_list_header_loading_text));
		else
			textView.setText(msg);
		setShowProgressBar(true);
	}

	/**
	 * NET_ERROR 网络不能用
	 */
	private void setStateNetNotWork(String msg) {

		// Text, spinner and image change only when the network is reported unavailable; with a
		// working network the view becomes visible but keeps whatever it showed before.
		if (!NetStateUtils.isNetworkAvailable(context)) {
			if (StringUtils.isEmpty(msg))
				textView.setText(context.getString(R.string.net_error));
			else
				textView.setText(msg);
			setShowProgressBar(false);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据类型显示不同的显示界面
	 */
	public void setCurrentState(STATE state, int resid) {
		// Resolves the string resource and delegates to the String overload.
		setCurrentState(state, context.getString(resid));
	}

	/**
	 * 根据类型显示不同界面
	 */
	public void setCurrentState(STATE state, String msg) {
		// The state is recorded before the switch, so a NET_ERROR that leaves the contents
		// unchanged is still what the click listener later receives.
		currentState = state;
		switch (state) {
		case NET_ERROR:
			this.setVisibility(VISIBLE);
			setStateNetNotWork(msg);
			break;
		// INVISIBLE hides the view but keeps its layout space.
		case NORMAL:
			// 正常
			this.setVisibility(INVISIBLE);
			break;
		case LOADING:
			// 加载状态
			this.setVisibility(VISIBLE);
			setStateLoading(msg);
			break;
		case NOT_NORMAL:
			// 当前页面未知异常状态
			this.setVisibility(VISIBLE);
			// Shows msg exactly as given, with the image visible and the spinner hidden; unlike
			// LOADING and NET_ERROR, this state has no default text.
			updateState(true, msg, false);
			break;
		}
	}

	/**
	 * 设置EmptyView的展示图片
	 */
	public void setEmptyViewImage(int resID) {
		imageView.setImageResource(resID);
	}

	/**
	 * 设置EmptyView的展示图片
	 */
	public void setEmptyViewImage(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 空本的监听
	 */
	public void setOnEmptyViewClickListener(onEmptyViewClickListener l) {
		this.emptyClickListener = l;
	}

	public interface onEmptyViewClickListener {
		void onEmptyViewClick(STATE currentState);
	}

	/**
	 * 是否显示图片
	 */
	public void setShowEmptyViewImage(boolean imageViewVisibility) {
		// Hiding uses INVISIBLE here and in setShowProgressBar, so the image and the spinner keep
		// their space in the layout.
		imageView.setVisibility(imageViewVisibility ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * 进度条
	 */
	public void setShowProgressBar(boolean showProgress) {
		loadingIndicator.setVisibility(showProgress ? View.VISIBLE
				: View.INVISIBLE);
	}
}
