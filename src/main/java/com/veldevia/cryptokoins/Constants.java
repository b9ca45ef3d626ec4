/*
 * Holds app-wide settings: the API endpoints, preference key names, refresh timing and supported
 * language codes.
 */
package com.veldevia.cryptokoins;

public class Constants {

    public static final String APP_NAME = "CryptoKoins";
    public static final boolean DEBUG = false;
    /**
     * Unlike most fields here, this one is not final, so it can be reassigned at run time; it
     * starts as English.
     */
    public static String APP_LANGUAGE = "en";

    /**
     * 2 * 60 * 1000 = 120000 ms.
     */
    final static int TICKER_REFRESH_MILLIS = 2*60*1000;  // 2 mins
    final static int TICKER_MAX_DISPLAY_ROWS = 25;

    public static final int PENDING_INTENT_NEWS = 0;
    public static final int PENDING_INTENT_TICKER = 1;

    /**
     * Read from the setting cryptokoins.api (a Java system property), so that a run can point the
     * app at another server; the given URL when unset.
     */
    private static final String URL_API_BASE = System.getProperty("cryptokoins.api", "https://ticker-api.example");
    /**
     * These URLs are built once when the class loads, so every request uses the base chosen at
     * that moment; changing the property later has no effect on them.
     */
    final static String URL_EXCHANGES_LIST = URL_API_BASE + "/api/v2/exchange";
    /**
     * URLs ending in exch= expect an exchange id to be appended, as the all-exchanges screen does
     * with "all".
     */
    final static String URL_APP_INIT = URL_API_BASE + "/api/app/init?exch=";
    final static String URL_TICKER = URL_API_BASE + "/api/ticker?exch=";
    final static String URL_TICKER_EXTENDED = URL_API_BASE + "/api/ticker?type=extended&exch=";
    public final static String[] SUPPORTED_APP_LANGS = {"en", "ar", "de", "es", "fr", "in", "it", "ja", "ko", "pl", "pt", "ru", "zh"};

    final static String URL_KOINS = URL_API_BASE + "/api/ticker/koins?exch=";
    final static String URL_NEWS = URL_API_BASE + "/api/news";
    final static String URL_PORTFOLIO = URL_API_BASE + "/api/portfolio";
    final static String URL_PORTFOLIO_EDIT = URL_API_BASE + "/api/portfolio/edit";
    final static String URL_KNOWLEDGE_BASE = URL_API_BASE + "/api/knowledgebase";
    /**
     * Ends in ? so the caller can append a query string.
     */
    final static String URL_KOIN_DETAILS = URL_API_BASE + "/api/koins/details?";
    final static String URL_MARKET_CAP = URL_API_BASE + "/api/marketcap";

    static final String PREF_FIRST_RUN = "CryptoKoinsFirstRun";
    public static final String PREF_PRIMARY_CURRENCY = "currency_list";
    public static final String PREF_PRIMARY_LANGUAGE = "language_list";
    static final String PREF_PRIMARY_EXCHANGE_ID = "exchange_list";
    static final String PREF_PRIMARY_EXCHANGE_NAME = "CryptoKoinsPrimaryExchangeName";
    static final String PREF_TOPIC_SUBSCRIPTION_DONE = "CryptoKoinsTopicSubscriptionDone_v3";

    static final String BROWSER_TYPE_COMMON = "_common";
    static final String BROWSER_TYPE_EXCHANGE = "_exchange";

    static final String PREMIUM_CONTENT_KEY = "CryptoKoinsPremiumContent";
}
