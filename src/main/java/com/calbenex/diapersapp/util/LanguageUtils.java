/*
 * Picks, applies and stores the app's display locale under the "language" preference, limited to
 * English, simplified Chinese and traditional Chinese. getSavedLocale resolves the stored value
 * and seeds it from the system locale on first use. updateLanguage pushes a locale into the
 * resources configuration and records it. getCountryCodeLanguage maps the same preference to the
 * country picker's language. restartApp relaunches MainActivity in a fresh task and ends the
 * current process.
 */
package com.calbenex.diapersapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.hbb20.CountryCodePicker;
import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Goes through getSavedLocale, so the first call may also write a default into the "language"
     * preference.
     */
    public static boolean updateLanguage(Context context){
        return updateLanguage(context, getSavedLocale(context));
    }

    /**
     * Locales are compared by their toString form, e.g. current "zh_CN" against requested "zh_CN"
     * counts as unchanged. The method returns true only when the configuration was actually
     * updated.
     */
    public static boolean updateLanguage(Context activity, Locale locale) {

        Locale mLocale = activity.getResources().getConfiguration().locale;
        // A null locale returns false without writing anything; an unchanged locale still rewrites
        // the preference.
        if (locale == null || mLocale.toString().equals(locale.toString())) {
            // no update
            if (locale != null) {
                PrefsUtils.putString(activity, "language", locale.toString());
            }
            LogUtils.info("LanguageUtils", "the language is not changed! " + mLocale);
            return false;
        }

        LogUtils.info("LanguageUtils", "update language " + locale.toString());
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        PrefsUtils.putString(activity, "language", locale.toString());

        return true;
    }

    /**
     * When nothing is stored, the system default decides: language zh with country CN gives
     * "zh_CN", any other zh locale (e.g. zh_HK) gives traditional "zh_TW", and everything else
     * gives "en". That choice is saved so later calls read it directly.
     */
    public static Locale getSavedLocale(Context context) {
        String lang = PrefsUtils.getString(context, "language", "");
        if(StringUtils.isEmpty(lang)) {
            Locale cur = Locale.getDefault();
            if(cur.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && cur.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                lang = Locale.SIMPLIFIED_CHINESE.toString();
            } else if(cur.getLanguage().equals(new Locale("zh").getLanguage())) {
                lang = Locale.TRADITIONAL_CHINESE.toString();
            } else {
                lang = Locale.ENGLISH.toString();
            }
            PrefsUtils.putString(context, "language", lang);
        }


        LogUtils.info("LanguageUtils", "---get local langusage:" + lang);

        // Any other stored value, e.g. "fr", falls back to simplified Chinese, while the stored
        // text is left as it is.
        if(Locale.ENGLISH.toString().equals(lang)) {
            return Locale.ENGLISH;
        } else if(Locale.SIMPLIFIED_CHINESE.toString().equals(lang)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if(Locale.TRADITIONAL_CHINESE.toString().equals(lang)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        return Locale.SIMPLIFIED_CHINESE;

    }

    /**
     * Reads the preference directly without seeding it, so before getSavedLocale has ever run the
     * empty value maps to simplified Chinese.
     */
    public static CountryCodePicker.Language getCountryCodeLanguage(Context context) {
        String lang = PrefsUtils.getString(context, "language", "");
        if(Locale.ENGLISH.toString().equals(lang)) {
            return CountryCodePicker.Language.ENGLISH;
        } else if(Locale.SIMPLIFIED_CHINESE.toString().equals(lang)) {
            return CountryCodePicker.Language.CHINESE_SIMPLIFIED;
        } else if(Locale.TRADITIONAL_CHINESE.toString().equals(lang)) {
            return CountryCodePicker.Language.CHINESE_TRADITIONAL;
        }
        return CountryCodePicker.Language.CHINESE_SIMPLIFIED;
    }

    /**
     * CLEAR_TASK with NEW_TASK starts MainActivity as the root of a fresh task. startActivity must
     * come before killProcess, since nothing in this process runs after it ends.
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
