/*
 * Sends the user to a brand-specific auto-start settings page, shown in BrowserActivity. The brand
 * comes from Build.BRAND in lower case. isAutoStartSupported gates the launch: it requires
 * AppConfig.isDomestic() and one of seven brands. getAutoStartUrl maps the brand to a
 * RequestService URL.
 */
package com.calbenex.diapersapp.autostart;

import android.app.Activity;
import android.os.Build;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.BrowserActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.lib.util.LogUtils;

/**
 * 开机启动设置助手
 */

public class AutoStartHelper {
    public static String getPhoneBrand(){
        // Lowercased so the exact string comparisons below match, e.g. "Xiaomi" becomes "xiaomi".
        String brand = Build.BRAND.toLowerCase();
        LogUtils.info("PhoneAdapter", "phone brand:" + brand);
        return brand;
    }

    public static void openAutoStartSetting(Activity activity) {

        // When unsupported, nothing opens and the caller gets no signal; the final false argument
        // is passed straight to BrowserActivity.launch.
        if (isAutoStartSupported()) {
            BrowserActivity.launch(activity, getAutoStartUrl(), activity.getString(R.string.autostart_setting), false);
        }
    }
    public static boolean isAutoStartSupported() {
        // Outside the domestic configuration the brand is never checked.
        boolean ret = AppConfig.isDomestic();
        if (ret){
            String brand = getPhoneBrand();
            return "samsung".equals(brand) ||
                    "huawei".equals(brand) ||
                    "meizu".equals(brand) ||
                    "smartisan".equals(brand) ||
                    "xiaomi".equals(brand) ||
                    "oppo".equals(brand) ||
                    "vivo".equals(brand);
        } else {
            return false;
        }
    }

    public static String getAutoStartUrl() {
        String brand = getPhoneBrand();
        if ("samsung".equals(brand)) {
            return RequestService.galaxySettingUrl;
        } else if ("huawei".equals(brand)) {
            return RequestService.emuiSettingUrl;
        } else if ("meizu".equals(brand)) {
            return RequestService.flymeSettingUrl;
        }else if ("xiaomi".equals(brand)) {
            return RequestService.miuiSettingUrl;
        }else if ("oppo".equals(brand)) {
            return RequestService.colorOsSettingUrl;
        }else if ("vivo".equals(brand)) {
            return RequestService.vivoSettingUrl;
        }
        // Reached for any other brand, including "smartisan", which isAutoStartSupported accepts
        // but which has no branch here.
        return RequestService.phoneSettingUrl;
    }
}
