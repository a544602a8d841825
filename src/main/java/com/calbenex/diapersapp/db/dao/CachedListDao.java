package com.calbenex.diapersapp.db.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * A table used as a cache of a server list (the store's goods and adverts): read whole, cleared, added to.
 */
public class CachedListDao<T> {

	private final Dao<T, Integer> dao;

	CachedListDao(Dao<T, Integer> dao) {
		this.dao = dao;
	}

	/**
	 * Rows in the order they were stored.
	 */
	public List<T> getAll() {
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

	public void insert(List<T> list) {
		try {
			dao.create(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
