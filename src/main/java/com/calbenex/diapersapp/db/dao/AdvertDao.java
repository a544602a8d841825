package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.calbenex.diapersapp.entity.AdvertEntity;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Cached mall adverts. The store screens replace the whole list with each reply.
 */
public class AdvertDao {
	private static AdvertDao instance = null;

	private Dao<AdvertEntity, Integer> dao = null;

	private AdvertDao(Dao<AdvertEntity, Integer> dao) {
		this.dao = dao;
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

	/**
	 * Rows in the order they were stored.
	 */
	public List<AdvertEntity> getAll() {
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Collections.emptyList();
	}

	public void clear() {
		try {
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insert(List<AdvertEntity> list) {
		try {
			dao.create(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
