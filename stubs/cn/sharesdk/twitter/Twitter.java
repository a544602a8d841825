// Stand-in for ShareSDK's Twitter platform (NAME and the account store of this platform).
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {
    public static final String NAME = "Twitter";

    public Twitter(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
