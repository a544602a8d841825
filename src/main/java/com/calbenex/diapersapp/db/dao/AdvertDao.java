package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.calbenex.diapersapp.entity.AdvertEntity;

/**
 * Cached mall adverts. The store screens replace the whole list with each reply.
 */
public class AdvertDao extends CachedListDao<AdvertEntity> {
	private static AdvertDao instance = null;

	private AdvertDao(Dao<AdvertEntity, Integer> dao) {
		super(dao);
	}

	/**
	 * The Dao argument is used only on the first call.
	 */
	public static AdvertDao getInstance(Dao<AdvertEntity, Integer> dao) {
		if (instance == null) {
			instance = new AdvertDao(dao);
		}
		return instance;
	}
}
