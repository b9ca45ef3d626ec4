/*
 * Plain JUnit tests of the computations on AppData's static fields: currency conversion and its
 * fallback to 1, prices feeding koin gains and portfolio totals, parsing of each backend answer,
 * koin sorting and switching exchange. Every field is static and shared across tests, so setUp
 * rebuilds them before each test from fixed data. That data is KOINEX in INR, GDAX in EUR, rates
 * of 1 USD = 80 INR = 0.9 EUR, and BTC and ETH at zero prices.
 */
package com.veldevia.cryptokoins.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldevia.cryptokoins.model.Exchange;
import com.veldevia.cryptokoins.model.Koin;
import com.veldevia.cryptokoins.model.Portfolio;
import com.veldevia.cryptokoins.model.Transaction;
import com.veldevia.cryptokoins.network.JsonContentParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of AppData and JsonContentParser, on JSON shaped as the backend sends it.
 */
public class AppDataTest {

    @Before
    public void setUp() throws Exception {
        // The JSON uses unquoted keys and single quotes, which org.json's parser accepts.
        AppData.gExchanges = JsonContentParser.parseExchanges(new JSONArray(
                "[{id:'KOINEX',name:'Koinex',primaryCurrency:'INR'},{id:'GDAX',name:'GDAX',primaryCurrency:'EUR'}]"));
        AppData.gCurrencyRate = JsonContentParser.parseCurrencyRates(new JSONObject(
                "{base:'USD',rates:{USD:1,INR:80,EUR:0.9}}"));
        // gKoinsMap is static and the tests change its entries, so it is emptied before
        // initKoinsMap fills it again.
        AppData.gKoinsMap.clear();
        AppData.initKoinsMap(Arrays.asList(new Koin("BTC", "Bitcoin", 0, 0, 0, 0, 0), new Koin("ETH", "Ethereum", 0, 0, 0, 0, 0)));
        // With no start-of-day prices and no portfolio, each test starts as if no data had loaded
        // yet.
        AppData.gStartOfDayPrices = null;
        AppData.gPortFolio = null;
        AppData.gPrimaryExchangeId = "KOINEX";
        AppData.gPrimaryCurrencyCode = "INR";
    }

    @Test
    public void conversionRateAndItsFallback() {
        // INR to EUR goes through the USD base: 0.9 / 80 = 0.01125. USD to INR is 80 / 1.
        assertEquals(0.01125, AppData.calculateConversionRate("INR", "EUR"), 1e-12);
        assertEquals(80, AppData.calculateConversionRate("USD", "INR"), 0);
        // An unknown currency, or a null one, makes the rate 1 instead of failing.
        assertEquals(1, AppData.calculateConversionRate("INR", "JPY"), 0);
        assertEquals(1, AppData.calculateConversionRate(null, "INR"), 0);
        // Exchanges are looked up by id. "Koinex" is only the name of KOINEX, so the lookup finds
        // none.
        assertEquals("EUR", AppData.getCurrencyForExchange("GDAX"));
        assertNull(AppData.getCurrencyForExchange("Koinex"));

        // The rate runs from the exchange's INR to the new primary EUR, which gives the same
        // 0.01125.
        AppData.updateCurrentPrimaryCurrency("EUR");
        assertEquals(0.01125, AppData.gCurrencyConversionRate, 1e-12);
        // An empty code is ignored, and the primary currency stays EUR.
        AppData.updateCurrentPrimaryCurrency("");
        assertEquals("EUR", AppData.gPrimaryCurrencyCode);
        // Without any rates at all, the rate also falls back to 1.
        AppData.gCurrencyRate = null;
        assertEquals(1, AppData.calculateConversionRate("INR", "EUR"), 0);
    }

