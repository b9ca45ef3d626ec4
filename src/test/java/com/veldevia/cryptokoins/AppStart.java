/*
 * Runs as a JUnit test so Robolectric supplies the Android runtime, with native graphics so
 * drawing the window produces real pixels. AppRun starts the app with the token from
 * cryptokoins.user.token, if any. show then walks the visible view tree, printing each text, and
 * renders the window into a PNG. click searches the same tree depth first for the button's text,
 * and the activity it started is rebuilt from the recorded intent. A message is delivered straight
 * to a new messaging service.
 */
package com.veldevia.cryptokoins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.veldevia.cryptokoins.notification.MyFirebaseMessagingService;

import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README, not a test: it asserts nothing. Starts the app against the
 * backend replacement, prints what the main screen shows and saves target/screen-main.png. With
 * -Dcryptokoins.open=TEXT it then taps the main screen's button of that text and shows the screen
 * it opens; with -Dcryptokoins.message=JSON it hands that data message to the messaging service
 * and prints the notifications posted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity main = AppRun.start(null, System.getProperty("cryptokoins.user.token")).get();
        show(main, "main");

        String open = System.getProperty("cryptokoins.open");
        if (open != null) {
            click(main.getWindow().getDecorView(), open);
            // Robolectric only records the started intent, so the screen is built from its class
            // name; null means the tap started nothing.
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (intent != null) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Two seconds of the main looper let that screen's requests answer before it is
                // shown.
                AppRun.run(2000);
                show(screen, open);
            }
        }

        String message = System.getProperty("cryptokoins.message");
        if (message != null) {
            MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
            // The JSON object becomes the data map of a new RemoteMessage.
            service.onMessageReceived(new RemoteMessage(new Gson().<HashMap<String, String>>fromJson(message, HashMap.class)));
            android.app.NotificationManager notifications = (android.app.NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                System.out.println("Notification: " + shadowOf(notification).getContentTitle() + "\n"
                        + shadowOf(notification).getContentText());
            }
        }
        System.out.println("Subscribed topics: " + FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("=== " + activity.getTitle() + " (" + name + ") ===");
        View decor = activity.getWindow().getDecorView();
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Spaces in the name become dashes, e.g. "a b" saves to target/screen-a-b.png.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name.replace(' ', '-') + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static boolean click(View view, String text) {
        // performClick returns false for a view with no click listener, so the search goes on to
        // later views with the same text; the first one that handles the click stops it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
