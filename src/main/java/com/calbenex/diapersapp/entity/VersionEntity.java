package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.ParseField;
import com.calbenex.lib.annotation.ParseRoot;

/**
 * 最新的应用版本
 */
@ParseRoot(key = "entity")
public class VersionEntity {
    /**
     * Compared with the installed versionCode; only a higher one is offered as an update.
     */
    @ParseField(key = "versionCode")
    private int versionCode;
    @ParseField(key = "versionName")
    private String versionName;
    @ParseField(key = "descript")
    private String descript;	//更新说明
    @ParseField(key = "url")
    private String url;	//安装包下载地址

    public String getDescript() {
        return descript;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
