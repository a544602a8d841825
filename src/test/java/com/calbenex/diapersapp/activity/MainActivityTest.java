/*
 * Robolectric tests of the main screen for a newly signed-in user, each run against the API server
 * started in setUp. They walk the bottom tabs and check the visible fragment, the page title and
 * the toolbar menu. They send chat broadcasts and count the badge views. They publish a version
 * and a push through admin calls, then follow the push dialog and the update download. They also
 * check that a location saved at one start is sent at the next. Results that arrive later are
 * waited for with Host.await and a timeout.
 */
package com.calbenex.diapersapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.find.BabyUrineMsgFragment;
import com.calbenex.diapersapp.activity.main.BleStateFragment;
import com.calbenex.diapersapp.activity.main.PersonFragment;
import com.calbenex.diapersapp.activity.share.ShareActivity;
import com.calbenex.diapersapp.activity.statistics.StatisticsFragment;
import com.calbenex.diapersapp.meiqia.MeiqiaMessageReceiver;
import com.calbenex.diapersapp.db.dao2.PushContentDao;
import com.calbenex.diapersapp.testing.ApiCalls;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.SignedIn;
import com.calbenex.diapersapp.testing.StandIns;
import com.calbenex.diapersapp.view.WebViewDialog;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.view.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts with the server up and permissions granted.
        StandIns.startServer();
        Host.grantPermissions();
    }

    @Test
    public void loginShowsTheDeviceTabAndTabsSwapFragmentsAndMenus() throws Exception {
        MainActivity main = SignedIn.newUser();
        Menu menu = ((Toolbar) main.findViewById(R.id.tl_main)).getMenu();
        TextView title = main.findViewById(R.id.tv_page_name);
        ViewGroup tabs = main.findViewById(R.id.bnv_main);

        assertShown(main, BleStateFragment.class);
        assertEquals("Device", title.getText().toString());
        assertNotNull(menu.findItem(R.id.mennu_action_bind));
        assertNotNull(menu.findItem(R.id.mennu_action_remote));

        // Tab children by index: 0 device, 1 statistics, 2 messages, 3 me.
        tabs.getChildAt(1).performClick();
        // The fragment swap happens later, so the test waits up to 5 s for it.
        Host.await("statistics tab", 5000, () -> shown(main, StatisticsFragment.class));
        assertFalse(shown(main, BleStateFragment.class));
        assertEquals("Statistics", title.getText().toString());
        assertNull(menu.findItem(R.id.mennu_action_bind));
        // The share item is invoked directly, and it must start ShareActivity.
        main.onOptionsItemSelected(menu.findItem(R.id.menu_action_share));
        assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tabs.getChildAt(2).performClick();
        Host.await("messages tab", 5000, () -> shown(main, BabyUrineMsgFragment.class));
        assertNotNull(menu.findItem(R.id.menu_action_baby_family));

        tabs.getChildAt(3).performClick();
        Host.await("me tab", 5000, () -> shown(main, PersonFragment.class));
        assertNotNull(menu.findItem(R.id.menu_action_setting));
        // On the me tab the settings item is the only menu entry.
        assertEquals(1, menu.size());

        tabs.getChildAt(0).performClick();
        Host.await("device tab again", 5000, () -> shown(main, BleStateFragment.class));
        // Going back to the device tab also hides the me fragment.
        assertFalse(shown(main, PersonFragment.class));
    }

    @Test
    public void chatMessagesComingTogetherShowOneBadgeOnTheMeTab() throws Exception {
        MainActivity main = SignedIn.newUser();
        ViewGroup me = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bnv_main)).getChildAt(3);
        // A badge is added as an extra child of the tab, so the children are counted first.
        int views = me.getChildCount();
        new MeiqiaMessageReceiver().onReceive(main, new Intent());
        new MeiqiaMessageReceiver().onReceive(main, new Intent());
        // Runs the posted main-thread work, so that both broadcasts are handled before counting.
        // Two broadcasts must add one view, not two.
        ShadowLooper.idleMainLooper();
        assertEquals(views + 1, me.getChildCount());
    }

    @Test
    public void whatTheMakerPublishesIsShownAndTheUpdateIsDownloaded() throws Exception {
        // Only the length of these bytes is checked against the downloaded file.
        byte[] apk = "a new app".getBytes("UTF-8");
        // publish returns the id that withdraw takes in the finally block, so both items are
        // removed even when the wait fails.
        String version = ApiCalls.publish("version", apk, "versionCode", "148", "versionName", "1.4.8", "descript", "Faster sync");
        String push = ApiCalls.publish("push", null, "title", "News", "content", "<p>Hello</p>", "cycle", "1");
        try {
            SignedIn.newUser();
            // the push contents (200) are asked before the version (60)
            Host.await("update dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().getClass() == ConfirmDialog.class);
        } finally {
            ApiCalls.post(null, "admin/withdraw.do", "id", version);
            ApiCalls.post(null, "admin/withdraw.do", "id", push);
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The push dialog was shown just before the update dialog, so it is second to last.
        Dialog pushDialog = shown.get(shown.size() - 2);
        assertTrue(pushDialog instanceof WebViewDialog);
        assertEquals("News", ((TextView) pushDialog.findViewById(R.id.lib_dialog_title)).getText().toString());
        // After the positive button, exactly one push is stored and none is due.
        pushDialog.findViewById(R.id.lib_dialog_positive).performClick();
        PushContentDao pushes = MainApplication.getInstance().getPushContentDao();
        assertEquals(1, pushes.getAll().size());
        assertTrue("read: not due again before its cycle", pushes.findDue().isEmpty());

        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Faster sync", ((TextView) update.findViewById(R.id.lib_dialog_content)).getText().toString());
        update.findViewById(R.id.lib_dialog_positive).performClick();
        // The download runs off the main thread. The installer intent is peeked until it appears,
        // and only then taken.
        Host.await("installer", 10000, () -> Intent.ACTION_VIEW.equals(shadowOf(Host.app()).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file written to downloadDir must have the published length.
        assertEquals(apk.length, new File(MainApplication.downloadDir, "upgrade.apk").length());
    }

    @Test
    public void theLocationFoundAtOneStartIsSentAtTheNext() throws Exception {
        LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        // An enabled network provider with a last known fix is the only location the app can find.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        SignedIn.newUser();
        // The first start stores the fix under location_detail.
        Host.await("location fix", 5000, () -> !PrefsUtils.getString(Host.app(), "location_detail", "").isEmpty());

        // A second start of MainActivity for the same user.
        Robolectric.buildActivity(MainActivity.class).setup();
        String phone = MainApplication.getInstance().getCurrentUser().getPhone();
        // The stored address is read back through a fresh login call and must hold both
        // coordinates.
        Host.await("location sent (152)", 10000, () -> ApiCalls.post(null, "mobile/login.do", "phone", phone, "password",
                SignedIn.PASSWORD).getJSONObject("entity").optString("address").contains("latitude=31.25#longitude=121.5"));
    }

    private static void assertShown(MainActivity main, Class<? extends Fragment> type) {
        assertTrue(type.getSimpleName() + " shown", shown(main, type));
    }

    /**
     * The fragment must be visible, not just added: a hidden fragment from an earlier tab is still
     * in getFragments().
     */
    private static boolean shown(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }
}
