/*
 * Checks the first-run path with no server: the launcher intent opens TransitionActivity, which
 * starts WelcomeActivity after a delay. The welcome screen's buttons open the login or
 * registration screen and clear the 'first' preference. AppConfig.isDomestic picks which of the
 * two screen sets is expected.
 */
package com.calbenex.diapersapp.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.lib.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * No server is started in this class; only permissions are granted before each test.
     */
    @Before
    public void grantPermissions() throws Exception {
        Host.grantPermissions();
    }

    @Test
    public void firstRunShowsWelcomeAfterTheDelay() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must resolve to TransitionActivity, the screen built next with that
        // same intent.
        assertEquals(TransitionActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(TransitionActivity.class, launch).setup();

        // Nothing has started after 1 s, and the welcome screen has after 2 s, so the delay falls
        // between the two.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipingChangesTheCaptionAndLoginEndsTheFirstRun() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView caption = welcome.findViewById(R.id.welcome_tv_info);
        ((ViewPager) welcome.findViewById(R.id.welcome_viewpager)).setCurrentItem(2);
        assertEquals(welcome.getString(R.string.welcome3), caption.getText().toString());

        welcome.findViewById(R.id.welcome_login).performClick();
        // The expected login screen depends on the build's region.
        Class<?> login = AppConfig.isDomestic() ? LoginActivity.class
                : com.calbenex.diapersapp.activity.start.oversea.LoginActivity.class;
        assertEquals(login.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Leaving through login clears 'first', so a later start skips the welcome pages.
        assertFalse(PrefsUtils.getBoolean(app, "first", true));
    }

    @Test
    public void registerOpensTheRegistrationScreenOverLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_register).performClick();
        Class<?> register = AppConfig.isDomestic() ? RegisterActivity.class
                : com.calbenex.diapersapp.activity.start.oversea.RegisterPhoneActivity.class;
        Class<?> login = AppConfig.isDomestic() ? LoginActivity.class
                : com.calbenex.diapersapp.activity.start.oversea.LoginActivity.class;
        // the most recently started comes first: registration on top of the login screen
        assertEquals(register.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(login.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Registering also ends the first run.
        assertFalse(PrefsUtils.getBoolean(app, "first", true));
    }
}
