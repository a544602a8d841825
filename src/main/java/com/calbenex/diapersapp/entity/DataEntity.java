/*
 * Holds one stored sensor reading as a row of the ORMLite table "data". The three-argument
 * constructor merges a raw device reading (BlueDataEntity) with its analysis result (AnalysisData)
 * and the current baby ID from preferences. getBlueData goes the other way and rebuilds a device
 * reading from the stored raw fields. status drives the stool flag, both in setIsUrine and in
 * toStringDB. toString, toErrorString and toStringDB give three text forms: a full dump, a short
 * line for error reports, and a '#'-joined record.
 */
package com.calbenex.diapersapp.entity;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbenex.lib.annotation.ParseField;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.PrefsUtils;

import java.io.Serializable;

/**
 * 数据实体类,即一条数据库存储的数据
 */
@DatabaseTable(tableName = "data")
public class DataEntity implements Serializable {
	/**
	 * Generated by ORMLite when the row is created, so a new object holds 0 until then; the parser
	 * reads it from the key "hid".
	 */
	@DatabaseField(generatedId = true)
	@ParseField(key = "hid")
	public int id;

	/**
	 * Set only through setUserId; neither constructor fills it, so a record built from device data
	 * keeps 0 unless it is set before saving.
	 */
	@DatabaseField
	public int userId;

	@DatabaseField
	public String origData; // 数据原始数据

	@DatabaseField(defaultValue = "0")
	public boolean isUpload = false; // 是否已经被上传

	@DatabaseField
	public int babyId; // 宝宝ID

	private String flagInfo;

	@DatabaseField(defaultValue = "0")
	public double humidity; // 湿度

	@DatabaseField(defaultValue = "0")
	public double temperature; // 温度

	@DatabaseField(defaultValue = "0")
	public double capacity; // 容量

	@DatabaseField(defaultValue = "0")
	public int electricity; // 电量

	@DatabaseField(defaultValue = "0")
	public long time; // 当前时间

	@DatabaseField(defaultValue = "0")
	public boolean isOutLineData; // 是否是离线数据

	@DatabaseField(defaultValue = "0")
	public boolean isNotNormal; // 是否是不正常数据
	
	@DatabaseField(defaultValue = "0")
	public double urineCapacity; // 尿量

	// 宝宝当前状态
	@DatabaseField(unknownEnumName = "BLUETOOTH_OFF")
	public ActivityStatus status;
	/**
	 * Set only by setIsUrine, and from status rather than from that method's argument: true only
	 * when status is ActivityStatus.SHIT.
	 */
	@DatabaseField(defaultValue = "0")
	private boolean isShit; // 是否是便便
	@DatabaseField(defaultValue = "0")
	public boolean isUrine; // 是否是小便

	//菌落数量
	@DatabaseField(defaultValue = "0")
	public double bacteria;
	
	@DatabaseField(defaultValue = "0")
	public double airPermeability; // 透气度
	
	public String macAddress;	//数据来源MAC地址
	

	@DatabaseField(defaultValue = "0")
	public int voc;	//VOC值

	@DatabaseField(defaultValue = "0")
	public int eco2;		//eco2值

	@DatabaseField(defaultValue = "0")
	private int baseLine;	//本次开机基值

	@DatabaseField(defaultValue = "0")
	private int rawData;	//芯片底层ADC数据
	
	@DatabaseField(defaultValue = "0")
	public double lastCap;	//上次的实际容量
	@DatabaseField(defaultValue = "0")
	public double lastTemp;	//上次的温度
	@DatabaseField(defaultValue = "0")
	public double tempRS;	//温度阻值R的标值
	@DatabaseField(defaultValue = "0")
	public double humidityMeanThreshold;	//湿度系数
	
	/**
	 * No-argument constructor, which ORMLite needs to build objects when reading rows.
	 */
	public DataEntity() {
		super();
	}
	
