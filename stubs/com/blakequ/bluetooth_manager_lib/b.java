// Stand-in for the BLE library's options (com.blakequ.bluetooth_manager_lib, obfuscated "b") with its
// builder "b.a": a(boolean) sets debug mode, a() builds.
package com.blakequ.bluetooth_manager_lib;

public class b {

    private final boolean debug;

    private b(boolean debug) {
        this.debug = debug;
    }

    public static class a {
        private boolean debug;

        /**
         * Debug mode (log output of the library).
         */
        public a a(boolean debugMode) {
            this.debug = debugMode;
            return this;
        }

        public b a() {
            return new b(debug);
        }
    }
}
