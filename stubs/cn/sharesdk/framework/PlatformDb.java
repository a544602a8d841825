// Stand-in for ShareSDK's PlatformDb: the account signed in on one platform, kept on the device.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored in the SharedPreferences file "sharesdk_" + platform name, keys "userId", "userName",
 * "userIcon" and "userGender". There is no sign-in service behind this stand-in, so an account is
 * there only when one was written to that file on the device; removeAccount clears it.
 */
public class PlatformDb {
    private final String platformName;
    private final SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        this.platformName = platformName;
        this.prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return prefs.getString("userId", null);
    }

    public String getUserName() {
        return prefs.getString("userName", null);
    }

    public String getUserIcon() {
        return prefs.getString("userIcon", null);
    }

    public String getUserGender() {
        return prefs.getString("userGender", null);
    }

    void removeAccount() {
        prefs.edit().clear().commit();
    }
}
