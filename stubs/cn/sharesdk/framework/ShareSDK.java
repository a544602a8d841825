// Stand-in for ShareSDK's entry class: hands out one Platform object per platform name, contacts nothing.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static Context appContext;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static synchronized void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Drops the platform objects (and their listeners); accounts stay stored. */
    public static synchronized void stopSDK(Context context) {
        platforms.clear();
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        initSDK(context);
        return getPlatform(name);
    }

    /** The platform of this NAME, or null for an unknown name. Needs initSDK first. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = create(name);
            if (platform != null) {
                platforms.put(name, platform);
            }
        }
        return platform;
    }

    private static Platform create(String name) {
        if (Wechat.NAME.equals(name)) return new Wechat(appContext);
        if (WechatMoments.NAME.equals(name)) return new WechatMoments(appContext);
        if (QQ.NAME.equals(name)) return new QQ(appContext);
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(appContext);
        if (Facebook.NAME.equals(name)) return new Facebook(appContext);
        if (Twitter.NAME.equals(name)) return new Twitter(appContext);
        if (Instagram.NAME.equals(name)) return new Instagram(appContext);
        return null;
    }
}
