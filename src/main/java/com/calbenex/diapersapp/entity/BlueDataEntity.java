/*
 * Carries one sensor reading received over Bluetooth: capacity with its near and far parts,
 * humidity, temperature, VOC, eCO2, battery level, baseline, raw value, MAC address, raw string,
 * bytes and a timestamp. The double getters round on read, while the fields keep full precision.
 * getLuaString serialises the unrounded values to JSON, and toString and toErrorString build log
 * lines.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.diapersapp.util.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** 该类用于封装 从蓝牙接收到的数据 */
public class BlueDataEntity implements Serializable {
	public double capacity;//容量Cap
	public double capacityN = 0.0;//填充物容量分布CapNear
	public double capacityF = 0.0;//接近身体一侧容量分布CapFar
	public int electricity;
//	接收到的原始数据
	public String origData;
//	VOC异物浓度块Voc
	public int voc;
//	eco2
	public int eco2;
//	RH 相对湿度
	public double humidity;
	public String macAddress;
	public double temperature;
	/**
	 * Milliseconds since the epoch, as shown by getLuaString dividing it by 1000 and getDateEN
	 * passing it to java.util.Date.
	 */
	public long time;
	public boolean isOutLineData;
    public int rawData;
    public int baseLine = 0;
    public byte[] bytes;

    public int getBaseLine() {
        return baseLine;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Rounds on read only: it formats to two decimals and parses back, so a stored 3.456 gives
     * 3.46 while the field keeps 3.456. Locale.US forces a '.' separator; under a locale that uses
     * ',' Double.parseDouble would throw NumberFormatException.
     */
    public double getCapacity() {
		return Double.parseDouble(String.format(Locale.US, "%.2f", this.capacity));
	}
	public double getCapacityF() {
        return Double.parseDouble(String.format(Locale.US, "%.2f", this.capacityF));
    }
	public double getCapacityN() {
        return Double.parseDouble(String.format(Locale.US, "%.2f", this.capacityN));
    }
	public int getEco2() {
		return eco2;
	}
	public int getElectricity() {
		return electricity;
	}
	/**
	 * Same round-trip as getCapacity but to one decimal, so 55.26 gives 55.3.
	 */
	public double getHumidity() {
		return Double.parseDouble(String.format(Locale.US, "%.1f", this.humidity));
	}
	/**
	 * Builds the JSON from the raw fields, not the rounded getters, so values keep full precision;
	 * eco2, macAddress and origData are not included. Returns null if any put throws
	 * JSONException.
	 */
	public String getLuaString() {
		JSONObject luaJson = new JSONObject();
		try {
			luaJson.put("Voc",this.voc);
			luaJson.put("RH",this.humidity);
			luaJson.put("Electricity",this.electricity);
			luaJson.put("Temp",this.temperature);
			luaJson.put("Cap",this.capacity);
			luaJson.put("CapNear",this.capacityN);
			luaJson.put("CapFar",this.capacityF);
			// Integer division turns milliseconds into whole seconds and drops the remainder:
			// 1699999999999 becomes 1699999999.
			luaJson.put("Time",this.time/1000);
            luaJson.put("BaseLine",this.baseLine);
            luaJson.put("RawData",this.rawData);
		} catch (JSONException e) {
			luaJson = null;
			e.printStackTrace();
		}
		return luaJson==null?null:luaJson.toString();
	}
	public String getMacAddress() {
		return macAddress;
	}
	public String getOrigData() {
		return origData;
	}
    /**最原始值*/
    public int getRawData() {
        return rawData;
    }

    public double getTemperature() {
		return Double.parseDouble(String.format(Locale.US, "%.1f", this.temperature));
	}
	public long getTime() {
		return this.time;
	}
	public int getVoc() {
		return voc;
	}
	public boolean isOutLineData() {
		return isOutLineData;
	}
    public void setBaseLine(int baseLine) {
        this.baseLine = baseLine;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

	public void setCapacity(double capacity) {
		this.capacity = capacity;
	}
	
	public void setCapacityF(double capacityF) {
        this.capacityF = capacityF;
    }
	public void setCapacityN(double capacityN) {
        this.capacityN = capacityN;
    }

    /**
     * Static helper that builds a new SimpleDateFormat on each call in the default locale and time
     * zone, so the text depends on the device settings.
     */
    public static String getDateEN(long time2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new java.util.Date(time2);
		String str = format.format(date);
		return str;
	}

	public void setEco2(int co2) {
		this.eco2 = co2;
	}

	public void setElectricity(int electricity) {
		this.electricity = electricity;
	}

	public void setHumidity(double humidity) {
		this.humidity = humidity;
	}
	public void setIsOutLineData(boolean isOutLiveData) {
		this.isOutLineData = isOutLiveData;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public void setOrigData(String origData) {
		this.origData = origData;
	}
    /**最原始值*/
    public void setRawData(int rawData) {
        this.rawData = rawData;
    }

    public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public void setVoc(int voc) {
		this.voc = voc;
	}
	
	/**
	 * Log form that starts with the raw string. Humidity and temperature are cut by the int cast
	 * (36.9 becomes 36, not 37), capacity is raw while CN and CF are rounded, and inline prints
	 * the negation of isOutLineData.
	 */
	public String toErrorString() {
		StringBuffer buffer = new StringBuffer();
		String data = origData;
		buffer.append("{").append(data).append(",H=").append((int) humidity)
				.append(",T=").append((int) temperature).append(",C=").append(capacity)
				.append(",CN=").append(getCapacityN()).append(",CF=").append(getCapacityF())
				.append(",VOC=").append(voc).append(",time=")
				.append(DateUtils.formatDateTime(time)).append(",inline=")
				.append(!this.isOutLineData).append(",baseline=").append(this.baseLine).append("}");
		return buffer.toString(); 
	}
	
	/**
	 * Compact log form using the rounded getters, with the time formatted by getDateEN and
	 * origData last; a null origData prints as "null".
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("E-").append(this.electricity).
		append( ",T-").append(getTemperature()).
		append(",H-").append(getHumidity()).
		append(",C-").append(getCapacity()).
		append(",CN-").append(getCapacityN()).
		append(",CF=").append(getCapacityF()).
		append(",VOC=").append(this.voc).
        append(",baseline=").append(this.baseLine).
        append(",rawData=").append(this.rawData).
				append(",").append(getDateEN(time)).
		append(",").append(this.isOutLineData).append(",").append(this.origData);
		return buffer.toString();
	}
}
