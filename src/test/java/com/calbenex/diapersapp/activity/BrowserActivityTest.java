/*
 * Robolectric tests of BrowserActivity, started through its static launch from a plain activity.
 * Each test finds the activity's WebView and checks the URL and cache mode it loads with. The
 * first test calls the shadow's WebViewClient callbacks by hand to follow page start, finish,
 * error and retry, and also opens a link through the JavaScript interface. The second test removes
 * the active network and expects the cache to be tried first.
 */
package com.calbenex.diapersapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.diapersapp.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void thePageLoadsWithLoadingAndErrorViewsAndItsLinksOpenTheSite() throws Exception {
        BrowserActivity.launch(caller(), RequestService.questionsUrl, "FAQ", true);
        BrowserActivity browser = (BrowserActivity) Host.launchNext();
        WebView web = findWebView((ViewGroup) browser.findViewById(android.R.id.content));
        String url = shadowOf(web).getLastLoadedUrl();
        // The common request parameters are appended directly to the page URL.
        assertEquals(RequestService.questionsUrl + RequestService.getCommonParams(), url);
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        // The WebView's parent at launch. The asserts below use it to tell whether the WebView is
        // attached.
        ViewGroup slot = (ViewGroup) web.getParent();

        WebViewClient client = shadowOf(web).getWebViewClient();
        // While a page loads, the WebView is taken out of the slot and the slot shows the loading
        // text instead.
        client.onPageStarted(web, url, null);
        assertEquals(browser.getString(R.string.loading_loading), ((TextView) slot.findViewById(R.id.textView1)).getText().toString());
        assertNull(web.getParent());
        client.onPageFinished(web, url);
        // Finishing the page puts the same WebView back in the slot.
        assertSame(slot, web.getParent());

        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        // Loading about:blank overwrites the last loaded URL, so the assert below shows that the
        // retry button reloaded the page URL.
        web.loadUrl("about:blank");
        slot.findViewById(R.id.button1).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        ((BrowserActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("urlListener")).openUrl("https://x.example/", "Shop");
        // The link opens outside the app as ACTION_VIEW. The intent carries productSiteUrl, not
        // the URL passed to openUrl.
        Intent site = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(RequestService.productSiteUrl, site.getDataString());

        // after an error, a link followed instead of reload shows its page
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        client.onPageStarted(web, RequestService.productSiteUrl, null);
        client.onPageFinished(web, RequestService.productSiteUrl);
        assertSame(slot, web.getParent());
    }

    @Test
    public void offlineACachedPageComesFromTheCache() throws Exception {
        ConnectivityManager net = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network is how the activity sees that it is offline.
        shadowOf(net).setActiveNetworkInfo(null);
        BrowserActivity.launch(caller(), RequestService.questionsUrl, "FAQ", true);
        BrowserActivity browser = (BrowserActivity) Host.launchNext();
        WebView web = findWebView((ViewGroup) browser.findViewById(android.R.id.content));
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
    }

    /** The screen that opens the page (the Me tab's FAQ row does as this). */
    private static Activity caller() {
        // setup() runs the activity through create, start and resume, so it can start others.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A depth-first search that returns the first WebView found, or null.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) return (WebView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