	/**
	 * Copies the raw reading fields from bData and the derived fields from aData, so both must be
	 * non-null; userId is left 0 and airPermeability is forced to 0.
	 */
	public DataEntity(Context context, BlueDataEntity bData, AnalysisData aData) {
		// babyId comes from the "baby_id" preference at construction time, not from either input.
		this.babyId = PrefsUtils.getInt(context, "baby_id");
		this.isUpload = false;
		this.humidity = bData.humidity;
		this.temperature = bData.temperature;
		this.capacity = bData.capacity;
		this.electricity = bData.electricity;
		this.time = bData.time;
		this.isOutLineData = bData.isOutLineData;
		this.origData = bData.origData;
		this.macAddress = bData.macAddress;

		this.voc = bData.getVoc();
		// capacityF is scaled by 100 and truncated toward zero into eco2: 1.237 gives 123.7,
		// stored as 123.
		this.eco2 = (int)(bData.capacityF*100.0);
		this.baseLine = bData.baseLine;
		this.rawData = bData.rawData;
		
		this.airPermeability = 0;
		
		this.isNotNormal = aData.isNotNormal;
		this.urineCapacity = aData.urineCapacity;
		this.status = aData.status;
		// status must be assigned before this call, because setIsUrine derives isShit from the
		// current status; swapping the two lines would base isShit on a still-null status.
		this.setIsUrine(aData.isUrine());
		this.bacteria = aData.bacteria;
		this.lastCap = aData.lastCap;
		this.lastTemp = aData.lastTemp;
		this.tempRS = aData.tempRS;
		this.humidityMeanThreshold = aData.humidityMeanThreshold;
	}

	/**
	 * Builds an otherwise empty record carrying only a status; every measurement stays 0 and every
	 * string null.
	 */
	public DataEntity(ActivityStatus status) {
		super();
		this.status = status;
	}

	public int getBabyId() {
		return babyId;
	}

	/**
	 * Rebuilds a device reading from the stored raw fields only; the analysis fields such as
	 * status, urineCapacity, bacteria and lastCap are not carried over.
	 */
	public BlueDataEntity getBlueData() {
		BlueDataEntity bData = new BlueDataEntity();
		
		bData.humidity = this.humidity;
		bData.temperature = this.temperature;
		bData.capacity = this.capacity;
		bData.electricity = this.electricity;
		bData.time = this.time;
		bData.isOutLineData = this.isOutLineData;
		bData.origData = this.origData;
		bData.macAddress = this.macAddress;
		bData.voc = this.voc;
		bData.eco2 = this.eco2;
		bData.baseLine = this.baseLine;
		bData.rawData = this.rawData;
		
		return bData;
	}

	public double getBacteria() {
		return bacteria;
	}

	public int getVoc() {
		return voc;
	}

	public double getAirPermeability() {
		return airPermeability;
	}

	public double getCapacity() {
		return capacity;
	}


	public int getEco2() {
		return eco2;
	}

	public int getElectricity() {
		return electricity;
	}

	public String getFlagInfo() {
		return flagInfo;
	}

	public double getHumidity() {
		return humidity;
	}

