// Stand-in for the BLE library's manager entry point (com.blakequ.bluetooth_manager_lib, obfuscated "a"):
// keeps the options and hands out the one connect manager of the app.
package com.blakequ.bluetooth_manager_lib;

import android.content.Context;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;

public class a {

    private static b options;
    private static com.blakequ.bluetooth_manager_lib.connect.b connectManager;
    private static Context managerContext;

    /**
     * Sets the library options (built with {@link b.a}).
     */
    public static void a(b bleOptions) {
        options = bleOptions;
    }

    /**
     * The connect manager, one per application (a new application, as in a new process, gets a new one).
     */
    public static synchronized com.blakequ.bluetooth_manager_lib.connect.b a(Context context) {
        Context app = context.getApplicationContext();
        if (connectManager == null || managerContext != app) {
            connectManager = new com.blakequ.bluetooth_manager_lib.connect.b(app);
            managerContext = app;
        }
        return connectManager;
    }

    /**
     * True when the connect manager holds a connected device.
     */
    public static boolean b(Context context) {
        return a(context).j() == ConnectState.CONNECTED;
    }
}
