// Stand-in for WeChat's app extend object: extra information WeChat passes back to the app.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
