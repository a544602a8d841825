// Stand-in for the BLE library's GATT status texts (connect, obfuscated "f").
package com.blakequ.bluetooth_manager_lib.connect;

public class f {

    /**
     * Text of a GATT status code, as given to BluetoothGattCallback.onConnectionStateChange.
     */
    public static String a(int status) {
        switch (status) {
            case 0x00: return "GATT_SUCCESS";
            case 0x01: return "GATT_INVALID_HANDLE";
            case 0x02: return "GATT_READ_NOT_PERMITTED";
            case 0x03: return "GATT_WRITE_NOT_PERMITTED";
            case 0x05: return "GATT_INSUFFICIENT_AUTHENTICATION";
            case 0x06: return "GATT_REQUEST_NOT_SUPPORTED";
            case 0x07: return "GATT_INVALID_OFFSET";
            case 0x08: return "GATT_CONN_TIMEOUT";
            case 0x0d: return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case 0x0f: return "GATT_INSUFFICIENT_ENCRYPTION";
            case 0x13: return "GATT_CONN_TERMINATE_PEER_USER";
            case 0x16: return "GATT_CONN_TERMINATE_LOCAL_HOST";
            case 0x22: return "GATT_CONN_LMP_TIMEOUT";
            case 0x3e: return "GATT_CONN_FAIL_ESTABLISH";
            case 0x85: return "GATT_ERROR";
            case 0x8f: return "GATT_CONNECTION_CONGESTED";
            case 0x101: return "GATT_FAILURE";
            default: return "UNKNOWN (" + status + ")";
        }
    }
}
