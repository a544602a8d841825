/*
 * Holds a reply that carries a status and a DataVersion object parsed from the payload key
 * "entity". isResultOk reads the status to decide whether the version data came from a successful
 * call.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.lib.annotation.ParseField;

/**
 *
 *  图解版本
 *
 */

public class TimesVersionEntity {

    // 状态
    @ParseField(key="status")
    private int status;

    /**
     * The field is public, so callers can assign it directly and skip setVersion; both paths
     * change the same field.
     */
    @ParseField(key="entity",type= DataVersion.class)
    public DataVersion version;

    public int getStatus() {
        return status;
    }

    public DataVersion getVersion() {
        return version;
    }

    /**
     * True only when status equals AppConfig.successStatus exactly.
     */
    public boolean isResultOk() {
        return status - AppConfig.successStatus == 0 ? true : false;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(DataVersion version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "TimesVersionEntity{" +
                "status=" + status +
                ", version=" + version +
                '}';
    }
}
