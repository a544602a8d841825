/*
 * Exercises the device tab and its sensor flow with OnlyBabyDevice sensors. setUp stores user id 7
 * and baby 70. Each test creates devices with given addresses and second arguments, then taps the
 * connect button, rebinds through BindDeviceActivity or starts the Bluetooth service, and advances
 * the main looper so scanning and connecting can run. The assertions check which device was bound
 * and subscribed, which preferences were stored, how readings are stored for baby 70 and shown on
 * the home page, and the alarm and Bluetooth-off screens.
 */
package com.calbenex.diapersapp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.setting.BindDeviceActivity;
import com.calbenex.diapersapp.algorithm.BluetoothScanner;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.DataEntity;
import com.calbenex.diapersapp.service.BlueToothService;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.SignedIn;
import com.calbenex.diapersapp.testing.StandIns;
import com.calbenex.lib.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.device.OnlyBabyDevice;

/** The device tab (BleStateFragment: BleInitFragment, then HomeFragment) with the stand-in sensor. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    /**
     * The application under test, read once for each test instance.
     */
    private final MainApplication app = (MainApplication) Host.app();
    /**
     * Set by openDeviceTab or by SignedIn.newUser; text() reads its views from here.
     */
    private AppCompatActivity activity;

    @Before
    public void babyOfTheUser() throws Exception {
        StandIns.startServer();
        Host.grantPermissions();
        PrefsUtils.putInt(app, "id", 7);
        // A saved reading is later expected to carry this baby id, 70.
        PrefsUtils.putInt(app, "baby_id", 70);
        BabyEntity baby = new BabyEntity();
        baby.setId(70);
        baby.setName("Mia");
        // Inserted into the local store so the app can find baby 70 by the stored id.
        app.getBabyDao().insert(baby);
    }

    private void openDeviceTab() {
        // A bare activity that hosts only the tab's fragment, with no main screen around it.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BleStateFragment.newInstance()).commitNow();
        Host.runServices();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the connect button (on the tab in a plain activity, or as logged in) and lets the scan run and the sensor answer. */
    private OnlyBabyDevice connectThroughTheButton(boolean logIn) throws Exception {
        // Bluetooth is switched on before the devices are created.
        OnlyBabyDevice.bluetooth(true);
        new OnlyBabyDevice("C4:BE:84:00:00:02", -80);
        // Of the two devices, this one is built with -50 rather than -80; it is the one returned
        // and the one expected to be bound.
        final OnlyBabyDevice near = new OnlyBabyDevice("C4:BE:84:00:00:01", -50);
        if (logIn) {
            activity = SignedIn.newUser();
            Host.runServices();
        } else {
            openDeviceTab();
        }
        activity.findViewById(R.id.main_ble_bt_button).performClick();
        // Advances the main looper by 11 seconds of looper time so the scan can finish and
        // connecting can begin.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        Host.await("the sensor subscribed", 5000, near::isSubscribed);
        return near;
    }

    @Test
    public void afterLoginTheConnectButtonBindsTheStrongestSensorPairsAndItsReadingShowsOnTheHomePage() throws Exception {
        OnlyBabyDevice device = connectThroughTheButton(true);

        assertEquals(device.address, PrefsUtils.getString(app, "mac_address"));
        assertTrue(device.isPaired());
        // The connection sets the device's clock; a reading within one minute of now passes.
        assertTrue(Math.abs(device.clock() - System.currentTimeMillis()) < 60_000);
        // version (aa21) and pairing ids (aa24) read
        assertEquals(2, PrefsUtils.getInt(app, "sensor_type", 0));
        assertEquals("21", PrefsUtils.getString(app, "company_id"));
        // After pairing, the info line shows the syncing text.
        assertEquals(app.getString(R.string.main_ble_sync), text(R.id.main_ble_tv_info));

        // Sends temperature 36.5 and humidity 55, with the other two values 0 and 12.
        device.send(36.5, 55, 0, 12);
        Host.await("home page", 5000, () -> text(R.id.home_tv_temperature).equals(AppConfig.formatTemperature(app, 36.5)));
        // A humidity of 55 shows as the humidity_2 label, not as a number.
        assertEquals(app.getString(R.string.humidity_2), text(R.id.home_tv_humidity));
        device.send(36.1, 55, 0, 12);
        // With the default temperature type, 36.1 appears exactly as 36.1℃.
        Host.await("36.1 shown as it is", 5000, () -> text(R.id.home_tv_temperature).equals("36.1℃"));
    }

    @Test
    public void readingIsDecodedStoredForTheBabyAndShownOnTheHomePage() throws Exception {
        // Temperature type 1 makes the home page show the reading ending in ℉.
        AppConfig.setTemperatureType(app, 1);
        OnlyBabyDevice device = connectThroughTheButton(false);

        assertNotNull(device.send(36.5, 55, 0, 12));
        Host.await("home page", 5000, () -> text(R.id.home_tv_temperature).endsWith("℉"));

        List<DataEntity> rows = app.getDiaperRecordDao().findNewestMeasured(10);
        // Exactly one reading is stored for the single send.
        assertEquals(1, rows.size());
        // sensor type 2: -40 + 165 * raw / 65536 and 100 * raw / 65536, to the sensor's 10-bit steps
        assertEquals(36.5, rows.get(0).getTemperature(), 0.1);
        assertEquals(55, rows.get(0).getHumidity(), 0.1);
        // The baby id comes from the baby_id stored in setUp.
        assertEquals(70, rows.get(0).getBabyId());
        assertEquals(AppConfig.formatTemperature(app, 36.5), text(R.id.home_tv_temperature));
        assertEquals(app.getString(R.string.humidity_2), text(R.id.home_tv_humidity));
    }

    @Test
    public void aRebindConnectsThePickedSensorAndDropsTheOldOne() throws Exception {
        // Location is switched on for the bind screen's scan, as in BindDeviceTest.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Created before connecting but with the lowest value, -90, so the connect button binds
        // another device and this one has to be chosen by hand.
        OnlyBabyDevice picked = new OnlyBabyDevice("C4:BE:84:00:00:03", -90);
        OnlyBabyDevice old = connectThroughTheButton(true);

        ActivityController<BindDeviceActivity> bind = Robolectric.buildActivity(BindDeviceActivity.class).setup();
        shadowOf(bind.get()).clickMenuItem(R.id.menu_scan);
        ShadowLooper.idleMainLooper();
        ListView list = bind.get().findViewById(R.id.common_listview);
        // Rows are matched by address rather than by position.
        for (int row = 0; row < list.getChildCount(); row++) {
            TextView name = list.getChildAt(row).findViewById(R.id.sidebar_tv_device_name);
            if (name.getText().toString().equals(picked.address)) {
                list.getChildAt(row).findViewById(R.id.sidebar_tv_state).performClick();
            }
        }
        // The pick is checked only after the bind screen is paused: the picked device must
        // subscribe and the old one must be disconnected.
        bind.pause();
        Host.await("the picked sensor subscribed", 5000, picked::isSubscribed);
        assertFalse(old.isConnected());
    }

    @Test
    public void withNoSavedAddressTheServiceStartBindsTheStrongestSensorInRange() throws Exception {
        ReflectionHelpers.setStaticField(BluetoothScanner.class, "instance", null); // one per process: this test's app
        OnlyBabyDevice.bluetooth(true);
        new OnlyBabyDevice("C4:BE:84:00:00:02", -80);
        OnlyBabyDevice near = new OnlyBabyDevice("C4:BE:84:00:00:01", -50);
        // No address is saved in this test, so the service has to pick a device on its own when it
        // starts.
        BlueToothService.startService(app, "com.calbenex.blutooth.le.ACTION_BLE_STATE");
        Host.runServices();
        // 15 seconds of looper time let the scan and the bind complete.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(near.address, PrefsUtils.getString(app, "mac_address"));
    }

    @Test
    public void theAlarmScreenShowsTheTextOfAnAlertStatus() {
        // currentStatus is static, so the finally block resets it to keep this status out of later
        // tests.
        AppConfig.currentStatus = ActivityStatus.URINE_LESS;
        try {
            ScreenLightActivity alarm = Robolectric.buildActivity(ScreenLightActivity.class).setup().get();
            // URINE_LESS must show the first entry of baby_str_5 as the alarm screen's title.
            assertEquals(app.getResources().getStringArray(R.array.baby_str_5)[0],
                    ((TextView) alarm.findViewById(R.id.home_tv_title)).getText().toString());
        } finally {
            AppConfig.currentStatus = ActivityStatus.BLUETOOTH_OFF;
        }
    }

    @Test
    public void withBluetoothOffTheButtonSaysSoAndAsksToSwitchItOn() throws Exception {
        OnlyBabyDevice.bluetooth(false);
        openDeviceTab();
        activity.findViewById(R.id.main_ble_bt_button).performClick();

        assertEquals(app.getString(R.string.main_ble_close), text(R.id.main_ble_tv_info));
        // The request to switch Bluetooth on is started for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
