/*
 * Carries an enabled flag and an integer code; the empty constructor leaves false and 0.
 */
package com.calbenex.diapersapp.event;

public class StatusEvent {
    public StatusEvent(){}
    public StatusEvent(boolean enabled, int code){
        this.enabled=enabled;
        this.code=code;
    }
    public int code;
    public boolean enabled;

}
