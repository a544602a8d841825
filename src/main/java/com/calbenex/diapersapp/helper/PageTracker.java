/*
 * Records one "page_view" analytics event through MobclickAgent each time a page is tracked, with
 * the page's full class name as the "page" attribute, so activities and fragments share one event.
 */
package com.calbenex.diapersapp.helper;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面统计：打开一个页面时记一次"page_view"事件，带页面类名
 */
public class PageTracker {

    public static void trackPage(Activity activity) {
        track(activity, activity.getClass().getName());
    }

    public static void trackPage(Fragment fragment) {
        // getActivity() is null while the fragment is not attached, so track only an attached
        // fragment.
        track(fragment.getActivity(), fragment.getClass().getName());
    }

    private static void track(Context context, String page) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("page", page);
        MobclickAgent.onEvent(context, "page_view", attributes);
    }
}
