/*
 * Carries a data version reported by the server for one baby from a given start time. Each field
 * is filled from the parsed key of the same name through ParseField, and toString prints all
 * three.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.ParseField;

/**
 * 版本情况
 */
public class DataVersion {
	@ParseField(key = "babyId")
	public int babyId;	//查询的宝宝ID

	@ParseField(key = "createdTime")
	public long createdTime;	//查询的起点时间

	@ParseField(key = "dataVersion")
	public int dataVersion;	//服务器与用户选择时间段的数据版本

	public int getBabyId() {
		return babyId;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public int getDataVersion() {
		return dataVersion;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	@Override
	public String toString() {
		return "DataVersion{" +
				"babyId=" + babyId +
				", createdTime=" + createdTime +
				", dataVersion=" + dataVersion +
				'}';
	}

}
