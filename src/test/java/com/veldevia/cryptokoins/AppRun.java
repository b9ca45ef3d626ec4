package com.veldevia.cryptokoins;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.squareup.picasso.PicassoProvider;
import com.veldevia.cryptokoins.dataprovider.AppData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/**
 * Starts the app under Robolectric as Android would, against the backend replacement, for the
 * start command and the tests.
 */
class AppRun {

    /**
     * Starts MainActivity on a fresh process state and waits until the exchange's data, the news
     * and (with a user signed in) the portfolio have loaded.
     */
    static ActivityController<MainActivity> start() throws Exception {
        return start(null, null);
    }

    /**
     * As start(), with the intent that starts MainActivity (null: the launcher's) and the id token
     * of the user signed in (null: nobody).
     */
    static ActivityController<MainActivity> start(Intent intent, String token) throws Exception {
        if (token == null) {
            System.clearProperty("cryptokoins.user.token");
        } else {
            System.setProperty("cryptokoins.user.token", token);
        }
        BackendServer.start();
        AppData.gExchanges = null;
        AppData.gKoinsMap.clear();
        AppData.gPortFolio = null;
        AppData.gNewsArticlesList = new ArrayList<>();
        AppData.gInitialDataRefreshed = false;
        // Android creates the manifest's providers at process start, Robolectric doesn't
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> AppData.gInitialDataRefreshed && !AppData.gNewsArticlesList.isEmpty()
                && (token == null || AppData.gPortFolio != null));
        return controller;
    }

    /**
     * Runs the main looper, where Volley and Picasso answer, until the condition holds
     * (10 s at most).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 10_000);
    }

    /** Runs the main looper for that long. */
    static void run(long millis) throws InterruptedException {
        waitFor(() -> false, millis);
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
        }
    }
}
