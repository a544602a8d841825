package com.calbenex.diapersapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calbenex.lib.service.BaseRequestService;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the part of Android that Robolectric leaves to the test: the user grants the permissions the app asks for,
 * started services are created and handed their intents, started activities are launched.
 */
public final class Host {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() throws PackageManager.NameNotFoundException {
        Application app = app();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /**
     * Creates each started service once (a new Application means a new set) and hands it its intents; the service
     * the app binds (paho's MqttService, bound by MqttAndroidClient) is created too and hands out its binder.
     */
    public static void runServices() {
        Application app = app();
        ServiceController<? extends Service> mqtt = services.get(MqttService.class.getName());
        if (mqtt == null || mqtt.get().getApplication() != app) {
            Intent bind = new Intent(app, MqttService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                    service(MqttService.class.getName(), bind).get().onBind(bind));
        }
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            service(intent.getComponent().getClassName(), intent).withIntent(intent).startCommand(0, 1);
        }
    }

    /** The service of this Application with that class name, created with the intent when it isn't yet. */
    private static ServiceController<? extends Service> service(String name, Intent intent) {
        ServiceController<? extends Service> service = services.get(name);
        if (service == null || service.get().getApplication() != app()) {
            service = Robolectric.buildService(serviceClass(name), intent).create();
            services.put(name, service);
        }
        return service;
    }

    /**
     * Ends the test's services as the end of the process would: their worker threads stop (RequestService's would
     * otherwise take the next test's requests) and requests still queued are dropped.
     */
    static void endServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        try {
            Field queue = BaseRequestService.class.getDeclaredField("taskQueue");
            queue.setAccessible(true);
            ((Collection<?>) queue.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the started services until the condition holds, or fails after the timeout. */
    public static void await(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The activity the app started last, launched; null when it started none. */
    public static Activity launchNext() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
