/*
 * Holds one reply carrying a message, an integer status, a session id and a baby record; each
 * field is only set and read through plain accessors, with no checks or conversion.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.ParseField;

public class BabyModifyEntity {

    private String msg;
    /**
     * Tagged with the key "entity" instead of the field's own name, so the baby data is looked for
     * under that key.
     */
    @ParseField(key = "entity")
    private BabyEntity baby;
    private String sessionId;
    private int status;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setBaby(BabyEntity baby) {
        this.baby = baby;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public BabyEntity getBaby() {
        return baby;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }
    @Override
    public String toString() {
        return "LoginEntity{" +
                "msg='" + msg + '\'' +
                ", baby=" + baby +
                ", sessionId='" + sessionId + '\'' +
                ", status=" + status +
                '}';
    }
}
