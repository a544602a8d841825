package com.calbenex.diapersapp.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbenex.lib.annotation.ParseField;

/**
 * 商品, one element of a GoodsListEntity's "hddMallProducts"; cached in table "goods".
 */
@DatabaseTable(tableName = "goods")
public class GoodsEntity {
    @DatabaseField
    @ParseField(key = "name")
    private String name;
    @DatabaseField
    @ParseField(key = "pic")
    private String pic;	//商品图片地址
    @DatabaseField
    @ParseField(key = "price")
    private String price;
    /**
     * "新" marks a new product.
     */
    @DatabaseField
    @ParseField(key = "symbol")
    private String symbol;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getPrice() {
        return price;
    }

    public String getSymbol() {
        return symbol;
    }
}
