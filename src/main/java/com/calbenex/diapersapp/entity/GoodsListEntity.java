/*
 * Holds one named group of products parsed from a response. ParseRoot marks the "entities" value
 * as an array of such groups, and each group's products are parsed from its "hddMallProducts" list
 * into GoodsEntity objects.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.ParseField;
import com.calbenex.lib.annotation.ParseRoot;

import java.util.List;

/**
 * 商品列表
 */
@ParseRoot(key = "entities", isArray = true)
public class GoodsListEntity {
	@ParseField(key = "hddMallProducts", type=GoodsEntity.class, isList = true)
	public List<GoodsEntity> goodList;
	
	/**
	 * No ParseField annotation, so it is read from the key "name".
	 */
	public String name;

	public List<GoodsEntity> getGoodList() {
		return goodList;
	}

	public String getName() {
		return name;
	}


	public void setGoodList(List<GoodsEntity> goodList) {
		this.goodList = goodList;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// The product list is printed through List.toString, which gives one GoodsEntity toString
		// per item.
		final StringBuilder sb = new StringBuilder("GoodsListEntity{");
		sb.append("goodList=").append(goodList);
		sb.append(", name='").append(name).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
