package com.calbenex.diapersapp.common;

public class Security {
    static {
        // Runs once at class load; getSecret needs this library loaded first.
        System.loadLibrary("security");
    }
    public static native String getSecret();
}
