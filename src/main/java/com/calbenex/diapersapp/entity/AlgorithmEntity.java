/*
 * Holds the algorithm library's version and download path, filled by the annotation parser under
 * the root key "entity".
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.ParseRoot;
import com.calbenex.lib.annotation.ParseField;

/**
 * 算法库信息
 */

@ParseRoot(key = "entity")
public class AlgorithmEntity {
    /**
     * Filled from the JSON key "txVersion", not "version".
     */
    @ParseField(key = "txVersion")
    private int version;
    @ParseField(key = "path")
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "AlgorithmEntity{" +
                "version=" + version +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }

}
