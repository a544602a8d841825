// Stand-in for the BLE library's byte helpers (util, obfuscated "b").
package com.blakequ.bluetooth_manager_lib.util;

public class b {

    /**
     * The bytes as upper-case hex ("" for null).
     */
    public static String a(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        if (bytes != null) {
            for (byte value : bytes) {
                hex.append(String.format("%02X", value & 0xff));
            }
        }
        return hex.toString();
    }
}
