package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.ParseField;

import java.util.List;

/**
 * 同群组家人列表
 */
public class UserInfoListEntity {
    /**
     * Each element of the "entities" array is parsed as a UserInfoEntity.
     */
    @ParseField(key = "entities", type = UserInfoEntity.class, isList = true)
    private List<UserInfoEntity> userList;

    public List<UserInfoEntity> getUserList() {
        return userList;
    }
}
