package com.obteria.macyandlarry;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers shared by the tests and the start runner. */
public final class AppRunner {

    private AppRunner() {
    }

    private static StandInServer server;

    /**
     * the stand-in for the platform's servers, one per test JVM; the app reaches it through the proxy
     * setting, as it would reach the placeholder hosts it names
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        return server;
    }

    /** the manifest's launcher activity, as Android's home screen would start it */
    public static Intent launchIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        return intent;
    }

    /** runs the paused main looper until the condition holds or the time is up */
    public static boolean idle(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
