package com.alnora.scqcs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;

import java.io.File;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alnora.scqcs.happytour.utils.DefinitionAdv;

import tourserver.TourServer;

/** Test support: the tour server on this machine, and the app run as Android runs it, screen after screen. */
public class AppRunner {
    private static TourServer server;

    /** Starts stubs/server on port 80 once for the run (the hosts in the code resolve here through stubs/hosts). */
    public static synchronized TourServer server() throws Exception {
        // The server starts once per JVM and is shared by every test class that runs in it.
        if (server == null) {
            try {
                server = TourServer.start(80, Paths.get("stubs/server/seed.json"));
            } catch (BindException alreadyRunning) {
                // Port 80 is already taken, so another running server is left to answer, and
                // callers get null.
                return null;
            }
        }
        return server;
    }

    /** Lets the main looper and the background work run until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This polls every 20 ms. On timeout it returns without failing, so the caller's own
        // assertion reports the failure.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            // idle() runs only what is due now; the looper's clock is not moved, unlike in
            // runUntil.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Points the app's folder (/sdcard/AudioTour on a device) at the test's external storage; returns the old path. */
    public static String useTestStorage() {
        String old = DefinitionAdv.AUDIOTOUR_PATH;
        // The field is static, so the change lasts for the whole JVM until the caller restores the
        // returned path.
        DefinitionAdv.AUDIOTOUR_PATH = Environment.getExternalStorageDirectory() + "/AudioTour/";
        new File(DefinitionAdv.AUDIOTOUR_PATH).mkdirs();
        return old;
    }

    /** Creates and resumes the manifest's launcher activity, as the home screen does. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Logs user 1 (13800138000 / tour1234) in on the login screen that {@code intent} opens; returns that screen, finished. */
    public static Activity login(Intent intent) throws InterruptedException {
        Activity login = start(intent);
        ((TextInputLayout) login.findViewById(R.id.til_mobile)).getEditText().setText("13800138000");
        ((TextInputLayout) login.findViewById(R.id.til_pwd)).getEditText().setText("tour1234");
        login.findViewById(R.id.btn_login).performClick();
        // On success the login screen finishes itself. If that takes longer than 10 s, this
        // returns anyway.
        waitFor(login::isFinishing);
        return login;
    }

    public static Activity start(Intent intent) {
        try {
            // The intent must name a component. An implicit intent fails here with a
            // NullPointerException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, post-create, resume and visible, as a real launch does.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the main looper and the background work run, following each screen the app starts, until one of type
     * {@code until} shows. The looper's clock moves on with the wait, as a device's does, so what is posted with a delay runs too.
     */
    public static Activity runUntil(Activity current, Class<? extends Activity> until, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Started screens are followed before the type is checked, so a screen that opens the
            // next one at once is passed through.
            if (next != null && next.getComponent() != null) {
                current = start(next);
                continue;
            }
            if (until.isInstance(current)) {
                return current;
            }
            Thread.sleep(50);
        }
        // On timeout the last screen is returned rather than an error; callers assert its type.
        return current;
    }
}
