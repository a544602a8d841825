package com.calbenex.diapersapp.common;

public class Security {
    static {
        // Runs once at class load; getSecret needs this library loaded first. Without the library
        // the class still loads and getSecret throws UnsatisfiedLinkError (see AppConfig.getSecret).
        try {
            System.loadLibrary("security");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
    public static native String getSecret();
}
