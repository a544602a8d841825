/*
 * Abstract DAO for UserInfoEntity rows, scoped by setUserId and exposing getCurrentUser; bulk
 * insert reports false and getAll returns null here.
 */
package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.UserInfoEntity;

import java.util.List;

/**
 * 用户信息表数据库接口
 */

public abstract class UserInfoDao implements BaseDao<UserInfoEntity> {

    @Override
    public boolean insertAll(List<UserInfoEntity> entity) {
        return false;
    }

    @Override
    public List<UserInfoEntity> getAll() {
        return null;
    }

    public abstract UserInfoEntity getCurrentUser();

    public abstract void setUserId(int userId);
}
