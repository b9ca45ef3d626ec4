/*
 * Keeps the app's shared state in static fields: the koin catalog keyed by code, the chosen
 * exchange and display currency, start-of-day prices, the portfolio and currency rates. Price
 * feeds go through updateKoinPrices. It writes prices and percentage gains into the shared Koin
 * instances, then recomputes the portfolio totals. initKoinsMap must run first, because updates
 * for codes missing from gKoinsMap are dropped. Conversion rates come from gCurrencyRate and are
 * recomputed only when updateCurrencyConversionRate runs.
 */
package com.veldevia.cryptokoins.dataprovider;

import com.veldevia.cryptokoins.model.CurrencyRate;
import com.veldevia.cryptokoins.model.Exchange;
import com.veldevia.cryptokoins.model.Koin;
import com.veldevia.cryptokoins.model.KoinMarketCap;
import com.veldevia.cryptokoins.model.NewsArticle;
import com.veldevia.cryptokoins.model.Portfolio;
import com.veldevia.cryptokoins.model.Transaction;
import com.veldevia.cryptokoins.notification.NotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppData {
    //Base/Primary Exchange ID: This can be referred from Exchanges List
    public static String gPrimaryExchangeId;
    public static String gPrimaryExchangeName;
    //Base/Primary Currency Code: the display currency in which prices are shown.
    public static String gPrimaryCurrencyCode;
    public static String gPrimaryCurrencyName;

    //Map of koins with key = koin code  and value = Koin details
    public static Map<String, Koin> gKoinsMap = new HashMap<>();
    public static List<String> gSupportedKoins = new ArrayList<>();
    public static List<Exchange> gExchanges;

    //todays starting price for each koin
    public static Map<String, Double> gStartOfDayPrices = null;


    //News Articles and Knowledge Base
    public static List<NewsArticle> gNewsArticlesList = new ArrayList<>();
    public static List<NewsArticle> gKnowledgeBaseList = new ArrayList<>();
    // Koins Market Cap List
    public static List<KoinMarketCap> gKoinsMarketCapList = new ArrayList<>();


    //Portfolio holdings
    public static Portfolio gPortFolio = null;
    public static CurrencyRate gCurrencyRate = null;
    //Conversion Rate is based on the PRIMARY exchange chosen
    public static double gCurrencyConversionRate = 1;

    //Startup and Data refresh
    public static boolean gInitialDataRefreshed = false;

    //App Background/ Pollings
    public static String gLastTickerUpdateTimeString = "";


    /**
     * Stores the given instances themselves, so later updates change those same objects; when
     * codes repeat, the last one wins.
     */
    public static void initKoinsMap(final List<Koin> koinsList) {
        for (Koin koin : koinsList) {
            gKoinsMap.put(koin.code, koin);
        }
    }

    /**
     * Koins not in the price map keep their old price and gain. A start price of 0 or less leaves
     * the previous gain in place. Portfolio totals are recomputed even when no entry matched.
     */
    public static void updateKoinPrices(Map<String, Double> koinInfo) {
        for (Map.Entry<String, Double> entry : koinInfo.entrySet()) {
            String key = entry.getKey();
            Koin koin = gKoinsMap.get(key);
            if (koin != null) {
                koin.currentPrice = entry.getValue();
                if ((gStartOfDayPrices != null) && (gStartOfDayPrices.containsKey(key))) {
                    double startOfDayPrice = gStartOfDayPrices.get(key);
                    if (startOfDayPrice > 0) {
                        // Percentage change, e.g. a start price of 100 and a current price of 110
                        // give (110-100)*100/100 = 10.
                        koin.todaysGain = (koin.currentPrice - startOfDayPrice) * 100 / startOfDayPrice;
                    }
                }
            }
        }
        updateCurrentPortfolioValue();
    }

    /**
     * Net worth is priced at the koins' current prices, and unknown codes count as 0. Cost is
     * converted from the portfolio base currency, e.g. quantity 2 at cost 50 with rate 0.5 gives
     * 2*50*0.5 = 50.
     */
    private static void updateCurrentPortfolioValue() {
        if (gPortFolio != null) {
            double currentNetWorth = 0;
            double totalCostPrice = 0;
            for (Map.Entry<String, Transaction> entry : gPortFolio.transactions.entrySet()) {
                currentNetWorth += entry.getValue().quantity * getKoinPrice(entry.getKey());
                totalCostPrice += entry.getValue().quantity * entry.getValue().costPrice;
            }
            gPortFolio.currentNetWorth = currentNetWorth;
            gPortFolio.totalCostPrice = totalCostPrice * gPortFolio.portfolioToExchangeConversionRate;

            // Zero marks the start-of-day worth as not yet computed, so it is built lazily once
            // start-of-day prices exist.
            if (gPortFolio.startOfDayNetWorth == 0) {
                updateStartOfDayPortfolioValue();
            }
        }
    }

    private static void updateStartOfDayPortfolioValue() {
        if ((gPortFolio != null) && (gStartOfDayPrices != null)) {
            double startOfDayNetWorth = 0;
            for (Map.Entry<String, Transaction> entry : gPortFolio.transactions.entrySet()) {
                // Holdings without a start-of-day price add nothing, so the start-of-day worth may
                // undercount them.
                if (gStartOfDayPrices.containsKey(entry.getKey())) {
                    startOfDayNetWorth += entry.getValue().quantity * gStartOfDayPrices.get(entry.getKey());
                }
            }
            gPortFolio.startOfDayNetWorth = startOfDayNetWorth;
        }
    }

    /**
     * Both are needed because updateCurrentPortfolioValue leaves a nonzero start-of-day worth
     * untouched after quantities change.
     */
    public static void onPortfolioQuantityUpdated() {
        updateCurrentPortfolioValue();
        updateStartOfDayPortfolioValue();
    }

    /**
     * Returns 0 for unknown codes, which makes such holdings worth nothing in the totals.
     */
    public static double getKoinPrice(String key) {
        Koin koin = gKoinsMap.get(key);
        if (koin != null) {
            return koin.currentPrice;
        }
        return 0;
    }

    /**
     * Unlike updateKoinPrices, this leaves todaysGain and the portfolio totals unchanged, and it
     * skips unknown codes.
     */
    public static void updateKoinDetails(List<Koin> koinsList) {
        for (Koin koin : koinsList) {
            Koin koinUpdate = gKoinsMap.get(koin.code);
            if (koinUpdate != null) {
                koinUpdate.currentPrice = koin.currentPrice;
                koinUpdate.max24Hours = koin.max24Hours;
                koinUpdate.min24Hours = koin.min24Hours;
                koinUpdate.volume24Hours = koin.volume24Hours;
            }
        }
    }

    /**
     * Builds a two-entry default list lazily. The four-argument constructor leaves primaryCurrency
     * null, so conversions for these exchanges fall back to a rate of 1.
     */
    public static List<Exchange> getExchangesList() {
        if (gExchanges == null) {
            gExchanges = new ArrayList<>();
            gExchanges.add(new Exchange("KOINEX", "Koinex", "https://koinex.in/", "EXT-Koinex"));
            gExchanges.add(new Exchange("ZEBPAY", "ZebPay", "", "zebpay.Application"));
        }
        return gExchanges;
    }

    /**
     * Returns the first match by id, or an empty string if there is no list or no match.
     */
    private static String getExchangeNameById(String id) {
        if (gExchanges != null) {
            for (Exchange ex : gExchanges) {
                if (ex.id.equals(id)) {
                    return ex.name;
                }
            }
        }
        return "";
    }

    private static void resetSupportedKoins() {
        gSupportedKoins = new ArrayList<>();
    }

    public static void updateCurrentPrimaryExchange(String newPrimaryExchange) {
        // An empty id is ignored; a null id throws a NullPointerException from isEmpty.
        if (newPrimaryExchange.isEmpty()) {
            return;
        }
        gPrimaryExchangeId = newPrimaryExchange;
        gPrimaryExchangeName = getExchangeNameById(gPrimaryExchangeId);

        // The list is replaced with a new empty list, so references held elsewhere keep the old
        // contents.
        resetSupportedKoins();
        // Start-of-day prices belong to the old exchange. Gains are not recomputed until new ones
        // are set; the portfolio's start-of-day value, zeroed here, is recomputed with them.
        gStartOfDayPrices = null;
        // Zero makes the next price update rebuild the start-of-day worth, once new start-of-day
        // prices are set.
        if (gPortFolio != null) {
            gPortFolio.startOfDayNetWorth = 0;
        }

        //Notifications
        NotificationManager.updateExchangeSubscription(gPrimaryExchangeId);
    }


    public  static void updateCurrentLanguage(String newLanguage){
        // New lists replace the cached articles, so lists already handed out keep the old
        // language's items.
        gNewsArticlesList = new ArrayList<>();
        gKnowledgeBaseList = new ArrayList<>();
        //Notifications
        NotificationManager.updateLanguageSubscription(newLanguage);
    }

    public static void updateCurrentPrimaryCurrency(String newPrimaryCurrency) {
        if (newPrimaryCurrency.isEmpty()) {
            return;
        }
        // Only the code changes here; gPrimaryCurrencyName is not updated.
        gPrimaryCurrencyCode = newPrimaryCurrency;
        updateCurrencyConversionRate();
    }

    /**
     * Reads gPrimaryExchangeId, gPrimaryCurrencyCode and gCurrencyRate, so call it again after any
     * of them changes.
     */
    public static void updateCurrencyConversionRate() {
        String exchangeCurrency = getCurrencyForExchange(gPrimaryExchangeId);
        gCurrencyConversionRate = calculateConversionRate(exchangeCurrency, gPrimaryCurrencyCode);
        //also calculate conversion rate between exchange and portfolio currencies
        if (gPortFolio != null) {
            gPortFolio.portfolioToExchangeConversionRate = calculateConversionRate(gPortFolio.baseCurrency, exchangeCurrency);
        }
    }

    /**
     * Example: rates USD=1 and INR=65 give USD→INR = 65/1 = 65. Returns 1 when rates are missing,
     * either code is null, or either code is absent. A stored rate of exactly -1 is treated as
     * absent.
     */
    public static double calculateConversionRate(String srcCurrency, String destCurrency) {
        //rates share a common base, so divide dest_value by src_value
        if ((gCurrencyRate != null) && (srcCurrency != null) && (destCurrency != null)) {
            double srcCurrencyBase = -1;
            if (gCurrencyRate.rates.containsKey(srcCurrency)) {
                srcCurrencyBase = gCurrencyRate.rates.get(srcCurrency);
            }
            double destCurrencyBase = -1;
            if (gCurrencyRate.rates.containsKey(destCurrency)) {
                destCurrencyBase = gCurrencyRate.rates.get(destCurrency);
            }
            if ((srcCurrencyBase != -1) && (destCurrencyBase != -1)) {
                return destCurrencyBase / srcCurrencyBase;
            }
        }
        return 1;
    }

    /**
     * Returns null for an unknown id or when no list is set.
     */
    public static String getCurrencyForExchange(String exchangeId) {
        if (gExchanges != null) {
            for (Exchange ex : gExchanges) {
                if (ex.id.equals(exchangeId)) {
                    return ex.primaryCurrency;
                }
            }
        }
        return null;
    }


    //sort the koins and return the sorted list of koin codes
    public static List<String> sortKoinsList(Comparator comp) {
        // Sorts a copy, so gKoinsMap is unchanged. The comparator receives Koin objects. Ties keep
        // the map's hash iteration order, because Collections.sort is stable.
        List<Koin> sortedKoins = new ArrayList<>(gKoinsMap.values());
        Collections.sort(sortedKoins, comp);
        List<String> sortedKoinCodes = new ArrayList<>();
        for (Koin koin : sortedKoins) {
            sortedKoinCodes.add(koin.code);
        }
        return sortedKoinCodes;
    }

}
