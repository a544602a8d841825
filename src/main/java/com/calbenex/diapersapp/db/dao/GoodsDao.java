package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.calbenex.diapersapp.entity.GoodsEntity;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Cached mall goods. The store screens clear it for page one and add each loaded page.
 */
public class GoodsDao {
	private static GoodsDao instance = null;

	private Dao<GoodsEntity, Integer> dao = null;

	private GoodsDao(Dao<GoodsEntity, Integer> dao) {
		this.dao = dao;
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

	/**
	 * Rows in the order they were stored.
	 */
	public List<GoodsEntity> getAll() {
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

	public void insert(List<GoodsEntity> list) {
		try {
			dao.create(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
