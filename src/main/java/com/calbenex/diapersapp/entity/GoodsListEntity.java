package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.JsonField;
import com.calbenex.lib.annotation.JsonRoot;

import java.util.List;

/**
 * 商品列表
 */
@JsonRoot(key = "entities", isArray = true)
public class GoodsListEntity {
	/**
	 * Each element of the "entities" root array fills this list from its "hddMallProducts" key.
	 */
	@JsonField(key = "hddMallProducts", type=GoodsEntity.class, isList = true)
	public List<GoodsEntity> goodList;
	
	/**
	 * No JsonField annotation, so it is set only through setName.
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
		final StringBuilder sb = new StringBuilder("GoodsListEntity{");
		sb.append("goodList=").append(goodList);
		sb.append(", name='").append(name).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
