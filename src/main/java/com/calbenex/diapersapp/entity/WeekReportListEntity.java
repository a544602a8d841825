/*
 * Holds one page of weekly health reports: the report list from the key "entities", a status, and
 * paging data from the key "page". isResultOk checks the status against the app's success code
 * before the list is used.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.lib.annotation.ParseField;

import java.util.List;

/**
 * 健康报告列表
 */
public class WeekReportListEntity {
    /**
     * isList marks this key as holding many WeekReportEntity items. The field has no initializer,
     * so getReportList returns null until the list is parsed or set.
     */
    @ParseField(key = "entities", type = WeekReportEntity.class, isList = true)
    private List<WeekReportEntity> reportList;
    @ParseField(key = "status")
    private int status;
    /**
     * The page field is public, so it can be changed without going through setPage.
     */
    @ParseField(key = "page", type = PageEntity.class)
    public PageEntity page;

    public PageEntity getPage() {
        return page;
    }


    public List<WeekReportEntity> getReportList() {
        return reportList;
    }

    public int getStatus() {
        return status;
    }

    /**
     * True only when status equals AppConfig.successStatus exactly.
     */
    public boolean isResultOk() {
        return status - AppConfig.successStatus == 0 ? true : false;
    }

    public void setPage(PageEntity page) {
        this.page = page;
    }

    public void setReportList(List<WeekReportEntity> reportList) {
        this.reportList = reportList;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
