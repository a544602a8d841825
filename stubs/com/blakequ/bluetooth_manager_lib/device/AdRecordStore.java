// Stand-in for the BLE library's advertisement record store (reached through BluetoothLeDevice.a()):
// a() is the local name the device advertises.
package com.blakequ.bluetooth_manager_lib.device;

import java.nio.charset.Charset;

public class AdRecordStore {

    private static final int TYPE_SHORT_LOCAL_NAME = 0x08;
    private static final int TYPE_COMPLETE_LOCAL_NAME = 0x09;

    private String localName = "";

    AdRecordStore(byte[] scanRecord) {
        // AD structures: length (type + data), type, data.
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            if (type == TYPE_COMPLETE_LOCAL_NAME
                    || (type == TYPE_SHORT_LOCAL_NAME && localName.isEmpty())) {
                localName = new String(scanRecord, i + 2, length - 1, Charset.forName("UTF-8"));
            }
            i += length + 1;
        }
    }

    /**
     * The advertised local name (complete, else shortened); empty when none is advertised.
     */
    public String a() {
        return localName;
    }
}
