/*
 * Holds a generic server reply: a message from the key "msg" and a numeric status. The reply
 * counts as a success only when the status matches the app's configured success code.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.lib.annotation.ParseField;

/**
 * 通用返回实体
 *
 **/
public class SimpleResultEntity {

    @ParseField(key="msg")
    private String message;
    @ParseField(key="status")
    private int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * True only when status equals AppConfig.successStatus exactly. Every other value counts as
     * failure.
     */
    public boolean isResultOk(){
        return status- AppConfig.successStatus==0 ? true:false;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The text form includes the value of isResultOk as well as the raw status.
        return "SimpleResultEntity [message=" + message + ", isResultOk="
                + isResultOk() + ", status=" + status + "]";
    }


}
