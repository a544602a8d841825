/*
 * Builds a small JSON string carrying the app's version code and a fixed stype of 1.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.diapersapp.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AlgorEntity {

    /**
     * Captured from MainApplication.versionCode when the object is created.
     */
    private int appVersion = MainApplication.versionCode ;
    private int stype = 1 ;

    public String toJsonString(){
        JSONObject obj = null ;
        try {
            obj = new JSONObject();
            obj.put("oversion", this.appVersion) ;
            obj.put("stype", this.stype) ;
        } catch (JSONException e){
            obj = null ;
            e.printStackTrace();
        }
        // Returns null when building the object throws JSONException.
        return obj != null ? obj.toString() : null;
    }

}
