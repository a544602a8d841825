package com.calbenex.diapersapp.entity;

import com.calbenex.lib.parser.ParseEntity;
import com.calbenex.lib.parser.ParseField;

/**
 * 算法库信息
 */

@ParseEntity(root = "entity")
public class AlgorithmEntity {
    /**
     * Parsed from the "entity" object: "txVersion" fills version and "path" fills downloadUrl.
     */
    @ParseField(name = "txVersion")
    private int version;
    @ParseField(name = "path")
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
