// Stand-in for the BLE library's scan-over listener (scan, obfuscated "d").
package com.blakequ.bluetooth_manager_lib.scan;

public interface d {

    /**
     * The timed scan has ended.
     */
    void a();
}
