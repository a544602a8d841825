/*
 * Shows one weekly report in a WebView built in code, with a loading or error overlay and a share
 * popup. The report URL comes from the WeekReportEntity passed in by start, with the common
 * request parameters appended. initView loads that URL, and initData, which reads the same entity
 * and URL, fills the share content. The WebView client tracks the page being loaded in currentUrl
 * and the first finished page in newUrl; the back key uses these to choose between closing and
 * going back. After each page finishes, a script sends a sale link to the Java bridge openUrl,
 * which opens it outside the WebView only while the report's host is shown.
 */
package com.calbenex.diapersapp.activity.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.BrowserActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.WeekReportEntity;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.util.StatusResources;
import com.calbenex.diapersapp.view.loading.LoadingController;
import com.calbenex.diapersapp.view.popup.SharePopupWindow;
import com.calbenex.lib.activity.BaseActivity;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 宝宝个人周报内容展示界面
 */
public class WeekReportActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mLoadingView;
    private LoadingController helper;

    // 分享
    private SharePopupWindow sharePopwin;

    private WeekReportEntity entity;
    private BabyEntity babyInfo;

    /**
     * Report URL with the parameters added; it stays empty when the entity has no request URL, and
     * then nothing is loaded.
     */
    private String url = "";
    /**
     * URL of the page now loading or shown, set when a page starts and when a link is followed.
     */
    private String currentUrl;
    /**
     * URL of the first page that finished loading, kept so the back key can tell whether the user
     * has navigated away.
     */
    private String newUrl;

    /**
     * Stays true until the first page finishes, so newUrl is captured only once.
     */
    private boolean isChanged = true;// 初始化为true
    private boolean isError = false;// 网络错误

    /**
     * Passes the entity as a Serializable extra named data, which initView reads back; the
     * entity's request URL must already be set.
     */
    public static void start(Context context, WeekReportEntity entity) {
        Intent starter = new Intent(context, WeekReportActivity.class);
        starter.putExtra("data", entity);
        context.startActivity(starter);
    }

    @Override
    public void initData() {
        int baby_id = PrefsUtils.getInt(this, "baby_id", 0);
        babyInfo = MainApplication.getInstance().getBaby(baby_id);

        sharePopwin = new SharePopupWindow(this);
        // Relies on entity and url, which are filled in initView, so the share content is set only
        // when initView has run first.
        if (entity != null) {
            String title = getString(R.string.weekreport_title);

            if (babyInfo != null) {
                // With a known baby, the share title is the baby's name, a comma and the report
                // title.
                title = babyInfo.getName() + ", " + getString(R.string.weekreport_title);
            }

            String icon = entity.getHeadPic();
            // Without a head picture, a cached file of the launcher icon is shared instead.
            if (StringUtils.isEmpty(entity.getHeadPic())) {
                icon = StatusResources.getCachedDrawableFile(this, "launcher.png",
                        R.mipmap.ic_launcher);
            }

            sharePopwin.setShareContent(title, entity.getTips()
                    , url, icon);
        }
    }

    @Override
    public void initView() {

        helper = new LoadingController(mWebView);

        String title = getString(R.string.group_baby_week_report);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }

        entity = (WeekReportEntity) getIntent().getSerializableExtra("data");
        url = entity.getRequestUrl();
        if (!StringUtils.isEmpty(url)) {
            // Example: a request URL ending in ?id=5 becomes ?id=5& followed by the common
            // parameters, plus &temp=f when temperature type 1 is set.
            url += "&" + RequestService.getCommonParams();

            if (AppConfig.getTemperatureType(this) == 1)
                url += "&temp=f";

            // Both trackers start at the report URL, so a back press before any navigation closes
            // the activity.
            newUrl = currentUrl = url;
            LogUtils.debug(TAG, "Request report url: " + url);
            mWebView.loadUrl(url);
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void initListeners() {

        // Online, pages are always fetched fresh; offline, a cached copy is used when one exists.
        if (NetStateUtils.isNetworkAvailable(WeekReportActivity.this)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);

        // Exposes JavascriptInterface to page scripts as window.imageListener, the name the script
        // in injectClickHandler calls.
        mWebView.addJavascriptInterface(new JavascriptInterface(this), "imageListener");

        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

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

            private void showLoading() {
                helper.showLoading(getString(R.string.loading_loading));
            }

            private void handlePageLoaded() {
                // Records the first finished page once; after that, newUrl no longer changes.
                if (isChanged) {
                    newUrl = currentUrl;
                    isChanged = false;
                }

                // 没有出错的情况下隐藏加载动画
                if (!isError) {
                    isError = false;
                    helper.restore();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handlePageLoaded();
                // Runs after every finished page, including pages reached through links, so each
                // page gets the click script.
                injectClickHandler();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
                showLoading();
            }

            @Override
            public void onReceivedError(final WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                isError = true;
                // The reload button loads the report URL in the field url, not the failing URL,
                // and clears the error flag.
                helper.showError(getString(R.string.loading_reload),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!StringUtils.isEmpty(url)) {
                                    webView.loadUrl(url);
                                    isError = false;
                                }
                            }
                        });
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient handling cancels the load, so a page with a
                // certificate error is not shown; the error is only logged here.
                super.onReceivedSslError(view, handler, error);
                LogUtils.error("WeekReportActivity", "SSL Certificate Error " + error.getPrimaryError());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this WebView, and currentUrl is updated first so that
                // isReportPage checks the new page.
                currentUrl = url;
                mWebView.loadUrl(url);

                return true;
            }
        });

    }

    @Override
    public void initContentView() {

        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView = new WebView(this);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the centering rule on so the spinner sits in the
        // middle.
        layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mLoadingView = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        mLoadingView.setVisibility(View.GONE);

        mainLayout.addView(mWebView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(mLoadingView, layout);

        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share, menu);

        MenuItem item = menu.findItem(R.id.menu_share);
        // 强制显示
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {

            // When the WebView has history, back still closes the activity while the first
            // finished page is current, and goes back only after navigating away. Example: report
            // A finishes and link B is then loaded, so newUrl is A and currentUrl is B, and back
            // returns to A.
            mWebView.stopLoading();

            /**
             * 在这里如果发现当前的url不等于后退前的url，则执行webView的后退
             */
            if (newUrl == null || newUrl.equals(currentUrl)) {
                finish();
            } else {
                mWebView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_share:
                sharePopwin.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);

        if (sharePopwin != null) {
            // Clears any loading state the share popup still shows when the user comes back.
            sharePopwin.dismissLoading();
        }
    }

    /**
     * 判断页面是否与周报链接同一主机
     */
    private boolean isReportPage(String pageUrl) {
        // Empty values give false; hosts that differ only in letter case count as the same.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(pageUrl)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    /**
     * 给周报链接里的specific areas添加onclick事件
     */
    private void injectClickHandler() {
        // 注意引号
        mWebView.loadUrl("javascript:(function(){ " +
                "var obj = document.getElementById(\"saleAre\"); " +
                "var url = document.getElementById(\"saleUrl\"); " +
                "var href = url.href; " +
                "url.href='javascript:;'; " +
                "obj.onclick=function() { " +
                "  window.imageListener.openUrl(href); " +
                "}" +
                "})()");
    }

    public class JavascriptInterface {

        private Context context;

        /**
         * 构造函数
         */
        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openUrl(String url) {
            // Calls made while a page from another host is shown do nothing.
            if (!isReportPage(currentUrl)) {
                return;
            }
            // Opens the URL with any app that handles ACTION_VIEW; if that throws, for example
            // because no app can handle the URL, the in-app BrowserActivity shows it instead.
            if (AppConfig.isSaleEnabled()) {
                try {
                    Intent contentUrl = new Intent(Intent.ACTION_VIEW);
                    contentUrl.setData(Uri.parse(url));
                    startActivity(contentUrl);
                } catch (Exception e) {
                    e.printStackTrace();

                    BrowserActivity.launch(WeekReportActivity.this, url);
                }
            }
        }
    }
}
