/*
 * Makes the back key step back through the WebView's history before leaving the screen; subclasses
 * must assign mWebView before any back key press.
 */
package com.calbenex.lib.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public abstract class SimpleBrowserActivity extends BaseActivity {

	protected WebView mWebView;
	protected String mCurrentUrl;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mWebView.canGoBack()) { // 表示按返回键
			mWebView.goBack(); // 后退
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

}
