// Stand-in for the WeChat media message that ShareSDK's WechatHandlerActivity hands on.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    /** The payload, e.g. a WXAppExtendObject; null when the request carries none. */
    public Object mediaObject;
}
