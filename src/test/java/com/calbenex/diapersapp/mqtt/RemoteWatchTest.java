package com.calbenex.diapersapp.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.main.RemoteSyncFragment;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.message.RemoteSyncMsgEntity;
import com.calbenex.diapersapp.service.BlueToothService;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.StandIns;
import com.calbenex.lib.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import standin.device.OnlyBabyDevice;

/**
 * Remote watch between two phones on one broker. This app is the owner's phone (BlueToothService and its
 * RemoteSyncManager); the watcher's phone is the app again with its own settings (its user, the same baby) and its
 * own MQTT client, showing RemoteSyncFragment. Each test uses a new baby, so new topics and client ids.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteWatchTest {

    private final int baby = 1 + new Random().nextInt(1 << 29);
    private final int owner = baby * 2;
    private final int watcher = baby * 2 + 1;
    private Application app;
    private Context watcherPhone;

    @Before
    public void startHosts() throws Exception {
        StandIns.startServer();
        StandIns.startBroker();
        Host.grantPermissions();
        Host.runServices(); // MqttService, which the MQTT clients bind
        app = Host.app();
        watcherPhone = new Phone(app);
        WatcherActivity.phone = watcherPhone;
        PrefsUtils.put(watcherPhone, "id", watcher);
        PrefsUtils.put(watcherPhone, "baby_id", baby);
    }

    @Test
    public void heartbeatMakesTheOwnerPublishAndTheWatcherShowsIt() throws Exception {
        RemoteSyncFragment page = openRemotePage();
        // remote mode (AppConfig.isRemoteMode) is each phone's own: on the owner's phone it is off
        AppConfig.isRemoteMode = false;

        Host.endMqttClient(); // the owner's phone runs its own process and MQTT client
        PrefsUtils.put(app, "id", owner);
        PrefsUtils.put(app, "baby_id", baby);
        OnlyBabyDevice.bluetooth(true);
        OnlyBabyDevice sensor = new OnlyBabyDevice("C4:BE:84:00:00:01", -50);
        BlueToothService.startService(app, "com.calbenex.blutooth.le.ACTION_BLE_STATE");
        Host.runServices();
        Host.await("the owner's MQTT client", 10000, () -> MqttManager.getInstance(app).isConnected());
        // the owner's phone connects its bound sensor, as its device tab does, and the sensor measures
        PrefsUtils.put(app, "mac_address", sensor.address);
        BlueToothService.startServiceWithAddress(app, "com.calbenex.blutooth.le.ACTION_BLE_CONNECT", sensor.address);
        Host.await("the sensor subscribed", 5000, sensor::isSubscribed);
        assertNotNull(sensor.send(36.5, 55, 0, 12));

        // the watcher's next heartbeat is due within 30 s
        TextView temperature = page.getView().findViewById(R.id.home_tv_temperature);
        Host.await("the owner's reading on the watcher's page", 20000, () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return temperature.getText().toString().equals("36.5℃");
        });
    }

    @Test
    public void silenceShowsNotConnected() throws Exception {
        openRemotePage();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.lib_dialog_content);
        assertEquals(app.getString(R.string.home_remote_not_connect), content.getText().toString());
    }

    @Test
    public void aPhoneThatWritesDecimalCommasSendsItsReading() throws Exception {
        Locale own = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            String sent = new RemoteSyncMsgEntity(baby, 1, 12, 55, 36.54, "Mother").toSendString();
            assertEquals(36.5, new JSONObject(sent).getDouble("temperature"), 0);
        } finally {
            Locale.setDefault(own);
        }
    }

    /** The watcher's phone, its MQTT client up as the app's start leaves it, opens the remote page. */
    private RemoteSyncFragment openRemotePage() throws Exception {
        MqttManager client = MqttManager.getInstance(watcherPhone);
        client.connect();
        Host.await("the watcher's MQTT client", 10000, client::isConnected);
        FragmentActivity activity = Robolectric.buildActivity(WatcherActivity.class).setup().get();
        RemoteSyncFragment page = new RemoteSyncFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true); // what the home pager does when it turns to the remote page
        return page;
    }

    /** The app on another phone: its own settings. */
    private static final class Phone extends ContextWrapper {
        Phone(Context app) {
            super(app);
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            return super.getSharedPreferences("watcher." + name, mode);
        }
    }

    /** An activity of the watcher's phone. */
    public static class WatcherActivity extends FragmentActivity {
        static Context phone;

        @Override
        public Context getApplicationContext() {
            return phone;
        }
    }
}
