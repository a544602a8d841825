// Stand-in for the BLE library's connect.ConnectState: the connection state of a device.
package com.blakequ.bluetooth_manager_lib.connect;

public enum ConnectState {
    NORMAL, CONNECTING, CONNECTED
}
