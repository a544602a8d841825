/*
 * Holds app-wide settings and shared state as static members: paging and status constants, flags
 * other code sets, MQTT topic prefixes and the broker address, the temperature unit kept in shared
 * preferences through PrefsUtils, and Universal Image Loader options. The build type from
 * AppType.currentType() drives several choices through isDomestic: the broker picked at class
 * load, the poop resource set and whether sales are enabled. getPoopResourceUri also reads
 * currentStatus, so it returns a different resource once other code assigns that field. Fields are
 * read and written directly, with no locking.
 */
package com.calbenex.diapersapp.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.AppType;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.diapersapp.util.StatusResources;
import com.calbenex.lib.util.PrefsUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppConfig {
	public static int limit = 20;
	public static int sessionExpiredStatus = 500;
	public static int successStatus = 200;
	public static int sensitivity = 0;
	public static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}
	/**
	 * Uses the shortest decimal form of f, so any nonzero digit past scale i rounds away from zero:
	 * 36.11 at i = 1 gives 36.2, and -36.11 gives -36.2.
	 */
	public static double roundUp(double f, int i) {// 远离零方向进位
		BigDecimal b = BigDecimal.valueOf(f);
		f = b.setScale(i, RoundingMode.UP).doubleValue();
		return f;
	}
	/**
	 * Builds a new options object on each call. The relation's head icon shows while loading, for
	 * an empty URI and on failure. RGB_565 stores each pixel in two bytes with no alpha channel.
	 */
	public static DisplayImageOptions buildAvatarOptions(Context context, Relation relation) {
		int iconId = StatusResources.getHeadIconId(context, relation);
		DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(iconId)
				.showImageOnLoading(iconId)
				.showImageOnFail(iconId).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return avatarDisplayOptions;
	}

	/**
	 * Null when the native security library is absent.
	 */
	public static String getSecret(){
		try {
			return Security.getSecret();
		} catch (UnsatisfiedLinkError e) {
			return null;
		}
	}

	/**
	 * Returns an empty string when nothing is stored under gor_key.
	 */
	public static String getGorKey(Context context){
		return PrefsUtils.getString(context, "gor_key", "");
	}
	
	/**
	 * Takes the temperature in Celsius, and any stored type other than 0 converts it: 36.5 becomes
	 * 36.5*9/5+32 = 97.7, shown as 97.7℉. The double goes through string concatenation, so a whole
	 * value keeps one decimal, as in 36.0℃.
	 */
	public static String formatTemperature(Context context , double temperature){
		String str;
		if (getTemperatureType(context) == 0) {
			str = AppConfig.roundUp(temperature, 1)+"℃";
		}else{
			str = AppConfig.roundUp(temperature*9/5+32, 1)+"℉";
		}
		return str;
	}
	
	/**
	 * get temperature type 0 : ℃ ; 1 : ℉
	 */
	public static int getTemperatureType(Context context) {
		// The getter and setter share this key spelling; changing it in only one place would leave
		// stored choices unread, and the type would fall back to 0.
		int type = PrefsUtils.getInt(context, "temprature_type", 0);
		
		return type;
	}
	
	public static String getTemperatureUnit(Context context){
		String str;
		if (getTemperatureType(context) == 0) {
			str = "℃";
		}else {
			str = "℉";
		}
		
		return str;
	}
	/**
	 * Stores the value as given, with no range check; formatTemperature and getTemperatureUnit
	 * treat every value other than 0 as Fahrenheit.
	 */
	public static void setTemperatureType(Context context , int i){
		PrefsUtils.putInt(context , "temprature_type", i);
	}
	
	/**
	 * The displayer rounds corners with a radius of 4 pixels. EXACTLY_STRETCHED scales the bitmap
	 * to the exact target size and stretches it if it is smaller.
	 */
	public static DisplayImageOptions buildRoundedOptions() {
		DisplayImageOptions poopDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_img_load_default)
				.showImageForEmptyUri(R.drawable.ic_img_load_fail)
				.showImageOnFail(R.drawable.ic_img_load_fail).cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(4))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return poopDisplayOptions;
	}
	public static DisplayImageOptions buildBabyOptions() {
		DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_baby)
				.showImageOnLoading(R.drawable.ic_baby)
				.showImageOnFail(R.drawable.ic_baby).cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return avatarDisplayOptions;
	}
	public static final byte[] fastHeatFlag = new byte[] { 1 };
	// mqtt
	public static String heartbeatTopicPrefix = "heartbeat.baby.";
	public static String monitorTopicPrefix = "monitor.baby.";
	/**
	 * The system property "diapers.broker" (e.g. "tcp://127.0.0.1:1883") points the client at another
	 * broker, for every build type.
	 */
	public static String brokerUrl = System.getProperty("diapers.broker", "tcp://mqtt.service.example:3881");

	static {
		// Runs after the brokerUrl initializer above, so it can only replace the default: an
		// overseas build switches to the overseas broker unless the system property was given. The
		// build type read here, at class load, fixes the broker for the life of the process.
		if( !isDomestic() && System.getProperty("diapers.broker") == null ){
			brokerUrl = "tcp://mqtten.service.example:3881";
		}
	}

	public static boolean isRemoteMode = false;
	public static boolean isScreenOn = false;
	public static int defaultAlarmThreshold = 0;
	public static boolean isInited = false;

	public static int sensitivityShit = 0;
	public static int launchFlagHome = 0;
	public static int launchFlagMessages = 1;
	public static int launchFlagDisconnected = 2;
	/**
	 * 60 000 ms is one minute; syncIntervalMs below is 300 000 ms, five minutes.
	 */
	public static int codeCountdownMs = 1000 * 60;
	public static int syncIntervalMs = 1000 * 60 * 5;
	public static int disconnectLimit = 3;
	public static boolean syncEnabled = false;
	/**
	 * -1 means unset, and isUpgraded then uses the stored version instead.
	 */
	public static int hardwareVersion = -1;
	public static long lastTimestamp = 0;
	public static int PAGE_COUNT = 3;
	
	public static Uri getPoopUri(Context context){
		return Uri.parse(getPoopResourceUri(context));
	}
	public static String getCurrentDownloadUrl() {
		return getDownloadUrl(AppConfig.getCurrentType());
	}
	public static String getPoopResourceUri(Context context) {
		String uri;
	       if( isDomestic() ){
				uri = "android.resource://" + context.getPackageName() + "/"
						+ R.drawable.img_poop_my;
				if (currentStatus == ActivityStatus.SHIT) {
					uri = "android.resource://" + context.getPackageName() + "/"
							+ R.raw.poop;
				}
			} else {
					Locale locale = java.util.Locale.getDefault();
					if( locale != null && locale.toString().equals("zh_HK") ){
						uri = "android.resource://" + context.getPackageName() + "/"
								+ R.drawable.img_poop_hk;
						if (currentStatus == ActivityStatus.SHIT) {
							uri = "android.resource://" + context.getPackageName() + "/"
									+ R.raw.poop_hk;
						}
					} else {
						uri = "android.resource://" + context.getPackageName() + "/"
								+ R.drawable.img_poop;
						if (currentStatus == ActivityStatus.SHIT) {
							uri = "android.resource://" + context.getPackageName() + "/"
									+ R.raw.poop_en;
						}
					}
		        }
		return uri;
	}
	/**
	 * Gives the same result as getPoopResourceUri, just as getPoopImageUri below matches
	 * getPoopUri.
	 */
	public static String getPoopResource(Context context) {
		return getPoopResourceUri(context);
	}
	public static Uri getPoopImageUri(Context context) {
		return getPoopUri(context);
	}
	/**
	 * The default alert sounds (res/raw): a brighter one by day, a softer one at night.
	 */
	public static String getDaySound(Context context) {
		return "android.resource://" + context.getPackageName() + "/" + R.raw.day_sound;
	}
	public static String getNightSound(Context context) {
		return "android.resource://" + context.getPackageName() + "/" + R.raw.night_sound;
	}
	public static Uri getDaySoundUri(Context context) {
		return Uri.parse(getDaySound(context));
	}
	public static Uri getNightSoundUri(Context context) {
		return Uri.parse(getNightSound(context));
	}
	/**
	 * Builds the URI from a color resource id, not a drawable.
	 */
	public static Uri getLaunchImageUri(Context context) {
		String path = "android.resource://" + context.getPackageName() + "/"
		+ R.color.color_main;
		return Uri.parse(path);
	}
	public static AppType getCurrentType() {
		return AppType.currentType();
	}
	/**
	 * Whether the messages tab (BabyUrineMsgFragment) is on screen.
	 */
	public static boolean isBabyMsgVisible = false;

	/**
	 * Goods are sold (report page sale links open) in the domestic builds only.
	 */
	public static boolean isSaleEnabled() {
		return isDomestic();
	}

	/**
	 * Every type other than OVERSEAS counts as domestic, HENGAN and NIAOLEME included.
	 */
	public static boolean isDomestic(){
		boolean isDomestic = true;
		if (getCurrentType() == AppType.OVERSEAS) {
			isDomestic = false;
		}
		return isDomestic;
	}
	/**
	 * Types without a case keep the link first assigned. A null type would make the switch throw
	 * NullPointerException.
	 */
	public static String getDownloadUrl(AppType type) {
		String url = "https://service.example/down.do?type=1";
		switch (type) {
		case HENGAN:
			url = "https://service.example/down.do?type=2";
			break;
		case NIAOLEME:
			url = "https://service.example/down.do?type=4";
			break;
		case OVERSEAS:
			url = "http://global.example/down.do?type=6";
			break;
		}

		return url;
	}
	public static boolean isUpgraded(Context context){
		int version = PrefsUtils.getInt(context, "version", 0);
		// A set hardwareVersion overrides the stored version; 1 or higher counts as upgraded.
		if( hardwareVersion != -1 ){
			version = hardwareVersion;
		}
		return version >= 1;
	}
	/**
	 * Under the InputFilter contract, returning null keeps the typed text and returning an empty
	 * string drops it. So one matching character rejects the whole inserted chunk, not just that
	 * character: a pasted word holding one symbol from the U+2600 to U+27FF block is dropped
	 * entirely. The pattern also matches surrogate pairs whose high half is D83C or D83D.
	 */
	public static InputFilter createEmojiFilter() {
		InputFilter emojiFilter = new InputFilter() {
			Pattern emoji = Pattern
					.compile(
							"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
							Pattern.UNICODE_CASE
									| Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Matcher emojiMatcher = emoji.matcher(source);
				String te = "";
				if (emojiMatcher.find()) {
					return te;
				}
				return null;
			}
		};
		return emojiFilter;
	}

	public static String cachePath = "/webcache";

	/**
	 * Starts as BLUETOOTH_OFF until other code assigns it; getPoopResourceUri reads it on every
	 * call.
	 */
	public static ActivityStatus currentStatus = ActivityStatus.BLUETOOTH_OFF;
}
