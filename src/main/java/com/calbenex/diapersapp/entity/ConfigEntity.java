/*
 * Gathers a snapshot of app, device and phone settings for reporting. The constructor reads stored
 * preferences through PrefsUtils on MainApplication's instance, copies values from AppConfig and
 * MainApplication, and fills the phone fields from android.os.Build. Nothing is refreshed
 * afterwards, so an instance reflects state at the moment it was built, and later changes need a
 * new instance. toJsonString then serialises the fields, including the sensitivity, app type,
 * algorithm and hardware type ones, into a JSON string.
 */
package com.calbenex.diapersapp.entity;

import android.content.Context;
import android.os.Build;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.lib.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigEntity {
    public int alarmThreshold;
    /**
     * Loaded from the "id" preference, or 0 when none is stored.
     */
    public int userId;// 用户id;
    public String softwareVersion;
    public int softwareVersionCode;
    public String hardwareVersion;
    /**
     * Loaded from the "mac_address" preference, or an empty string when none is stored.
     */
    public String hardwareMac;
    /**
     * A stored copy from the "electricity" preference, not a live reading; 0 when unset.
     */
    public int electricity;
    /**
     * deviceChannel, dealerNo and retentionNo are loaded from the "jinxiao_id", "company_id" and
     * "unspcial_id" preferences respectively, each defaulting to "00".
     */
    public String deviceChannel;
    public String dealerNo;
    public String retentionNo;
    public String location;
    public String phoneBand;
    public String phoneSystem;
    public String phoneSystemVersion;
    public String phoneModel;
    public String phoneCpuABI;
    public int sensitivity;//报警灵敏度
    public int sensitivityShit;//便便检测灵敏度
    public int appType;
    public int algorVersion;//算法版本
    /**
     * Label derived in the constructor from AppConfig.hardwareVersion, not from the
     * hardwareVersion field above, which comes from a preference.
     */
    public String hardwareType;//硬件型号

    /**
     * Every preference is read from MainApplication.getInstance() rather than from the context
     * argument, so the call relies on the application instance already existing. Missing keys fall
     * back to "00" for the three channel ids, 0 for the other numeric values, and "" for the MAC
     * and the address.
     */
    public ConfigEntity(Context context) {
        deviceChannel = PrefsUtils.getString(MainApplication.getInstance(), "jinxiao_id", "00");
        dealerNo = PrefsUtils.getString(MainApplication.getInstance(), "company_id", "00");
        retentionNo = PrefsUtils.getString(MainApplication.getInstance(), "unspcial_id", "00");
        userId = PrefsUtils.getInt(MainApplication.getInstance(), "id", 0);
        // Falls back to AppConfig.defaultAlarmThreshold when no "progress" value is stored.
        alarmThreshold = PrefsUtils.getInt(MainApplication.getInstance(), "progress", AppConfig.defaultAlarmThreshold);
        softwareVersion = MainApplication.versionName;
        softwareVersionCode = MainApplication.versionCode;
        // The stored int becomes a String by concatenation: a stored 3 gives "3", and a missing
        // key gives "0".
        hardwareVersion = PrefsUtils.getInt(MainApplication.getInstance(), "version", 0)+"";
        hardwareMac = PrefsUtils.getString(MainApplication.getInstance(), "mac_address", "");
        electricity = PrefsUtils.getInt(MainApplication.getInstance(), "electricity", 0);
        location = PrefsUtils.getString(MainApplication.getInstance(),"address","");
        phoneBand = Build.BRAND;
        // A fixed literal, not read from the device.
        phoneSystem = "android";
        phoneSystemVersion = Build.VERSION.RELEASE;
        phoneModel = Build.MODEL;
        // Build.CPU_ABI holds the primary ABI only, so secondary ABIs are not recorded.
        phoneCpuABI = Build.CPU_ABI;
        // sensitivity and sensitivityShit have no getters or setters in this class; they leave the
        // object only through toJsonString.
        sensitivity = AppConfig.sensitivity;
        sensitivityShit = AppConfig.sensitivityShit;
        // Only the index of the current type is kept, not the type object itself.
        appType = AppConfig.getCurrentType().index;
        // Read from the "diapers_version" preference and sent as "currentAlgorithm"; defaults to 0
        // when unset.
        algorVersion = PrefsUtils.getInt(MainApplication.getInstance(),"diapers_version",0);
        // Maps AppConfig.hardwareVersion to a label: 0 gives "小便", 1 gives "大便/8100", and every
        // other value gives "大便/811".
        hardwareType = AppConfig.hardwareVersion == 0?"小便":(AppConfig.hardwareVersion==1?"大便/8100":"大便/811");
    }

    public int getAlarmThreshold() {
        return alarmThreshold;
    }

    public String getDealerNo() {
        return dealerNo;
    }
    public String getDeviceChannel() {
        return deviceChannel;
    }
    public int getElectricity() {
        return electricity;
    }

    public String getHardwareMac() {
        return hardwareMac;
    }
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getLocation() {
        return location;
    }

    public String getPhoneBand() {
        return phoneBand;
    }
    public String getPhoneCpuABI() {
        return phoneCpuABI;
    }
    public String getPhoneModel() {
        return phoneModel;
    }
    public String getPhoneSystem() {
        return phoneSystem;
    }
    public String getPhoneSystemVersion() {
        return phoneSystemVersion;
    }
    public String getRetentionNo() {
        return retentionNo;
    }
    public String getSoftwareVersion() {
        return softwareVersion;
    }
    public int getSoftwareVersionCode() {
        return softwareVersionCode;
    }
    public int getUserId() {
        return userId;
    }
    public void setAlarmThreshold(int alarmThreshold) {
        this.alarmThreshold = alarmThreshold;
    }
    public void setDealerNo(String dealerNo) {
        this.dealerNo = dealerNo;
    }
    public void setDeviceChannel(String deviceChannel) {
        this.deviceChannel = deviceChannel;
    }
    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }
    public void setHardwareMac(String hardwareMac) {
        this.hardwareMac = hardwareMac;
    }
    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public void setPhoneBand(String phoneBand) {
        this.phoneBand = phoneBand;
    }
    public void setPhoneCpuABI(String phoneCpuABI) {
        this.phoneCpuABI = phoneCpuABI;
    }
    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }
    public void setPhoneSystem(String phoneSystem) {
        this.phoneSystem = phoneSystem;
    }
    public void setPhoneSystemVersion(String phoneSystemVersion) {
        this.phoneSystemVersion = phoneSystemVersion;
    }
    public void setRetentionNo(String retentionNo) {
        this.retentionNo = retentionNo;
    }
    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
    public void setSoftwareVersionCode(int softwareVersionCode) {
        this.softwareVersionCode = softwareVersionCode;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Writes 21 keys, mostly named after their fields, except that algorVersion goes out as
     * "currentAlgorithm" and hardwareType as "currentDevice". Returns null if any put throws
     * JSONException. A null String value, such as a null softwareVersion, removes that key instead
     * of writing null, as org.json's put does.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
          object.put("softwareVersion", softwareVersion);
          object.put("userId", userId);
          object.put("alarmThreshold", alarmThreshold);
          object.put("electricity", electricity);
          object.put("hardwareVersion", hardwareVersion);
          object.put("hardwareMac", hardwareMac);
          object.put("deviceChannel", deviceChannel);
          object.put("dealerNo", dealerNo);
          object.put("retentionNo", retentionNo);
          object.put("location", location);
          //手机品牌
          object.put("phoneBand", phoneBand);
          //系统
          object.put("phoneSystem", phoneSystem);
          object.put("phoneSystemVersion", phoneSystemVersion);
          object.put("softwareVersionCode", softwareVersionCode);
          object.put("phoneModel", phoneModel);
          object.put("phoneCpuABI", phoneCpuABI);
          object.put("sensitivity", sensitivity);
          object.put("sensitivityShit", sensitivityShit);
          object.put("appType", appType);
          object.put("currentAlgorithm", algorVersion);
          object.put("currentDevice", hardwareType);
        } catch (JSONException e) {
          object = null;
          e.printStackTrace();
        }
        return object == null ? null : object.toString();
    }

    /**
     * Lists sixteen fields; sensitivity, sensitivityShit, appType, algorVersion and hardwareType
     * appear only in toJsonString.
     */
    @Override
    public String toString() {
        return "ConfigEntity{" +
                "alarmThreshold=" + alarmThreshold +
                ", userId=" + userId +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", hardwareMac='" + hardwareMac + '\'' +
                ", electricity=" + electricity +
                ", deviceChannel='" + deviceChannel + '\'' +
                ", dealerNo='" + dealerNo + '\'' +
                ", retentionNo='" + retentionNo + '\'' +
                ", location='" + location + '\'' +
                ", phoneBand='" + phoneBand + '\'' +
                ", phoneSystem='" + phoneSystem + '\'' +
                ", phoneSystemVersion='" + phoneSystemVersion + '\'' +
                ", softwareVersionCode=" + softwareVersionCode +
                ", phoneModel='" + phoneModel + '\'' +
                ", phoneCpuABI='" + phoneCpuABI + '\'' +
                '}';
    }
}
