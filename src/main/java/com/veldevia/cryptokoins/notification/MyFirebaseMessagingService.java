/*
 * Handles incoming Firebase data messages and turns them into system notifications.
 * onMessageReceived reads the "topic" key, matches it against NotificationManager's topic
 * constants, and parses that topic's JSON "body". A price update becomes a list of converted
 * prices with their change since opening, and it also replaces the shared AppData.gCurrencyRate. A
 * news message becomes its heading, with the article url attached to the tap intent. Both paths
 * end in sendNotification, which posts each kind under a fixed id, so each new notification
 * replaces the previous one of the same kind.
 */
package com.veldevia.cryptokoins.notification;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veldevia.cryptokoins.Constants;
import com.veldevia.cryptokoins.MainActivity;
import com.veldevia.cryptokoins.R;
import com.veldevia.cryptokoins.Utils;
import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.network.JsonContentParser;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data= remoteMessage.getData();

        if (data.size() <= 0) {
            return;
        }

        String topic= data.get("topic");

        if (topic == null) {
            return;
        }

        // Topics other than the two cases below match nothing and are ignored.
        switch (topic) {

            case NotificationManager.TOPIC_PRICE_UPDATE:
                /*
                * "body" is a JSON string with the keys "opening", "current", "currencyRate" and "baseCurrency"
                * */

                String priceUpdateBody= data.get("body");
                if (priceUpdateBody != null) {
                    // Any exception between parsing and posting is swallowed, so a malformed body
                    // yields no notification and no log.
                    try {
                        JSONObject bodyJson= new JSONObject(priceUpdateBody);
                        JSONObject openingPrices= bodyJson.getJSONObject("opening");
                        JSONObject currentPrices= bodyJson.getJSONObject("current");
                        JSONObject ratesJson= bodyJson.getJSONObject("currencyRate");
                        String baseCurrency= bodyJson.getString("baseCurrency");
                        // "opening" is a flat code-to-price map, while "current" must wrap its map
                        // in a "prices" key because that is the nested object parseTicker reads.
                        Map<String, Double> fetchedOpeningPrices= JsonContentParser.parseOpeningPrices(openingPrices);
                        Map<String, Double> currentPricesData= JsonContentParser.parseTicker(currentPrices);
                        // The global rate is replaced before any notification is built, so it
                        // stays updated even if a later step throws. Putting base mapped to 1
                        // gives the base currency a rate against itself in the rates map.
                        AppData.gCurrencyRate= JsonContentParser.parseCurrencyRates(ratesJson);
                        if (AppData.gCurrencyRate != null) {
                            AppData.gCurrencyRate.rates.put(AppData.gCurrencyRate.base, 1d);
                        }

                        // Converts from the payload's base currency to the saved primary currency,
                        // which defaults to "".
                        double conversionRate= AppData.calculateConversionRate(baseCurrency, Utils.getPreference(this, Constants.PREF_PRIMARY_CURRENCY, ""));

                        if (fetchedOpeningPrices != null && currentPricesData != null) {
                            String message= "";
                            Utils.setDecimalFormatterConfiguration();
                            for(Map.Entry<String, Double> currentPriceEntry : currentPricesData.entrySet()) {
                                String key= currentPriceEntry.getKey();
                                // Only codes present in both maps are listed. An opening price of
                                // 0 is skipped because the percentage would divide by zero.
                                if (fetchedOpeningPrices.containsKey(key)) {
                                    double openingPrice= fetchedOpeningPrices.get(key);
                                    if (openingPrice == 0)
                                        continue;
                                    // The change uses unconverted prices, so the currency
                                    // conversion does not affect it. For example, opening 200 and
                                    // current 150 give -25, shown as ▼ 25%.
                                    double percent= ((currentPriceEntry.getValue() - openingPrice) * 100) / openingPrice;
                                    String arrow= percent >= 0 ? "▲" : "▼";
                                    // Only the displayed price is multiplied by conversionRate.
                                    // Each code adds one line ending in a newline.
                                    String info= key + " : " + Utils.formatDoubleValue(currentPriceEntry.getValue() * conversionRate) + " ( "+
                                            arrow + " " + Utils.formatDoubleValue(Math.abs(percent)) + "% )\n";
                                    message+= info;
                                }
                            }
                            if (!message.isEmpty()) {
                                Intent intent = new Intent(this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent pendingIntent = PendingIntent.getActivity(this, Constants.PENDING_INTENT_TICKER, intent, PendingIntent.FLAG_ONE_SHOT);
                                // Id 1 keeps a single price notification, and each update replaces
                                // the last one.
                                sendNotification(getString(R.string.notification_price_update), message, pendingIntent, 1, R.drawable.ic_notification);
                            }
                        }
                    }catch (Exception e) {
                    }
                }
                break;

            case NotificationManager.TOPIC_NEWS:
                /*
                 * {
                 *   "topic": "news_update",
                 *     "body": "{\"heading\": \"News Heading\", \"url\": \"www.example.com/...\"}"
                 * }
                 */
                String newsBody= data.get("body");
                if (newsBody != null) {
                    try {
                        JSONObject bodyJson= new JSONObject(newsBody);
                        // The (String) casts make a non-string heading or url throw, and the catch
                        // below drops the message.
                        String heading= (String) bodyJson.get("heading");
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("type", "notification_news");
                        intent.putExtra("url", (String) bodyJson.get("url"));
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent
                        // with this request code, so a tap opens the newest url. Id 0 keeps news
                        // apart from the price notification.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, Constants.PENDING_INTENT_NEWS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        sendNotification(getString(R.string.cryptokoins_news), heading, pendingIntent, 0, R.drawable.ic_notification_news);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    private void sendNotification(String title, String msgBody, PendingIntent notificationPendingIntent, int id, int smallIcon) {
        // The full class name is needed because this package's own NotificationManager hides the
        // Android class.
        android.app.NotificationManager notificationManager = (android.app.NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "default";
        // Notification channels exist only from Android O. Re-creating the "default" channel on
        // later calls changes nothing, and older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "CryptoKoins", android.app.NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Uri soundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationManager.notify(id, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(smallIcon)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(title)
                .setContentText(msgBody)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msgBody))
                .setContentIntent(notificationPendingIntent).build());
    }

}
