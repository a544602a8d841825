// Stand-in for ShareSDK's Platform: reads the platform account on the device and reports shares, contacts nothing.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        db = new PlatformDb(context, getName());
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    /** True while an account of this platform is stored on the device. */
    public boolean isValid() {
        String id = db.getUserId();
        return id != null && id.length() > 0;
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /** Single sign-on through the platform's app or not: no sign-in flow stands behind this stand-in, so nothing changes. */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * Reports the user of the given account (null: the signed-in account) with ACTION_USER_INFOR:
     * onComplete with id, nickname, icon and gender when that account is stored, onError otherwise.
     */
    public void showUser(String account) {
        final String id = db.getUserId();
        if (!isValid() || (account != null && !account.equals(id))) {
            String who = account == null ? "no account" : "account " + account;
            report(ACTION_USER_INFOR, null, new IllegalStateException(getName() + ": " + who + " signed in on this device"));
            return;
        }
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("id", id);
        user.put("nickname", db.getUserName());
        user.put("icon", db.getUserIcon());
        user.put("gender", db.getUserGender());
        report(ACTION_USER_INFOR, user, null);
    }

    /** Completes the share with ACTION_SHARE; the result holds the shared fields. */
    public void share(ShareParams params) {
        report(ACTION_SHARE, new HashMap<String, Object>(params.values), null);
    }

    /** Calls the listener on the main thread, as it is at that moment. */
    private void report(final int action, final HashMap<String, Object> res, final Throwable error) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    l.onError(Platform.this, action, error);
                } else {
                    l.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
