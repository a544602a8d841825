/*
 * Common insert and lookup contract, keyed by an int id, that the DAOs here implement.
 */
package com.calbenex.diapersapp.db.dao2;

import java.util.List;

public interface BaseDao<T> {
    boolean insert(T data);

    boolean insertAll(List<T> data);

    T getById(int id);

    List<T> getAll();
}
