// Stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat starts with a request for the app.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reads the request from the starting intent and hands it to the hooks, then finishes. Extras:
 * "wx_command" = "get" (WeChat asks the app for content) or "show" (WeChat passes a message to
 * show), and for "show" an optional "wx_ext_info" that arrives as a WXAppExtendObject.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
        finish();
    }

    private void handle(Intent intent) {
        String command = intent == null ? null : intent.getStringExtra("wx_command");
        if ("get".equals(command)) {
            onGetMessageFromWXReq(new WXMediaMessage());
        } else if ("show".equals(command)) {
            WXMediaMessage msg = new WXMediaMessage();
            if (intent.hasExtra("wx_ext_info")) {
                WXAppExtendObject obj = new WXAppExtendObject();
                obj.extInfo = intent.getStringExtra("wx_ext_info");
                msg.mediaObject = obj;
            }
            onShowMessageFromWXReq(msg);
        }
    }

    /** WeChat asks the app for a message. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat passes a message for the app to show. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
