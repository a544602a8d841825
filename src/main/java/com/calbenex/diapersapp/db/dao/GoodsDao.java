package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.calbenex.diapersapp.entity.GoodsEntity;

/**
 * Cached mall goods. The store screens clear it for page one and add each loaded page.
 */
public class GoodsDao extends CachedListDao<GoodsEntity> {
	private static GoodsDao instance = null;

	private GoodsDao(Dao<GoodsEntity, Integer> dao) {
		super(dao);
	}

	/**
	 * The Dao argument is used only on the first call.
	 */
	public static GoodsDao getInstance(Dao<GoodsEntity, Integer> dao) {
		if (instance == null) {
			instance = new GoodsDao(dao);
		}
		return instance;
	}
}
