/*
 * Gathers the device channel, dealer and retention identifiers from stored preferences, falling
 * back to "00", plus a hardware version read when an instance is built, and turns them into a JSON
 * condition message. The constructor replaces the "-1" placeholder with the stored "version"
 * integer as text, and isRightCondition then tests that placeholder. Setters can replace any field
 * before toJsonString runs.
 */
package com.calbenex.diapersapp.entity.push;

import android.content.Context;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.lib.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionEntity {

    public String hardwareVersion = "-1";
    public String deviceChannel = PrefsUtils.get(MainApplication.getInstance(), "jinxiao_id", "00");
    public String dealerNo = PrefsUtils.get(MainApplication.getInstance(), "company_id", "00");
    public String retentionNo = PrefsUtils.get(MainApplication.getInstance(), "unspcial_id", "00");

    public ConditionEntity(Context context) {
        // A missing "version" preference yields "0", so the "-1" placeholder survives only if -1
        // itself was stored or set later through setHardwareVersion.
        hardwareVersion = "" + PrefsUtils.get(MainApplication.getInstance(), "version", 0);
    }

    public String getDealerNo() {
        return dealerNo;
    }

    public String getDeviceChannel() {
        return deviceChannel;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getRetentionNo() {
        return retentionNo;
    }

    public boolean isRightCondition() {
        if (hardwareVersion.equals("-1")) {
            return false;
        }
        return true;
    }

    public void setDealerNo(String dealerNo) {
        this.dealerNo = dealerNo;
    }

    public void setDeviceChannel(String deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setRetentionNo(String retentionNo) {
        this.retentionNo = retentionNo;
    }

    public String toJsonString() {
        JSONObject conditionMsg = new JSONObject();
        try {
            conditionMsg.put("hardwareVersion", String.valueOf(hardwareVersion));
            // Channel and dealer are read as hexadecimal and sent in decimal: "1A" becomes "26",
            // and the "00" default becomes "0". retentionNo is not part of the message.
            conditionMsg.put("deviceChannel", String.valueOf(Integer.parseInt(deviceChannel, 16)));
            conditionMsg.put("dealerNo", String.valueOf(Integer.parseInt(dealerNo, 16)));
        } catch (JSONException e) {
            conditionMsg = null;
            e.printStackTrace();
        }
        // Null is returned only when JSONObject.put raised a JSONException.
        return conditionMsg != null ? conditionMsg.toString() : null;
    }

    @Override
    public String toString() {
        return "ConditionEntity{" +
                "dealerNo='" + dealerNo + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", deviceChannel='" + deviceChannel + '\'' +
                ", retentionNo='" + retentionNo + '\'' +
                '}';
    }
}
