/*
 * Opens a phone maker's own settings screen, chosen by the brand from AutoStartHelper, and falls
 * back to the app's system details page. openGuide picks a package or component for each brand and
 * componentIntent builds the explicit intents. A failure to start the chosen screen is logged
 * before the fallback opens.
 */
package com.calbenex.diapersapp.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.calbenex.diapersapp.autostart.AutoStartHelper;
import com.calbenex.lib.util.LogUtils;

/**
 * 打开手机系统的设置页面(自启动管理等)，供机型适配引导使用
 */
public class PhoneUtils {

	/**
	 * Opens the phone maker's settings screen: "auto" the auto-start manager, "other" the
	 * screen for keeping the app alive in the background (Huawei protected apps, Meizu
	 * background management). Where the maker's screen cannot be opened, the app's system
	 * details page is shown instead.
	 */
	public static void openGuide(Activity activity, String type) {
		// Brands are compared as exact lower-case strings; an unlisted brand leaves intent null
		// and goes straight to the details page.
		String brand = AutoStartHelper.getPhoneBrand();
		Intent intent = null;
		if ("samsung".equals(brand)) {
			// getLaunchIntentForPackage returns null when the package is not installed, which also
			// leads to the details page.
			intent = activity.getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
		} else if ("huawei".equals(brand)) {
			intent = componentIntent("com.huawei.systemmanager", "auto".equals(type)
					? "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
					: "com.huawei.systemmanager.optimize.process.ProtectActivity");
		} else if ("meizu".equals(brand)) {
			intent = "auto".equals(type) ? componentIntent("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity")
					: componentIntent("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity");
		} else if ("smartisan".equals(brand)) {
			// Smartisan, Xiaomi and OPPO open one screen whatever type is, so type "other" on a
			// Xiaomi phone still shows the auto-start manager.
			intent = componentIntent("com.smartisanos.security", "com.smartisanos.security.invokeHistory.InvokeHistoryActivity");
		} else if ("xiaomi".equals(brand)) {
			intent = componentIntent("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
		} else if ("oppo".equals(brand)) {
			intent = componentIntent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
		}
		if (intent != null) {
			try {
				activity.startActivity(intent);
				return;
			} catch (Exception e) {
				// A component that is not installed throws ActivityNotFoundException; catching it
				// here lets the details page open instead.
				LogUtils.warn("PhoneUtils", "can not open " + intent.getComponent() + ": " + e.getMessage());
			}
		}
		Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		details.setData(Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(details);
	}

	private static Intent componentIntent(String pkg, String cls) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(pkg, cls));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
