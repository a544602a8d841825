// Stand-in for the BLE library's connection state listener (connect, obfuscated "e").
package com.blakequ.bluetooth_manager_lib.connect;

public interface e {

    /**
     * The connection state of the device with this address has changed.
     */
    void a(String address, ConnectState state);
}
