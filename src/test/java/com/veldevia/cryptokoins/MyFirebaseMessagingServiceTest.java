/*
 * Feeds data messages to the messaging service under Robolectric and reads what it posts. The
 * cases are a price update listed in the chosen currency, a news notification whose tap opens the
 * app and then the article, and malformed messages that post nothing. Topic switches keep only the
 * latest exchange and language topic.
 */
package com.veldevia.cryptokoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.model.Exchange;
import com.veldevia.cryptokoins.notification.MyFirebaseMessagingService;
import com.veldevia.cryptokoins.notification.NotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Each call starts a new service, but the returned shadow is the app's notification manager,
     * so it holds every notification posted in the test so far.
     */
    private static ShadowNotificationManager receive(Map<String, String> data) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        return shadowOf((android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void priceUpdateListsEachKoinInTheChosenCurrency() {
        // commit writes at once, so the service sees INR when it reads the setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.PREF_PRIMARY_CURRENCY, "INR").commit();
        // Prices are in USD at 80 INR to the dollar: BTC 110 × 80 = 8,800.00, up (110 − 100) / 100
        // = 10.00%; ETH 190 × 80 = 15,200.00, down (190 − 200) / 200 = 5.00%. The price update is
        // read under notification id 1.
        Notification notification = receive(Map.of("topic", "price_update", "body",
                "{\"opening\":{\"BTC\":100,\"ETH\":200},\"current\":{\"prices\":{\"BTC\":110,\"ETH\":190}},"
                        + "\"currencyRate\":{\"base\":\"USD\",\"rates\":{\"INR\":80}},\"baseCurrency\":\"USD\"}"))
                .getNotification(1);

        assertEquals("Price Update", shadowOf(notification).getContentTitle());
        String text = shadowOf(notification).getContentText().toString();
        assertTrue(text, text.contains("BTC : 8,800.00 ( ▲ 10.00% )\n"));
        assertTrue(text, text.contains("ETH : 15,200.00 ( ▼ 5.00% )\n"));
        // Tapping the notification opens the main screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newsNotificationOpensTheAppAndThenTheArticle() throws Exception {
        Notification notification = receive(Map.of("topic", "news_update",
                "body", "{\"heading\": \"Big news\", \"url\": \"https://news.example/big\"}")).getNotification(0);
        assertEquals("CryptoKoins News", shadowOf(notification).getContentTitle());
        assertEquals("Big news", shadowOf(notification).getContentText());

        // The saved intent starts MainActivity as the tap would, and its onCreate opens the url
        // extra.
        MainActivity main = AppRun.start(shadowOf(notification.contentIntent).getSavedIntent(), null).get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/big", opened.getDataString());
    }

    @Test
    public void messagesWithoutDataTopicOrValidBodyPostNothing() {
        // Four messages: no data, no topic, a price body without current prices or rates, and a
        // heading that is not a string; none posts.
        receive(Map.of());
        receive(Map.of("body", "{}"));
        receive(Map.of("topic", "price_update", "body", "{\"opening\":{}}"));
        ShadowNotificationManager notifications = receive(Map.of("topic", "news_update", "body", "{\"heading\": 5}"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void topicSubscriptionsSwitch() {
        // NotificationManager is given two known exchanges before switching between them.
        List<Exchange> exchanges = new ArrayList<>();
        exchanges.add(new Exchange("KOINEX", "Koinex", "", ""));
        exchanges.add(new Exchange("ZEBPAY", "ZebPay", "", ""));
        AppData.gExchanges = exchanges;
        NotificationManager.updateExchangeSubscription("KOINEX");
        NotificationManager.updateExchangeSubscription("ZEBPAY");
        NotificationManager.updateLanguageSubscription("fr");
        NotificationManager.updateLanguageSubscription("de");
        NotificationManager.updateTopicSubscription("price_alerts", true);
        NotificationManager.updateTopicSubscription("app_promotion", false);

        // Only the last exchange and language remain, so each switch drops the previous topic of
        // its kind.
        List<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics().stream()
                .filter(topic -> topic.startsWith("exchange_") || topic.startsWith("lang_")).collect(Collectors.toList());
        assertEquals(List.of("exchange_ZEBPAY", "lang_de"), topics);
        // true subscribes and false leaves the topic unsubscribed.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("price_alerts"));
        assertTrue(!FirebaseMessaging.getInstance().getSubscribedTopics().contains("app_promotion"));
    }
}
