/*
 * Holds the reply to a login request: a message, a session id, a status code and the user record.
 * The class only stores values through getters and setters. The user field is bound by ParseField
 * to the payload key "entity".
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.ParseField;

/**
 * 登陆实体
 */
public class LoginEntity {

    private String msg;
    private String sessionId;
    private int status;
    /**
     * The ParseField key "entity" binds this field to that key, not to a key named after the
     * field.
     */
    @ParseField(key="entity")
    private UserInfoEntity user;
    public String getMsg() {
        return msg;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }


    public UserInfoEntity getUser() {
        return user;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser(UserInfoEntity user) {
        this.user = user;
    }

    /**
     * Lists the fields in the order msg, user, sessionId, status, which differs from the
     * declaration order.
     */
    @Override
    public String toString() {
        return "LoginEntity{" +
                "msg='" + msg + '\'' +
                ", user=" + user +
                ", sessionId='" + sessionId + '\'' +
                ", status=" + status +
                '}';
    }
}
