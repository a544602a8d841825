// Stand-in for AMap's location result: an Android Location plus error state, fix type and address parts.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    int locationType;
    String address;
    String country;
    String province;
    String city;
    String district;
    String street;
    String streetNum;
    /** AMap's city and area codes have no Android counterpart: they stay null here. */
    String cityCode;
    String adCode;

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 for a fix; otherwise see getErrorInfo. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1 for a GPS fix, 4 for the last known fix, 5 for a network fix. */
    public int getLocationType() {
        return locationType;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    /** All fields as "name=value" joined by '#'. */
    public String toStr() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#accuracy=" + getAccuracy()
                + "#time=" + getTime() + "#provider=" + getProvider() + "#locationType=" + locationType
                + "#country=" + country + "#province=" + province + "#city=" + city + "#district=" + district
                + "#street=" + street + "#streetNum=" + streetNum + "#cityCode=" + cityCode + "#adCode=" + adCode
                + "#address=" + address + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo;
    }
}
