/*
 * Abstract DAO for PersonConfigEntity rows with an int version, a current-row selector
 * (setCurrent) and a baby scope; insertAll reports false and getAll returns null here.
 */
package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.PersonConfigEntity;

import java.util.List;

/**
 * 个人配置表数据库接口
 */

public abstract class PersonConfigDao implements BaseDao<PersonConfigEntity> {

    @Override
    public boolean insertAll(List<PersonConfigEntity> entity) {
        return false;
    }

    @Override
    public List<PersonConfigEntity> getAll() {
        return null;
    }

    @Override
    public PersonConfigEntity getById(int id){
        // Delegates to findById, whose base version returns null unless a subclass overrides it.
        return findById(id);
    }

    public abstract boolean exists(int id);


    public abstract int getVersion();

    public abstract void setCurrent(int id);

    public abstract void setBabyId(int babyId);

    public PersonConfigEntity findById(int id){return null;}

    public abstract void setVersion(int version);


}
