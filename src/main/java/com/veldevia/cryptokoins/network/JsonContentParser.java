/*
 * Turns server JSON, given as org.json objects, into app maps, lists and model objects, mostly by
 * handing the JSON text to Gson. Each method is static and stands alone, except parseInitialData,
 * which reads the sections of one payload in a fixed order and passes them to parseTicker,
 * parseOpeningPrices, parseCurrencyRates and parseKoins. Failures are handled per method: some
 * return null, some an empty or partial list, and parseAllExchangesTickers and parseOpeningPrices
 * let Gson's unchecked exceptions reach the caller.
 */
package com.veldevia.cryptokoins.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldevia.cryptokoins.model.CurrencyRate;
import com.veldevia.cryptokoins.model.Exchange;
import com.veldevia.cryptokoins.model.Koin;
import com.veldevia.cryptokoins.model.KoinMarketCap;
import com.veldevia.cryptokoins.model.NewsArticle;
import com.veldevia.cryptokoins.model.Portfolio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonContentParser {

    /**
     * Maps only the nested "prices" object, so {"prices":{"BTC":5.0}} gives {BTC=5.0}. A missing
     * "prices" returns null, but a non-numeric price raises a Gson exception that this catch does
     * not handle.
     */
    public static Map<String, Double> parseTicker (JSONObject jsonObject) {
        try {
            JSONObject priceTicker= jsonObject.getJSONObject("prices");
            Gson gson= new Gson();
            return gson.fromJson(priceTicker.toString(), new TypeToken<HashMap<String, Double>>(){}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds each Koin by hand, passing "" and 0 for two constructor arguments. A bad element ends
     * the loop, so if the third of five entries lacks "volume", the caller gets a list of the
     * first two.
     */
    public static List<Koin> parseExtendedTicker (JSONObject jsonObject) {
        List<Koin> koins= new ArrayList<>();
        try {
            JSONArray koinsArray= jsonObject.getJSONArray("koins");
            for (int i= 0; i < koinsArray.length(); i++) {
                JSONObject koinObject= koinsArray.getJSONObject(i);
                Koin koin= new Koin(koinObject.getString("code"), "", 0, koinObject.getDouble("currentPrice"), koinObject.getDouble("min24Hours"),
                        koinObject.getDouble("max24Hours"), koinObject.getDouble("volume"));
                koins.add(koin);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return koins;
    }

    /**
     * Expects every top-level value to be an object of numbers, as in {"a":{"BTC":1.0}}. Nothing
     * is caught, so any other shape throws to the caller.
     */
    public static Map<String, Map<String, Double>> parseAllExchangesTickers(JSONObject jsonObject) {
        Gson gson= new Gson();
        return gson.fromJson(jsonObject.toString(), new TypeToken<HashMap<String, HashMap<String, Double>>>(){}.getType());
    }

    /**
     * Maps the object exactly as given, unlike parseTicker, so the caller must pass the flat price
     * map itself.
     */
    public static Map<String, Double> parseOpeningPrices (JSONObject jsonObject) {
        Gson gson= new Gson();
        return gson.fromJson(jsonObject.toString(), new TypeToken<HashMap<String, Double>>(){}.getType());
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so callers cannot add to or
     * remove from a successful result. Any failure is swallowed and returns the empty ArrayList
     * instead. The three list parsers below follow the same pattern.
     */
    private static List<Koin> parseKoins (JSONArray jsonArray) {
        List<Koin> koins= new ArrayList<>();
        try {
            Gson gson= new Gson();
            Koin[] koinsArray= gson.fromJson(jsonArray.toString(), Koin[].class);
            koins= Arrays.asList(koinsArray);
        } catch (Exception e) {
        }
        return koins;
    }

    public static List<NewsArticle> parseNewsArticles (JSONArray jsonArray) {
        List<NewsArticle> articles= new ArrayList<>();
        try {
            Gson gson= new Gson();
            NewsArticle[] articlesArray= gson.fromJson(jsonArray.toString(), NewsArticle[].class);
            articles= Arrays.asList(articlesArray);
        } catch (Exception e){
        }
        return articles;
    }

    public static List<KoinMarketCap> parseKoinsMarketCap (JSONArray jsonArray) {
        List<KoinMarketCap> koinsMarketCapList= new ArrayList<>();
        try {
            Gson gson= new Gson();
            KoinMarketCap[] koinsArray= gson.fromJson(jsonArray.toString(), KoinMarketCap[].class);
            koinsMarketCapList= Arrays.asList(koinsArray);
        } catch (Exception e){
        }
        return koinsMarketCapList;
    }

    public static List<Exchange> parseExchanges (JSONArray jsonArray) {
        List<Exchange> exchanges= new ArrayList<>();
        try {
            Gson gson= new Gson();
            Exchange[] exchangesArray= gson.fromJson(jsonArray.toString(), Exchange[].class);
            exchanges= Arrays.asList(exchangesArray);
        } catch (Exception e) {
        }
        return exchanges;
    }

    /**
     * Unlike the list parsers, a failure here returns null, so callers must check the result.
     */
    public static Portfolio parsePortfolio (JSONObject jsonObject) {
        Portfolio portfolio= null;
        try {
            Gson gson= new Gson();
            portfolio= gson.fromJson(jsonObject.toString(), Portfolio.class);
        } catch (Exception e) {
        }
        return portfolio;
    }

    /**
     * Returns null on any failure. MyFirebaseMessagingService stores the result in
     * AppData.gCurrencyRate and checks it for null before use.
     */
    public static CurrencyRate parseCurrencyRates (JSONObject jsonObject) {
        CurrencyRate currencyRate= null;
        try {
            Gson gson= new Gson();
            currencyRate= gson.fromJson(jsonObject.toString(), CurrencyRate.class);
        } catch (Exception e) {
        }
        return currencyRate;
    }

    /**
     * The values have different types (price maps, a Long timestamp, a CurrencyRate, a List<Koin>,
     * a List<String>), so callers must cast by key. The first missing section throws
     * JSONException, which ends parsing, so the map then holds only the sections read before it.
     */
    public static Map<String, Object> parseInitialData (JSONObject jsonObject) {
        Map<String, Object> data= new HashMap<>();
        try {
            // The ticker object carries both the "prices" map that parseTicker reads and the
            // "updatedTimeEpoch" timestamp.
            JSONObject ticker= jsonObject.getJSONObject("ticker");
            if (ticker != null) {
                data.put("ticker", parseTicker(ticker));
                data.put("tickerTimestamp", ticker.getLong("updatedTimeEpoch"));
            }
            JSONObject prices= jsonObject.getJSONObject("openingPrices");
            if (prices != null) {
                data.put("openingPrices", parseOpeningPrices(prices));
            }
            JSONObject rate= jsonObject.getJSONObject("currencyRate");
            if (rate != null) {
                data.put("currencyRate", parseCurrencyRates(rate));
            }
            JSONArray koinsList= jsonObject.getJSONArray("koins");
            if (koinsList != null) {
                data.put("koins", parseKoins(koinsList));
            }
            JSONArray supportedKoins= jsonObject.getJSONArray("supportedKoinsList");
            if (supportedKoins != null) {
                Gson gson= new Gson();
                // Gson reads the array as String[], so ["BTC","ETH"] gives a fixed-size list of
                // two codes.
                List<String> supportedKoinsList= Arrays.asList(gson.fromJson(supportedKoins.toString(), String[].class));
                data.put("supportedKoinsList", supportedKoinsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