    @Test
    public void todaysGainAndPortfolioValuesFollowPricesAndQuantities() throws Exception {
        AppData.gPortFolio = JsonContentParser.parsePortfolio(new JSONObject(
                "{baseCurrency:'USD',transactions:{BTC:{quantity:2,costPrice:50},DOGE:{quantity:10,costPrice:1}}}"));
        // The portfolio's USD to KOINEX's INR is 80 / 1 = 80.
        AppData.updateCurrencyConversionRate();
        assertEquals(80, AppData.gPortFolio.portfolioToExchangeConversionRate, 0);

        Map<String, Double> prices = new HashMap<>();
        prices.put("BTC", 8800.0);
        prices.put("XRP", 1.0);
        // XRP is not in gKoinsMap and DOGE has no price, so BTC alone gives a net worth of 2 ×
        // 8,800 = 17,600. DOGE's cost still counts: (2 × 50 + 10 × 1) × 80 = 8,800.
        AppData.updateKoinPrices(prices);
        assertEquals(17600, AppData.gPortFolio.currentNetWorth, 0);
        assertEquals((2 * 50 + 10 * 1) * 80, AppData.gPortFolio.totalCostPrice, 0);
        // no start-of-day prices yet: no gain, no start value
        assertEquals(0, AppData.gKoinsMap.get("BTC").todaysGain, 0);
        assertEquals(0, AppData.gPortFolio.startOfDayNetWorth, 0);
        // Prices for koins missing from the map are not added to it.
        assertTrue(!AppData.gKoinsMap.containsKey("XRP"));

        AppData.gStartOfDayPrices = new HashMap<>();
        AppData.gStartOfDayPrices.put("BTC", 8000.0);
        AppData.gStartOfDayPrices.put("ETH", 0.0);
        prices.put("ETH", 5.0);
        AppData.updateKoinPrices(prices);
        // The day's gain is a percentage of the opening price: (8,800 − 8,000) / 8,000 × 100 = 10.
        assertEquals(10, AppData.gKoinsMap.get("BTC").todaysGain, 1e-9);
        // An opening price of 0 gives a gain of 0.
        assertEquals(0, AppData.gKoinsMap.get("ETH").todaysGain, 0);
        // The start-of-day worth is 2 BTC × 8,000.
        assertEquals(16000, AppData.gPortFolio.startOfDayNetWorth, 0);

        prices.put("BTC", 7600.0);
        AppData.updateKoinPrices(prices);
        // (7,600 − 8,000) / 8,000 × 100 = −5, and the net worth is 2 × 7,600 = 15,200.
        assertEquals(-5, AppData.gKoinsMap.get("BTC").todaysGain, 1e-9);
        assertEquals(15200, AppData.gPortFolio.currentNetWorth, 0);

        AppData.gPortFolio.transactions.put("BTC", new Transaction(3, 50));
        // onPortfolioQuantityUpdated recomputes from the prices already held: 3 × 7,600 = 22,800,
        // 3 × 8,000 = 24,000, and (3 × 50 + 10) × 80 = 12,800.
        AppData.onPortfolioQuantityUpdated();
        assertEquals(22800, AppData.gPortFolio.currentNetWorth, 0);
        assertEquals(24000, AppData.gPortFolio.startOfDayNetWorth, 0);
        assertEquals((3 * 50 + 10) * 80, AppData.gPortFolio.totalCostPrice, 0);
    }

