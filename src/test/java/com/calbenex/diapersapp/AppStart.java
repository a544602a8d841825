package com.calbenex.diapersapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.device.OnlyBabyDevice;

/**
 * The start command (README): Robolectric is the host. It runs the API stand-in and switches Bluetooth on with an
 * "OnlyBaby" sensor in range (measuring each second once the app subscribed), lets Android create the manifest's
 * Application and launcher activity, plays the user granting what the app asks for, runs the services and follows
 * the activities the app starts, then prints the activity on screen with its visible texts and writes
 * target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns.startServer();
        StandIns.startBroker(); // MQTT (AppConfig.brokerUrl)
        Application app = Host.app();
        Host.grantPermissions();
        OnlyBabyDevice.bluetooth(true);
        OnlyBabyDevice sensor = new OnlyBabyDevice("C4:BE:84:00:00:01", -55);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int step = 0; intent != null && step < 8; step++) {
            activity = Host.launch(intent);
            for (int second = 0; second < 3; second++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Host.runServices();
                sensor.send(36.8, 48, 0, 12);
                Thread.sleep(300);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Showing: " + activity.getClass().getName());
        System.out.println("Texts:" + texts);
        Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
