package com.calbenex.diapersapp.testing;

import com.calbenex.lib.BaseApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric ends every test by calling Application.onTerminate(), which a device never calls. The app's
 * onTerminate ends the process with System.exit(0), which would end the test JVM: in tests it only ends the
 * test's services (Host.endServices), as the end of the process would.
 */
@Implements(BaseApplication.class)
public class ShadowBaseApplication extends ShadowApplication {

    @Implementation
    protected void onTerminate() {
        Host.endServices();
    }
}