    @Test
    public void parseInitialDataStopsAtTheFirstMissingKey() throws Exception {
        Map<String, Object> data = JsonContentParser.parseInitialData(new JSONObject(
                "{ticker:{prices:{BTC:10},updatedTimeEpoch:7},openingPrices:{BTC:9},koins:[{code:'BTC',name:'Bitcoin'}],"
                        + "supportedKoinsList:['BTC']}"));
        // currencyRate is missing, so parsing stops after ticker, tickerTimestamp and
        // openingPrices. The koins and supported list that follow are present but never read.
        assertEquals(3, data.size());
        // Prices come back as Double, and the ticker's updatedTimeEpoch comes back as a Long under
        // its own key.
        assertEquals(10.0, ((Map<?, ?>) data.get("ticker")).get("BTC"));
        assertEquals(7L, data.get("tickerTimestamp"));
        assertEquals(9.0, ((Map<?, ?>) data.get("openingPrices")).get("BTC"));

        data = JsonContentParser.parseInitialData(new JSONObject(
                "{ticker:{prices:{BTC:10},updatedTimeEpoch:7},openingPrices:{},currencyRate:{base:'USD',rates:{}},"
                        + "koins:[{code:'BTC',name:'Bitcoin'}],supportedKoinsList:['BTC']}"));
        // Empty openingPrices and empty rates still count as present, so all six entries are
        // filled.
        assertEquals(6, data.size());
        assertEquals("Bitcoin", ((List<Koin>) data.get("koins")).get(0).name);
        assertEquals(Arrays.asList("BTC"), data.get("supportedKoinsList"));
    }

    @Test
    public void parseCallsOnBadInput() throws Exception {
        // A parser of one object answers null on a wrongly typed field; a list parser skips any
        // entry it cannot read.
        assertNull(JsonContentParser.parseTicker(new JSONObject("{prices:5}")));
        assertTrue(JsonContentParser.parseNewsArticles(new JSONArray("[1]")).isEmpty());
        assertTrue(JsonContentParser.parseExchanges(new JSONArray("['x']")).isEmpty());
        assertTrue(JsonContentParser.parseKoinsMarketCap(new JSONArray("[[]]")).isEmpty());
        assertNull(JsonContentParser.parsePortfolio(new JSONObject("{transactions:5}")));
        assertNull(JsonContentParser.parseCurrencyRates(new JSONObject("{rates:5}")));
        List<Koin> koins = JsonContentParser.parseExtendedTicker(new JSONObject(
                "{koins:[{code:'BTC',currentPrice:1,min24Hours:0.5,max24Hours:2,volume:9},{code:'ETH'}]}"));
        // ETH lacks the price fields and is left out; BTC's volume is read into volume24Hours.
        assertEquals(1, koins.size());
        assertEquals(9, koins.get(0).volume24Hours, 0);
    }

    @Test
    public void sortKoinsListReturnsTheCodesInOrder() {
        AppData.gKoinsMap.get("BTC").currentPrice = 2;
        AppData.gKoinsMap.get("ETH").currentPrice = 1;
        // sortKoinsList answers the codes, not the Koin objects, in the comparator's order: ETH at
        // 1 before BTC at 2.
        assertEquals(Arrays.asList("ETH", "BTC"),
                AppData.sortKoinsList(Comparator.comparingDouble((Koin koin) -> koin.currentPrice)));
    }

    @Test
    public void changingTheExchangeDropsItsStartOfDayPricesAndSupportedKoins() {
        AppData.gStartOfDayPrices = new HashMap<>();
        AppData.gSupportedKoins = new ArrayList<>(Arrays.asList("BTC"));
        // An empty id is ignored, and the exchange and its supported koins stay as they were.
        AppData.updateCurrentPrimaryExchange("");
        assertEquals("KOINEX", AppData.gPrimaryExchangeId);
        assertEquals(1, AppData.gSupportedKoins.size());

        AppData.updateCurrentPrimaryExchange("GDAX");
        assertEquals("GDAX", AppData.gPrimaryExchangeId);
        assertEquals("GDAX", AppData.gPrimaryExchangeName);
        // Switching to another exchange drops the previous exchange's opening prices and supported
        // koins.
        assertNull(AppData.gStartOfDayPrices);
        assertTrue(AppData.gSupportedKoins.isEmpty());
        AppData.updateCurrencyConversionRate();
        // GDAX prices in EUR and the primary currency is INR, so the rate is 80 / 0.9 ≈ 88.89.
        assertEquals(80 / 0.9, AppData.gCurrencyConversionRate, 1e-9);
    }
}
