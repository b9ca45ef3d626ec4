/*
 * Holds the Firebase topic names and changes this device's topic subscriptions. The five fixed
 * topics are subscribed together. Exchange and language topics are a prefix plus an id, so "lang_"
 * plus "en" gives "lang_en". For each of those two families, one topic is kept by unsubscribing
 * from the others of that family.
 */
package com.veldevia.cryptokoins.notification;

import com.google.firebase.messaging.FirebaseMessaging;
import com.veldevia.cryptokoins.Constants;
import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.model.Exchange;

public class NotificationManager {

    public static final String TOPIC_ALERTS_PRICE= "price_alerts";
    private static final String TOPIC_ALERTS_PORTFOLIO= "portfolio_update";
    public static final String TOPIC_NEWS= "news_update";
    public static final String TOPIC_PRICE_UPDATE= "price_update";
    private static final String TOPIC_APP_PROMOTION= "app_promotion";
    private static final String TOPIC_EXCHANGE= "exchange_";
    private static final String TOPIC_APP_LANGUAGE= "lang_";

    /**
     * The prefixed exchange and language topics are per id, so they are left out here and handled
     * by the methods below.
     */
    private static String[] allTopics= new String[]{
            TOPIC_NEWS,
            TOPIC_ALERTS_PRICE,
            TOPIC_ALERTS_PORTFOLIO,
            TOPIC_PRICE_UPDATE,
            TOPIC_APP_PROMOTION
    };

    public static void updateTopicSubscription(String topic, boolean subscribe) {
        if (subscribe)
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    public static void subscribeToAllTopics () {
        for(String topic : allTopics) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    public static void updateExchangeSubscription(String exchangeId) {
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EXCHANGE + exchangeId);
        // If AppData.gExchanges is null, the new topic is only added and earlier exchange
        // subscriptions remain. Because the loop skips the chosen id, the subscription just
        // requested is never undone.
        if (AppData.gExchanges != null) {
            for(Exchange exchange : AppData.gExchanges) {
                if (!exchange.id.equals(exchangeId)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EXCHANGE + exchange.id);
                }
            }
        }
    }

    public static void updateLanguageSubscription(String langCode) {
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_APP_LANGUAGE + langCode);
        // Only languages in Constants.SUPPORTED_APP_LANGS are unsubscribed, so a language topic
        // outside that list would stay subscribed.
        for(String lang : Constants.SUPPORTED_APP_LANGS) {
            if (!lang.equals(langCode)) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_APP_LANGUAGE + lang);
            }
        }
    }
}
