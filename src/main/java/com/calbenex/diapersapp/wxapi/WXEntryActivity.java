/*
 * Receives callbacks from the WeChat client through the ShareSDK handler base class. A request to
 * get a message brings this app's launch screen forward, and a request to show a message pops the
 * extInfo of an app-extend payload as a short toast.
 */
package com.calbenex.diapersapp.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * @描述: 微信分享回调 Activity
 */
public class WXEntryActivity extends WechatHandlerActivity {
    /**
     * 微信客户端回调 获取微信消息 在此方法启动当前应用
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Intent iLaunchMyself = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    /**
     * 微信客户端回调 微信发送内容给第三方应用 弹出 WXAppExtendObject 的 extInfo
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // A null message or any other media type is ignored without feedback.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
