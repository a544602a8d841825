/*
 * Checks the bind screen on its own. With location on and two OnlyBabyDevice sensors, a scan must
 * list the one built with -40 first. Tapping a row shows its address at the top, and pausing the
 * screen leaves that address stored under mac_address.
 */
package com.calbenex.diapersapp.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.lib.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.device.OnlyBabyDevice;

@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {

    @Test
    public void scanListsTheSensorsStrongestFirstAndBindsTheOneTapped() throws Exception {
        Host.grantPermissions();
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        OnlyBabyDevice.bluetooth(true);
        OnlyBabyDevice far = new OnlyBabyDevice("C4:BE:84:00:00:03", -85);
        OnlyBabyDevice near = new OnlyBabyDevice("C4:BE:84:00:00:04", -40);
        ActivityController<BindDeviceActivity> controller = Robolectric.buildActivity(BindDeviceActivity.class).setup();
        BindDeviceActivity activity = controller.get();

        shadowOf(activity).clickMenuItem(R.id.menu_scan);
        // Runs queued main-thread work so the scan results reach the list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.common_listview);
        assertEquals(2, list.getChildCount());
        assertEquals(near.address, name(list, 0));
        assertEquals(far.address, name(list, 1));

        // Taps the second row, the device built with -85, to show that binding takes the tapped
        // device rather than the first one listed.
        list.getChildAt(1).findViewById(R.id.sidebar_tv_state).performClick();
        assertEquals(far.address, ((TextView) activity.findViewById(R.id.bind_tv_mac)).getText().toString());
        // The stored address is checked only after the screen is paused.
        controller.pause();
        assertEquals(far.address, PrefsUtils.getString(Host.app(), "mac_address"));
    }

    /**
     * Reads a row's device name column, which holds the device address.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.sidebar_tv_device_name)).getText().toString();
    }
}
