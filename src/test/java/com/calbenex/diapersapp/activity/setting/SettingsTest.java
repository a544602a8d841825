/*
 * Exercises the settings screens under Robolectric against a local test server: temperature unit,
 * version check, password change, feedback, language and mute window. Screens are built directly
 * with Robolectric.buildActivity, or taken from Host.launchNext after a click starts them. Results
 * that need a server reply are awaited with Host.await. The helpers at the end stand in for the
 * inputs. reading() wraps a raw temperature byte into a BleEvent posted on the default EventBus.
 * urine() makes a wet-diaper AnalysisData. muteWindow writes the two preference bounds that decide
 * whether a notice is silent.
 */
package com.calbenex.diapersapp.activity.setting;

import static com.calbenex.diapersapp.testing.SignedIn.logIn;
import static com.calbenex.diapersapp.testing.SignedIn.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.main.BleStateFragment;
import com.calbenex.diapersapp.activity.start.LoginActivity;
import com.calbenex.diapersapp.activity.start.TransitionActivity;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.event.BleEvent;
import com.calbenex.diapersapp.testing.ApiCalls;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.SignedIn;
import com.calbenex.diapersapp.testing.StandIns;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.lib.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/** The settings from their screens, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Cast to MainApplication so the feedback test can ask for getLogFilePath.
     */
    private final MainApplication app = (MainApplication) Host.app();

    @Before
    public void setUp() throws Exception {
        StandIns.startServer();
        Host.grantPermissions();
    }

    @Test
    public void temperatureUnitChangesTheHomePageText() throws Exception {
        // A bare AppCompatActivity hosts only BleStateFragment, so the home page text can be read
        // without MainActivity.
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BleStateFragment.newInstance()).commitNow();
        EventBus.getDefault().post(reading(0x80)); // the first reading turns the device tab to the home page
        // The first reading only switches the fragment to the home page; idling runs that switch
        // so home_tv_temperature exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView temperature = main.findViewById(R.id.home_tv_temperature);
        EventBus.getDefault().post(reading(0x80)); // raw 0x8000: -46.85 + 175.72 / 2 = 41.01, read to 0.1
        assertEquals("41.0℃", temperature.getText().toString());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_temperature_type).performClick();
        // The unit picker is a dialog holding a ListView; item 1 is Fahrenheit, as the label check
        // below shows.
        ListView units = ShadowDialog.getLatestDialog().findViewById(R.id.common_listview);
        shadowOf(units).performItemClick(1);
        assertEquals("℉", ((TextView) settings.findViewById(R.id.setting_tv_temperature_type)).getText().toString());

        // The same raw value is now drawn in the new unit: 41.01 × 1.8 + 32 = 105.818, shown to
        // 0.1 as 105.8.
        EventBus.getDefault().post(reading(0x80));
        assertEquals("105.8℉", temperature.getText().toString());
    }

    @Test
    public void versionRowShowsTheInstalledVersionAndOnlyAHigherPublishedOneIsNew() throws Exception {
        // Publishes a release equal to the installed build (code 147, name 1.4.7); the returned id
        // is used to withdraw it in finally.
        String same = ApiCalls.publish("version", null, "versionCode", "147", "versionName", "1.4.7", "descript", "Same");
        // Stays null unless the second publish ran, so finally withdraws only what was published.
        String newer = null;
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            TextView version = settings.findViewById(R.id.setting_tv_verison);
            assertEquals("1.4.7", version.getText().toString());
            settings.findViewById(R.id.setting_update).performClick();
            // An equal version code is not an update: the check ends in the version_check_not
            // toast and the row keeps its text.
            Host.await("no update", 10000, () -> settings.getString(R.string.version_check_not).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("1.4.7", version.getText().toString());

            newer = ApiCalls.publish("version", null, "versionCode", "148", "versionName", "1.4.8", "descript", "Newer");
            // No click here: a fresh settings screen checks by itself once built. With code 148
            // published, its row reads '1.4.8 new' when the reply arrives.
            TextView again = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_tv_verison);
            Host.await("newer version shown", 10000, () -> "1.4.8 new".equals(again.getText().toString()));
        } finally { // the stand-in serves the whole test run
            ApiCalls.post(null, "admin/withdraw.do", "id", same);
            if (newer != null) {
                ApiCalls.post(null, "admin/withdraw.do", "id", newer);
            }
        }
    }

    @Test
    public void passwordChangeLetsTheUserLogInWithTheNewOneOnly() throws Exception {
        String phone = newPhone();
        ApiCalls.register(phone, "secret1");
        assertNotNull(logIn(phone, "secret1"));

        // The account registered above is the one this screen changes.
        PwdModifyActivity modify = Robolectric.buildActivity(PwdModifyActivity.class).setup().get();
        // the old password is checked first, on the phone
        type(modify, R.id.setting_pwd_et_original, "wrong12");
        type(modify, R.id.setting_pwd_et_new, "secret2");
        type(modify, R.id.setting_pwd_et_repeat_new, "secret2");
        // A wrong old password only sets an error on that field, and the screen stays open for the
        // retry below.
        shadowOf(modify).clickMenuItem(R.id.menu_modify_pwd);
        assertEquals(modify.getString(R.string.setting_pwd_original_not_right),
                ((EditText) modify.findViewById(R.id.setting_pwd_et_original)).getError().toString());

        type(modify, R.id.setting_pwd_et_original, "secret1");
        shadowOf(modify).clickMenuItem(R.id.menu_modify_pwd);
        // The screen finishes only when the server accepts the change, then the success toast is
        // checked.
        Host.await("password changed", 10000, modify::isFinishing);
        assertEquals(modify.getString(R.string.setting_pwd_mofidy_success), ShadowToast.getTextOfLatestToast());

        // logIn gives null on refusal, so this pair proves the old password stopped working and
        // the new one works.
        assertNull(logIn(phone, "secret1"));
        assertNotNull(logIn(phone, "secret2"));
    }

    @Test
    public void programErrorFeedbackReachesTheStandInWithTheLog() throws Exception {
        String phone = newPhone();
        ApiCalls.register(phone, "secret1");
        assertNotNull(logIn(phone, "secret1"));
        // Waits until the app has a log file path, since the file is written to that path next.
        Host.await("log path", 5000, () -> app.getLogFilePath() != null);
        try (FileWriter log = new FileWriter(app.getLogFilePath())) {
            // This exact text is written so the uploaded file can be compared byte for byte below.
            log.write("java.lang.IllegalStateException at line 42");
        }
        // A random suffix tells this feedback apart from any the server received earlier in the
        // run.
        String content = "The alert stays silent " + new Random().nextInt();

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The second radio is the type sent as stype '2', the one whose upload carries the log
        // file.
        feedback.findViewById(R.id.feedback_radio2).performClick();
        type(feedback, R.id.feedback_et_advice, content);
        shadowOf(feedback).clickMenuItem(R.id.menu_feedback);
        Host.await("feedback sent", 10000, feedback::isFinishing);

        // The server lists every feedback it holds; the last entry is the one just sent.
        JSONArray received = ApiCalls.post(null, "admin/feedback.do").getJSONArray("entities");
        JSONObject sent = received.getJSONObject(received.length() - 1);
        assertEquals(content, sent.getString("content"));
        assertEquals("2", sent.getString("stype"));
        // relateFile is a URL to the uploaded log, and its content must equal what was written
        // above.
        assertEquals("java.lang.IllegalStateException at line 42",
                ApiCalls.read(new URL(sent.getString("relateFile")).openStream()));
    }

    @Test
    public void emptyFeedbackIsRefusedByTheScreen() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        while (shadowOf(app).getNextStartedService() != null) ; // what the app started before
        // Spaces alone count as empty content.
        type(feedback, R.id.feedback_et_advice, "   ");
        shadowOf(feedback).clickMenuItem(R.id.menu_feedback);

        // The refusal shows a toast, keeps the screen open and, since the queue was drained above,
        // starts no service.
        assertEquals(feedback.getString(R.string.feedback_not_content), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void languageSwitchShowsTheLoginScreenInTheChosenLanguage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Locale.SIMPLIFIED_CHINESE, login.getResources().getConfiguration().locale);
        assertEquals("登录", ((TextView) login.findViewById(R.id.login_bt_login)).getText().toString());
        shadowOf(login).clickMenuItem(R.id.menu_language);
        LanguageActivity language = (LanguageActivity) Host.launchNext();

        ListView languages = language.findViewById(R.id.common_listview);
        // Item 2 of the list is English, as the locale checked below shows.
        shadowOf(languages).performItemClick(2);
        shadowOf(language).clickMenuItem(R.id.menu_save);
        assertTrue(language.isFinishing());

        // Saving finishes the language screen and starts a new login screen in the chosen locale,
        // with 'en' stored under the language key.
        Activity shown = Host.launchNext();
        assertTrue(shown instanceof LoginActivity);
        assertEquals(Locale.ENGLISH, shown.getResources().getConfiguration().locale);
        assertEquals("en", PrefsUtils.getString(app, "language", ""));
        assertEquals("Log in", ((TextView) shown.findViewById(R.id.login_bt_login)).getText().toString());

        shadowOf(shown).clickMenuItem(R.id.menu_language);
        language = (LanguageActivity) Host.launchNext();
        shadowOf((ListView) language.findViewById(R.id.common_listview)).performItemClick(1); // 繁體中文
        shadowOf(language).clickMenuItem(R.id.menu_save);
        // The Traditional Chinese label differs from the Simplified one checked at the start, so
        // this proves the second switch.
        assertEquals("登入", ((TextView) Host.launchNext().findViewById(R.id.login_bt_login)).getText().toString());
    }

    @Test
    public void muteWindowSilencesANoticeInsideIt() throws Exception {
        ReflectionHelpers.setStaticField(NoticeHelper.class, "instance", null); // one per process: this test's app
        Robolectric.buildActivity(TransitionActivity.class).setup(); // the first start turns sound and vibration on
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0); // the phone's ringer is on
        List<MediaPlayer> playing = new ArrayList<>();
        // ShadowMediaPlayer can prepare only sources that have media info registered, so both
        // alert sounds get some here: 3000 ms long, no preparation delay.
        List<DataSource> sounds = Arrays.asList(DataSource.toDataSource(app, AppConfig.getDaySoundUri(app)),
                DataSource.toDataSource(app, AppConfig.getNightSoundUri(app))); // res/raw
        for (DataSource sound : sounds) {
            ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        // Every MediaPlayer the app creates is kept, so the checks can ask whether any of them is
        // playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> playing.add(player));
        MuteTimeActivity mute = Robolectric.buildActivity(MuteTimeActivity.class).setup().get();
        // The switch stores mute = true; the window bounds are then written directly by
        // muteWindow.
        mute.findViewById(R.id.setting_switch1).performClick();
        assertTrue(PrefsUtils.getBoolean(app, "mute", false));
        long hour = 3600_000L, now = System.currentTimeMillis();

        // An hour before now to an hour after contains now, so the notice vibrates but no player
        // plays.
        muteWindow(now - hour, now + hour);
        NoticeHelper.getInstance().onAnalysisData(urine());
        assertFalse(playing.stream().anyMatch(MediaPlayer::isPlaying));
        assertNotNull(shadowOf(app.getSystemService(Vibrator.class)).getPattern()); // it vibrates

        Thread.sleep(2100); // notices closer than 2 s are dropped
        // A window starting an hour from now does not contain now, so this notice plays one of the
        // two registered sounds.
        muteWindow(now + hour, now + 2 * hour);
        NoticeHelper.getInstance().onAnalysisData(urine());
        assertTrue(playing.stream().anyMatch(player -> player.isPlaying() && sounds.contains(shadowOf(player).getDataSource())));
    }

    /**
     * Both bounds are epoch milliseconds, compared with System.currentTimeMillis values taken in
     * the test.
     */
    private void muteWindow(long start, long end) {
        PrefsUtils.putLong(app, "mute_start", start);
        PrefsUtils.putLong(app, "mute_end", end);
    }

    /**
     * URINE_MORE status with urine flagged and capacity 80, enough for NoticeHelper to raise a
     * notice, as the mute test shows.
     */
    private static AnalysisData urine() {
        AnalysisData data = new AnalysisData();
        data.status = ActivityStatus.URINE_MORE;
        data.isUrine = true;
        data.urineCapacity = 80;
        return data;
    }

    /** A connected sensor's reading as BlueToothService posts it; temperature from the raw high byte. */
    private BleEvent reading(int temperatureHigh) {
        BleEvent event = new BleEvent();
        event.address = "C4:BE:84:00:00:01";
        event.state = ConnectState.CONNECTED;
        BluetoothGattCharacteristic packet = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        // Ten bytes with the given value at index 2 and zeros elsewhere, so 0x80 gives the raw
        // temperature 0x8000 used above.
        packet.setValue(new byte[]{0, 0, (byte) temperatureHigh, 0, 0, 0, 0, 0, 0, 0});
        event.setCharacteristic(app, packet);
        event.analysisData = new AnalysisData();
        // A plain daytime status, unlike urine(), for readings that should only update the
        // display.
        event.analysisData.status = ActivityStatus.NORMAL_DAY;
        return event;
    }

    /**
     * Only replaces the text; the screen's own checks run on the later click or menu item.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
