package com.calbenex.diapersapp.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbenex.lib.annotation.ParseField;
import com.calbenex.lib.annotation.ParseRoot;

/**
 * 商城广告: the reply's "entities" array gives a list of these; cached in table "advert" (the
 * push popups use "adv").
 */
@DatabaseTable(tableName = "advert")
@ParseRoot(key = "entities", isArray = true)
public class AdvertEntity {
    @DatabaseField
    @ParseField(key = "pic")
    private String pic;	//广告图片地址
    @DatabaseField
    @ParseField(key = "url")
    private String url;	//点击打开的链接

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
