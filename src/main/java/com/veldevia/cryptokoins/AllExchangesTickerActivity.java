/*
 * Shows ticker prices from all exchanges in one grid. onCreate builds the table and starts a
 * single GET, and the response is parsed into mTicker. preprocessData then turns mTicker into the
 * three lists the adapter needs: koin column headers ordered by how many exchanges list them,
 * exchange row headers, and one row of converted prices per exchange. The progress bar stays
 * visible until the request succeeds or fails.
 */
package com.veldevia.cryptokoins;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrencoskun.tableview.TableView;
import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.network.JsonContentParser;
import com.veldevia.cryptokoins.network.VolleySingleton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

public class AllExchangesTickerActivity extends AppCompatActivity {

    /**
     * Maps each exchange name to its koin prices; it is null until a response parses.
     */
    Map<String, Map<String, Double>> mTicker;

    TableView mTableView;
    ProgressBar mProgressBar;

    /**
     * Holds one list per exchange row, in mExchanges order, with one value per koin in mKoins
     * order; -1 marks a koin that the exchange does not list.
     */
    private List<List<Double>> cells;
    List<String> mKoins;
    List<String> mExchanges;
    private AllExchangesTickerAdapter mTableViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_exchanges_ticker);
        initUI();
        getAllExchangesTickerPrices();
    }

    void initUI() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        mProgressBar = findViewById(R.id.all_exchanges_progress_bar);
        mTableView = findViewById(R.id.all_exchanges_ticker);
        mTableViewAdapter = new AllExchangesTickerAdapter(this);
        mTableView.setAdapter(mTableViewAdapter);
        mTableViewAdapter.setAllItems(mKoins, mExchanges, cells);

    }

    private void preprocessData() {

        mExchanges = new ArrayList<>(mTicker.keySet());

        // Sort koins by their occurrence in all exchanges (in descending order)
        Map<String, Integer> koinOcc = new TreeMap<>();
        for (Map<String, Double> exchKoins : mTicker.values()) {
            for (String koin : exchKoins.keySet()) {
                // Counts how many exchanges list each koin. The TreeMap keeps its keys
                // alphabetical, which sets the order among equal counts. For example, if A lists
                // BTC and ETH and B lists only BTC, the counts are BTC 2 and ETH 1, so mKoins is
                // [BTC, ETH].
                int occ = !koinOcc.containsKey(koin) ? 1 : (1+koinOcc.get(koin));
                koinOcc.put(koin, occ);
            }
        }
        mKoins = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : entriesSortedByValues(koinOcc)) {
            mKoins.add(entry.getKey());
        }

        // Prepare populated cells
        cells = new ArrayList<>();
        for (String exchange : mExchanges) {
            // Prices are multiplied by this rate, from the exchange's currency to
            // gPrimaryCurrencyCode, so that every row shows the same currency.
            double conversionFactor = AppData.calculateConversionRate(
                    AppData.getCurrencyForExchange(exchange), AppData.gPrimaryCurrencyCode);
            Map<String, Double> exchKoins = mTicker.get(exchange);
            if (exchKoins != null) {
                List<Double> exchValues = new ArrayList<>();
                for (String koin : mKoins) {
                    Double koinValue = exchKoins.get(koin);
                    // In the example above, B's row is [BTC price times factor, -1].
                    exchValues.add(koinValue == null ? -1 : (conversionFactor * koinValue));
                }
                cells.add(exchValues);
            }
        }
    }

    void getAllExchangesTickerPrices() {

        mProgressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Constants.URL_TICKER + "all", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mTicker = JsonContentParser.parseAllExchangesTickers(response);
                        // If parsing yields null, the table keeps what it showed before and only
                        // the progress bar is hidden.
                        if (mTicker != null) {
                            preprocessData();
                            // Koins become the columns and exchanges the rows, because setAllItems
                            // takes column headers, then row headers, then cells.
                            mTableViewAdapter.setAllItems(mKoins, mExchanges, cells);
                        }
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(AllExchangesTickerActivity.this, "Network error. Try again!",
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "gzip");
                return headers;
            }
        };
        // Caching is off so that each call fetches fresh prices.
        jsonObjectRequest.setShouldCache(false);
        VolleySingleton.getInstance(AllExchangesTickerActivity.this).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Returns the entries ordered by value, highest first. The comparator never returns 0: a
     * TreeSet treats 0 as a duplicate and would drop koins with equal counts. A tie returns 1
     * instead, so the entry added later sorts after the earlier one, and equal values keep the
     * map's iteration order.
     */
    static <K,V extends Comparable<? super V>>
    SortedSet<Map.Entry<K,V>> entriesSortedByValues(Map<K,V> map) {
        SortedSet<Map.Entry<K,V>> sortedEntries = new TreeSet<>(
                new Comparator<Map.Entry<K,V>>() {
                    @Override public int compare(Map.Entry<K,V> e1, Map.Entry<K,V> e2) {
                        int res = e2.getValue().compareTo(e1.getValue());
                        return res != 0 ? res : 1;
                    }
                }
        );
        sortedEntries.addAll(map.entrySet());
        return sortedEntries;
    }

}
