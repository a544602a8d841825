/*
 * Signals a refresh named by Type, optionally carrying a count and an arbitrary data payload whose
 * meaning depends on the type.
 */
package com.calbenex.diapersapp.event;

public class RefreshEvent {

    public static enum Type {
        SONG_SWITCH, REFRESH_STAT_DATA,REFRESH_STAT_DATA_RESUME, UPDATE_BABY_INFO, UPDATE_USER_INFO, UPDATE_URINE_TIME,
        UPDATE_SYNC, USER_SWITCH, LOGIN_NOTICE, UPDATE_NOTICE_TIME, AUTORUN_SETTING, LOGIN_THIRD, UPDATE_FAMILY, UPDATE_FAMILY_CHANGE, LOGIN_OUT,
        READ_SMS, GATT_ERROR, GATT_ERROR_NOTICE, SYNC_TIMES_DATA, BLE_DISCONNECTED, COMFORT_UPDATE, COMFORT_ADD, FRAGMENT_VISIABLE, HOME_TAB_SWITCH, REMOTE_SCREEN,
        ADD_MOMENT, HOME_TAB_INDEX, UPDATE_BIND_DEVICE, FIRST_BIND_DEVICE, CHECK_PERMISSION, APP_VERSION_ERROR

    }

    /**
     * Leaves type null, so a listener that switches on type would throw NullPointerException for
     * this event.
     */
    public RefreshEvent() {
        this.data = null;
        this.count=0;
    }

    public RefreshEvent(int count, Object data, Type type){
        this.count=count;
        this.data=data;
        this.type=type;
    }
    /**
     * Constructors that omit count or data keep the field defaults of 0 and null.
     */
    public RefreshEvent(Type type) {
        this.type = type;
    }

    public RefreshEvent(Type type,int count) {
        this.count=count;
        this.type = type;
    }

    public RefreshEvent(Type type, Object data) {
        this.data = data;
        this.type = type;
    }

    public Object data = null;
    public int count=0;
    public Type type;

}