	public int getId() {
		return id;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public int getBaseLine() {
		return baseLine;
	}

	public String getOrigData() {
		return origData;
	}

	public int getRawData() {
		return rawData;
	}

	public ActivityStatus getStatus() {
		return status;
	}

	public double getTemperature() {
		return temperature;
	}

	public long getTime() {
		return time;
	}

	public double getUrineCapacity() {
		return urineCapacity;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isNotNormal() {
		return isNotNormal;
	}

	public boolean isOutLineData() {
		return isOutLineData;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public boolean isUrine() {
		return isUrine;
	}

	public void setAirPermeability(double airPermeability) {
		this.airPermeability = airPermeability;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}

	public void setBacteria(double bacteria) {
		this.bacteria = bacteria;
	}

	public void setBaseLine(int baseLine) {
		this.baseLine = baseLine;
	}

	public void setCapacity(double capacity) {
		this.capacity = capacity;
	}

	public void setEco2(int eco2) {
		this.eco2 = eco2;
	}

	public void setElectricity(int electricity) {
		this.electricity = electricity;
	}

	public void setFlagInfo(String flagInfo) {
		this.flagInfo = flagInfo;
	}

	public void setHumidity(double humidity) {
		this.humidity = humidity;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsNotNormal(boolean isNotNormal) {
		this.isNotNormal = isNotNormal;
	}

	public void setIsOutLineData(boolean isOutLineData) {
		this.isOutLineData = isOutLineData;
	}

	public void setIsUpload(boolean upload) {
		this.isUpload = upload;
	}

	/**
	 * Stores the urine flag as given, but sets isShit from status: status SHIT gives isShit true
	 * whatever isUrine is. Call setStatus first when changing both.
	 */
	public void setIsUrine(boolean isUrine) {
		this.isUrine = isUrine;
		if (status == ActivityStatus.SHIT) {
			this.isShit = true;
		} else {
			this.isShit = false;
		}
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setOrigData(String origData) {
		this.origData = origData;
	}

	public void setRawData(int rawData) {
		this.rawData = rawData;
	}

	public void setStatus(ActivityStatus status) {
		this.status = status;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUrineCapacity(double urineCapacity) {
		this.urineCapacity = urineCapacity;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setVoc(int voc) {
		this.voc = voc;
	}

	public double getLastCap() {
		return lastCap;
	}

	public void setLastCap(double lastCap) {
		this.lastCap = lastCap;
	}

	public double getLastTemp() {
		return lastTemp;
	}

	public void setLastTemp(double lastTemp) {
		this.lastTemp = lastTemp;
	}

	public double getTempRS() {
		return tempRS;
	}

	public void setTempRS(double tempRS) {
		this.tempRS = tempRS;
	}

	public double getHumidityMeanThreshold() {
		return humidityMeanThreshold;
	}

	public void setHumidityMeanThreshold(double humidityMeanThreshold) {
		this.humidityMeanThreshold = humidityMeanThreshold;
	}

	@Override
	public String toString() {
		// Full dump for logs. stink is always printed as 0, and userId, lastCap, lastTemp, tempRS
		// and humidityMeanThreshold are left out.
		return "DataEntity{" +
				"airPermeability=" + airPermeability +
				", id=" + id +
				", origData='" + origData + '\'' +
				", electricity=" + electricity +
				", humidity=" + humidity +
				", temperature=" + temperature +
				", capacity=" + capacity +
				", time=" + time +
				", isOutLineData=" + isOutLineData +
				", isNotNormal=" + isNotNormal +
				", urineCapacity=" + urineCapacity +
				", status=" + status +
				", isUrine=" + isUrine +
				", bacteria=" + bacteria +
				", babyId=" + babyId +
				", isUpload=" + isUpload +
				", macAddress=" + macAddress +
				", voc=" + voc +
				", eco2=" + eco2 +
				", baseLine=" + baseLine +
				", rawData=" + rawData +
				", stink=" + 0 +
				'}';
	}

	/**
	 * Short form for error reports. Humidity and temperature are cast to int, which truncates
	 * (36.8 becomes 36), while capacity stays a double. inline is the negation of isOutLineData,
	 * so a live reading prints inline=true.
	 */
	public String toErrorString() {
		return "{" + origData + ",H=" + (int) humidity + ",T=" + (int) temperature + ",C=" + capacity + ",VOC=" + voc + ",time=" + DateUtils.formatTime(time) + ",inline=" + (!isOutLineData) + "}";
	}

	public String toStringDB() {
		// Joins 23 values with '#' in a fixed order, so any reader of this string depends on their
		// positions. The 13th and 14th values are recomputed from status (SHIT, then URINE_LESS or
		// URINE_MORE) rather than read from isShit or isUrine. A null origData or status prints as
		// the text null.
		String str = id 
				+ "#" + origData 
				+ "#" + electricity 
				+ "#" + humidity
				+ "#" + temperature 
				+ "#" + capacity 
				+ "#" + time 
				+ "#" + isOutLineData 
				+ "#" + isNotNormal
				+ "#" + airPermeability
				+ "#" + urineCapacity
				+ "#" + status
				+ "#" + (status == ActivityStatus.SHIT)
				+ "#" + (status == ActivityStatus.URINE_LESS || status == ActivityStatus.URINE_MORE)
				+ "#" + rawData 
				+ "#" + userId
				+ "#" + voc
				+ "#" + eco2
				+ "#" + baseLine
				+ "#" + lastTemp
				+ "#" + lastCap
				+ "#" + tempRS
				+ "#" + humidityMeanThreshold
				;
		return str;
	}
}
