/*
 * Abstract BabyEntity DAO whose insertAll reports false and getAll returns null, leaving insert
 * and getById to subclasses.
 */
package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.BabyEntity;

import java.util.List;

public abstract class BabyDao implements BaseDao<BabyEntity> {
    @Override
     public boolean insertAll(List<BabyEntity> entity) {
        return false;
    }

    @Override
     public List<BabyEntity> getAll() {
        return null;
    }
}
