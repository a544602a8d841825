/*
 * Shows a web page inside the app in a full-screen WebView, with the action bar title and starting
 * URL taken from the intent built by launch. initData reads the extras, optionally appends the
 * common request parameters and loads the page, while initListeners sets caching, JavaScript and
 * the clients. When interception is on, each finished page gets scripts that send its links and an
 * auto_start element to the JavascriptInterface methods, which open an external site chosen by
 * AppConfig or the auto-start settings. A LoadingController over the WebView shows loading, error
 * and restored states driven by the page callbacks, and currentUrl/newUrl decide what the back key
 * does.
 */
package com.calbenex.diapersapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.autostart.AutoStartHelper;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.view.loading.LoadingController;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class BrowserActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mLoadingView;
    private String url = "";
    private String title = "";
    /**
     * URL of the page now loading or shown, updated at every navigation start and override.
     */
    private String currentUrl;
    /**
     * URL of the first page that finished loading; the back key goes back only while currentUrl
     * differs from it.
     */
    private String newUrl;

    /**
     * True until the first page finish, so newUrl is captured only once.
     */
    private boolean isChanged = true;
    private boolean isCache = false;
    /**
     * Set by a load error and cleared at each page start or reload; it keeps finishPageLoad from
     * hiding the error view.
     */
    private boolean isError = false;
    /**
     * From the "interception" extra; when false, no link-rewriting scripts run and the urlListener
     * bridge isn't added.
     */
    private boolean isInterceptionUrl = true;

    /**
     * The page callbacks below call it, and it is only assigned in initData.
     */
    private LoadingController helper;

    /**
     * Defaults: app name as title, no cache, common parameters appended, link interception on.
     */
    public static void launch(Context context, String url) {
        launch(context, url, context.getString(R.string.app_name), false, true, true);
    }

    public static void launch(Context context, String url, String title, boolean isCache) {
        launch(context, url, title, isCache, true, true);
    }

    public static void launch(Context context, String url, String title, boolean isCache, boolean isLocale) {
        launch(context, url, title, isCache, isLocale, true);
    }

    /**
     * All overloads end here; initData reads these extras back under the same keys.
     */
    public static void launch(Context context, String url, String title, boolean isCache, boolean isLocale, boolean interception) {
        Intent starter = new Intent(context, BrowserActivity.class);
        starter.putExtra("url", url);
        starter.putExtra("cache", isCache);
        starter.putExtra("locale", isLocale);
        starter.putExtra("title", title);
        starter.putExtra("interception", interception);
        context.startActivity(starter);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void initListeners() {
        // isCache is only assigned in initData, so the intent's value takes effect here only if
        // initData has run first. Cached content is used only when that flag is set and the
        // network is down.
        if (isCache && !NetStateUtils.isNetworkAvailable(this)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        //支持js脚本
        mWebView.getSettings().setJavaScriptEnabled(true);

        //自适应屏幕
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Exposes openAutoStart to page scripts as window.autoListener, whatever the interception
        // flag.
        mWebView.addJavascriptInterface(new JavascriptInterface(BrowserActivity.this), "autoListener");

        // Both overrides only defer to the default behaviour.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Marking the error before showError makes the later onPageFinished for this load
                // leave the error view in place.
                isError = true;
                helper.showError(getString(R.string.loading_reload), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reload button loads the starting URL from initData, not the failing
                        // URL; an empty starting URL makes the button do nothing.
                        if (!StringUtils.isEmpty(url)) {
                            view.loadUrl(url);
                            isError = false;
                        }
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView, and returning true stops the
                // system from handling it elsewhere. currentUrl is tracked so the back key can
                // compare it.
                currentUrl = url;
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
                // A new page clears an earlier error; an error in this page comes after this.
                isError = false;
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                finishPageLoad();

                // Scripts are injected again after each finished page because a new document loses
                // the previous handlers.
                if (isInterceptionUrl) {
                    injectLinkHandlers();
                }
            }

            private void showLoading() {
                helper.showLoading(getString(R.string.loading_loading));
            }


            // Records the first finished URL once, then restores the normal content unless an
            // error was reported during this load.
            private void finishPageLoad() {
                if (isChanged) {
                    newUrl = currentUrl;
                    isChanged = false;
                }
                if (!isError) {
                    isError = false;
                    helper.restore();
                }
            }

            // Defers to the default handling for the error, then only logs the primary error code.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                LogUtils.error("BrowserActivity", "SSL Certificate Error " + error.getPrimaryError());
            }
        });
        // The link script calls window.urlListener, so this bridge exists only when interception
        // is on.
        if (isInterceptionUrl) {
            mWebView.addJavascriptInterface(new JavascriptInterface(BrowserActivity.this), "urlListener");
        }
    }

    /**
     * The first script replaces the href of every anchor whose href is non-empty and has no '#'
     * with a no-op. Clicking such an anchor calls urlListener.openUrl with the original href and
     * the anchor's inner HTML. Anchors containing '#' keep their normal behaviour. The second
     * script wires the element with id auto_start to autoListener.openAutoStart.
     */
    private void injectLinkHandlers() {
        mWebView.loadUrl(
                "javascript:(function(){ var objs = document.getElementsByTagName(\"a\"); for(var i=0;i<objs.length;i++)  "
                        + " {"
                        + "    var href = objs[i].href;"
                        + "    var content = objs[i].innerHTML;"
                        + "    console.log(href+'  '+href.indexOf('#')+' '+objs[i].innerHTML);"
                        + "    if(href && href.indexOf('#')<0){"
                        + "     objs[i].href='javascript:;';"
                        + "     objs[i].onclick=function()  "
                        + "     {  "
                        + "        window.urlListener.openUrl(href, content);  "
                        + "     }  "
                        + "  }"
                        + " }"
                        + "})()");
        mWebView.loadUrl("javascript:(function(){var elem = document.getElementById(\"auto_start\"); elem.onclick=function(){window.autoListener.openAutoStart();}})()");
    }

    /**
     * Bridge object whose annotated methods page scripts can call; one class serves both
     * registered names.
     */
    public class JavascriptInterface {

        private Context context;

        /**
         * 构造方法给context赋值
         *
         * @param context
         */
        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Target of the auto_start element's click handler.
         */
        @android.webkit.JavascriptInterface
        public void openAutoStart() {
            AutoStartHelper.openAutoStartSetting(BrowserActivity.this);
        }

        /**
         * Called from rewritten links. Links with empty inner HTML are ignored, and so are URLs
         * not starting with "http" (which includes "https"). For an http link, the clicked address
         * itself isn't opened. Instead, an ACTION_VIEW intent goes to a RequestService URL chosen
         * by AppConfig.getCurrentType(): HENGAN and DEFAULT share productSiteUrl, OVERSEAS uses
         * brandSiteUrl and NIAOLEME uses serverUrl.
         */
        @android.webkit.JavascriptInterface
        public void openUrl(String url, String content) {
            try {
                LogUtils.debug("open url:" + url + " content:" + content);
                if (StringUtils.isEmpty(content)) {
                    return;
                }
                if (url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    switch (AppConfig.getCurrentType()) {
                        case HENGAN:
                        case DEFAULT:
                            Uri henganUrl = Uri.parse(RequestService.productSiteUrl);
                            intent.setData(henganUrl);
                            break;
                        case OVERSEAS:
                            Uri srUrl = Uri.parse(RequestService.brandSiteUrl);
                            intent.setData(srUrl);
                            break;
                        case NIAOLEME:
                            Uri nlmUrl = Uri.parse(RequestService.serverUrl);
                            intent.setData(nlmUrl);
                            break;
                        default:
                            break;
                    }
                    startActivity(intent);
                }
            } catch (Exception e) {
                // If anything above throws, such as startActivity finding no handler for the
                // intent, the clicked URL opens in a new BrowserActivity with cache on and no
                // extra parameters.
                e.printStackTrace();
                launch(BrowserActivity.this, url, getString(R.string.app_name), true, false);
            }
        }

    }
    @Override
    public void initContentView() {
        // Builds the layout in code: the WebView fills a RelativeLayout, and a large ProgressBar,
        // hidden at first, sits centred above it because it is added second.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView = new WebView(this);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mLoadingView = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        mLoadingView.setVisibility(View.GONE);

        relativeLayout.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(mLoadingView, viewParams);

        setContentView(relativeLayout);
    }

    @Override
    public void initData() {
        // Must exist before any load, since the WebViewClient callbacks use it.
        helper = new LoadingController(mWebView);
        title = getIntent().getStringExtra("title");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);// 返回键
            actionBar.setTitle(title);
        }
        url = getIntent().getStringExtra("url");
        // Missing extras fall back to interception on and locale on.
        isInterceptionUrl = getIntent().getBooleanExtra("interception", true);
        boolean locale = getIntent().getBooleanExtra("locale", true);
        if (!StringUtils.isEmpty(url)) {
            if (locale) {
                url = url.endsWith("&") || url.endsWith("?") ? url : (url + "&");
                url += RequestService.getCommonParams();
            }
            // The cache flag is only read when a URL is present; otherwise isCache stays false.
            isCache = getIntent().getBooleanExtra("cache", false);
            // Both URLs start equal, so back exits until navigation moves currentUrl away.
            currentUrl = newUrl = url;
            LogUtils.debug(TAG, "start url:" + url);
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void initParams() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history left: a page other than the first finished one goes back, and the
        // first page closes the activity. For example, if the start URL led to B and B finished
        // first, newUrl is B, so back on B closes the screen even though the WebView has history.
        // With no history, the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.stopLoading();
            if (newUrl != null && !newUrl.equals(currentUrl)) {
                mWebView.goBack();
            } else {
                BrowserActivity.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 此为事件的处理内容
    // 处理选项菜单干事件的监听方法
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (up) closes the activity; the super call still runs afterwards.
        switch (item.getItemId()) {
            case android.R.id.home: {
                BrowserActivity.this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page record named by this class before the session pause; onResume
        // mirrors this in reverse order.
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

}
