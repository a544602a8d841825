package com.calbenex.lib.json;

import com.calbenex.lib.util.CommException;

import org.json.JSONObject;

/**
 * Description: JSON校验接口
 */
public interface JsonChecker {

    /**
     * 校验JSON数据是否有效
     */
    boolean check(JSONObject json) throws CommException;
}
