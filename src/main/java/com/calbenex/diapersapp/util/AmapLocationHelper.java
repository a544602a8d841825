/*
 * Requests a location fix through the AMap client in battery-saving mode with address lookup. On a
 * successful fix it saves province plus city, the full location text and the address to
 * preferences under "location", "location_detail" and "address"; on failure it logs the error code
 * and info. The constructor only prepares options, and startLocation creates the client, applies
 * those options and registers this object as the listener. Because stopAfterFix stays true, the
 * first callback of any kind ends with stopLocation. isGpsEnabled is a separate check of the
 * system GPS provider.
 */
package com.calbenex.diapersapp.util;

import android.content.Context;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AmapLocationHelper implements AMapLocationListener {
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;
    //声明AMapLocationClient类对象
    public AMapLocationClient locationClient = null;

    private Context context = null;
    /**
     * Private and set only here, so every callback stops the client, even though the options
     * request repeated updates every 2000 ms.
     */
    private boolean stopAfterFix = true;

    /**
     * The context is kept for creating the client later and for every preference write; no client
     * exists until startLocation runs.
     */
    public AmapLocationHelper(Context activity) {
        this.context = activity;

        locationOption = new AMapLocationClientOption();

        applyDefaultOptions();
    }

    /**
     * Reports only the GPS provider's switch from the system LocationManager and does not touch
     * this helper's client or options.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * With single-shot mode off and a 2000 ms interval, the client would keep reporting, but
     * onLocationChanged stops it after the first result.
     */
    private void applyDefaultOptions() {
        //设置定位模式为AMapLocationClientOption.AMapLocationMode.Battery_Saving，低功耗模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

        //返回地址信息
        locationOption.setNeedAddress(true);

        //是否在定位时变为单次定位
        locationOption.setOnceLocation(false);

        //设置是否开启WiFi扫描
        locationOption.setWifiActiveScan(true);

        //设置是否允许模拟位置
        locationOption.setMockEnable(false);

        //设置定位间隔，单位毫秒
        locationOption.setInterval(2000);

    }

    /**
     * The client is created on the first call and reused afterwards, but options and listener are
     * applied again on every call, so edits to locationOption take effect at the next start.
     */
    public void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
        }

        //设置定位参数
        locationClient.setLocationOption(locationOption);

        //设置定位监听
        locationClient.setLocationListener(this);

        locationClient.startLocation();
    }

    /**
     * Does nothing before the first startLocation, because the client is still null.
     */
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null result skips both branches but still reaches the stop step below.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                int locationType = amapLocation.getLocationType();
                double latitude = amapLocation.getLatitude();//获取纬度
                double longitude = amapLocation.getLongitude();//获取经度
                float accuracy = amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                String address = amapLocation.getAddress();//地址
                String country = amapLocation.getCountry();//国家信息
                String province = amapLocation.getProvince();//省信息
                String city = amapLocation.getCity();//城市信息
                String district = amapLocation.getDistrict();//城区信息
                String street = amapLocation.getStreet();//街道信息
                String streetNum = amapLocation.getStreetNum();//街道门牌号信息
                String cityCode = amapLocation.getCityCode();//城市编码
                String adCode = amapLocation.getAdCode();//地区编码

                // Province and city are joined with no separator, e.g. province "P" and city "C"
                // store "PC"; a null part becomes the text "null" through string concatenation.
                PrefsUtils.putString(context, "location", amapLocation.getProvince() + amapLocation.getCity());
                PrefsUtils.putString(context, "location_detail", amapLocation.toStr());
                PrefsUtils.putString(context, "address", amapLocation.getAddress());

                LogUtils.debug("Amap", amapLocation.toStr());
            } else {
                //定位失败时，记录错误码和错误信息
                LogUtils.error("Amap", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
            }
        }

        // Runs after success, after an error code and after a null result alike.
        if (stopAfterFix) {
            stopLocation();
        }
    }
}
