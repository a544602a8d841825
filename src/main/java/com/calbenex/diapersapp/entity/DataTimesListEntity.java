/*
 * Holds one parsed page of time-span results: the spans from the "entities" key as DataTimesEntity
 * objects, the paging info under "page", and the response status, which isResultOk compares with
 * AppConfig.successStatus.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.lib.annotation.ParseField;

import java.util.List;

/**
 * 时间组数据列表
 */
public class DataTimesListEntity {
	
	public int babyId;
    
    @ParseField(key = "entities", type=DataTimesEntity.class, isList = true)
	public List<DataTimesEntity> times;

    @ParseField(key = "page", type=PageEntity.class)
    public PageEntity page;
    
    @ParseField(key = "status")
    private int status;

	public int getBabyId() {
		return babyId;
	}


	public PageEntity getPage() {
		return page;
	}


	public int getStatus() {
		return status;
	}

	public List<DataTimesEntity> getTimes() {
		return times;
	}
	
	/**
	 * True only when status equals AppConfig.successStatus exactly.
	 */
	public boolean isResultOk() {
		return (status - AppConfig.successStatus)==0;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}


	public void setPage(PageEntity page) {
		this.page = page;
	}


	public void setStatus(int status) {
		this.status = status;
	}

	public void setTimes(List<DataTimesEntity> times) {
		this.times = times;
	}

	@Override
	public String toString() {
		// times must be non-null here, because toString calls times.size(); it prints only the
		// count, not the entries.
		return "DataTimesListEntity{" +
				"babyId=" + babyId +
				", times=" + times.size() +
				", page=" + page +
				", status=" + status +
				'}';
	}
    
}
