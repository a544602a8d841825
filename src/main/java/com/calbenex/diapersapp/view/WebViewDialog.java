/*
 * Confirm dialog whose content is a WebView with a LoadingController over it. The controller shows
 * a loading state while a page loads and restores the content when the page finishes. On a failed
 * load it shows a reload error view. The loadFailed flag links the callbacks: onReceivedError sets
 * it, so the next onPageFinished keeps the error view instead of restoring. That flag is then
 * reset for the next load. loadUrl and loadHtml report null input to the optional
 * WebDialogCallback and return. A missing network is reported but does not stop the load. Both
 * methods then enable JavaScript and choose the cache mode from network availability before
 * loading.
 */
package com.calbenex.diapersapp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.view.loading.LoadingController;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.StringUtils;
import com.calbenex.lib.view.ConfirmDialog;

public class WebViewDialog extends ConfirmDialog {

	private WebView webView;
	private LoadingController loadingHelper;
	private String url;
	private WebDialogCallback callback;
	private Context context;
	/**
	 * Set on a load error and cleared by finishLoading or by a reload click. Only finishLoading
	 * reads it.
	 */
	private boolean loadFailed = false;

	public interface WebDialogCallback {
		void onNoNetwork();

		void onEmptyUrl();
	}

	public WebViewDialog(final Context context, boolean isShowTitleLayout) {
		super(context);
		this.context = context;
		setContentLayout(R.layout.include_dialog_webview);
		webView = (WebView) findViewById(R.id.dialog_web_webview);
		// 根据网页加载进度, 更新loading状态
		loadingHelper = new LoadingController(webView);
		// Only calls super, so load progress has no effect on the loading state.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			private void startLoading() {
				loadingHelper.showLoading(context
						.getString(R.string.loading_loading));
			}

			private void finishLoading() {
				if (!loadFailed) {
					loadingHelper.restore();
				}
				loadFailed = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				finishLoading();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				startLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadFailed = true;
				loadingHelper.showError(context
						.getString(R.string.loading_reload),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Reloads the URL last passed to loadUrl, not the failing URL.
								// When that URL is empty, the click does nothing.
								if (!StringUtils.isEmpty(url)) {
									view.loadUrl(url);
									loadFailed = false;
								}
							}
						});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same WebView, and true is always returned, so
				// navigation never leaves the dialog. An empty url is ignored.
				if (!StringUtils.isEmpty(url))
					webView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				LogUtils.error("WebDialog",
						"SSL Certificate Error " + error.getPrimaryError());
			}
		});
	}

	public void setTitleAndButton(CharSequence title, CharSequence buttonText,
			DialogInterface.OnClickListener listener) {
		setTitle(title);
		setButton(buttonText, listener);
	}

	public void loadUrl(String url) {
		if (url == null) {
			if (callback != null) {
				callback.onEmptyUrl();
			}
			return;
		}
		// No network only triggers the callback. Loading still continues below, where the cache
		// mode lets a cached copy be used.
		if ((NetStateUtils.getNetWorkState(context) == NetStateUtils.NetWorkState.NONE)
				&& (callback != null))
			callback.onNoNetwork();

		// Stored for the reload button on the error view. loadHtml does not set it.
		this.url = url;
		webView.getSettings().setJavaScriptEnabled(true);

		// 如果没有网络才访问缓存, 否则从源头访问
		if (NetStateUtils.isNetworkAvailable(context))
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		else
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// NARROW_COLUMNS here, while loadHtml uses SINGLE_COLUMN.
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.loadUrl(url);
	}

	public void loadHtml(String htmlStr) {
		if (htmlStr == null) {
			if (callback != null) {
				callback.onEmptyUrl();
			}
			return;
		}
		if ((NetStateUtils.getNetWorkState(context) == NetStateUtils.NetWorkState.NONE)
				&& (callback != null))
			callback.onNoNetwork();

		webView.getSettings().setJavaScriptEnabled(true);
		// 如果没有网络才访问缓存, 否则从源头访问
		if (NetStateUtils.isNetworkAvailable(context))
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		else
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.getSettings()
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Loaded with a null base URL and an empty history URL, and the string is read as UTF-8
		// HTML.
		webView.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", "");
	}
}
