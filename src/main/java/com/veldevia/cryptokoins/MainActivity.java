/*
 * Loads the backend's data into AppData's static fields and shows it on the main screen. onCreate
 * fetches the exchange list. That response sets the exchange and currency from the settings,
 * subscribes to topics on first start and then fetches that exchange's prices, rates and koins.
 * The portfolio request runs at the same time, once the signed-in user's token is known. Between
 * onResume and onPause a self-reposting Runnable fetches prices every
 * Constants.TICKER_REFRESH_MILLIS. SettingsActivity reuses updateCurrency and loadInitialData, and
 * every request goes through send with one shared error toast.
 */
package com.veldevia.cryptokoins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.model.CurrencyRate;
import com.veldevia.cryptokoins.model.Koin;
import com.veldevia.cryptokoins.network.JsonContentParser;
import com.veldevia.cryptokoins.network.VolleySingleton;
import com.veldevia.cryptokoins.notification.NotificationManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: reads the settings, loads the backend's data into AppData, shows the news and
 * refreshes the chosen exchange's prices every Constants.TICKER_REFRESH_MILLIS while it is open.
 */
public class MainActivity extends AppCompatActivity {

    private NewsListAdapter mNewsListAdapter;
    private TextView mStatusView;

    /**
     * Created with the activity on the main thread, so it posts to the main looper, where the
     * ticker runnable and Volley's responses both run.
     */
    private Handler mHandler = new Handler();
    private Runnable mTickerRefresh = new Runnable() {
        @Override
        public void run() {
            loadTicker();
            // Reposting itself keeps the refresh going; only onPause's removeCallbacks ends the
            // chain, which stops fetching once the screen is hidden.
            mHandler.postDelayed(this, Constants.TICKER_REFRESH_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The shared price format must be set before any screen formats a price, e.g. 1234.5 shows
        // as 1,234.50.
        Utils.setDecimalFormatterConfiguration();
        // Writes the preferences XML defaults into shared preferences; with false this is done
        // only on the first run, so later getPreference reads find a value.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // loadNews and the first-start language topic read Constants.APP_LANGUAGE, so the saved
        // language must be in place before either runs.
        Constants.APP_LANGUAGE = Utils.getPreference(this, Constants.PREF_PRIMARY_LANGUAGE, Constants.APP_LANGUAGE);

        mStatusView = findViewById(R.id.main_status);
        RecyclerView newsView = findViewById(R.id.news_recycler_view);
        mNewsListAdapter = new NewsListAdapter(this);
        newsView.setAdapter(mNewsListAdapter);

        // Both requests go out at once; the portfolio does not wait for the exchange data.
        loadExchanges();
        loadPortfolio();

        // Started from a news notification
        if ("notification_news".equals(getIntent().getStringExtra("type"))) {
            // The notification's intent carries the article url as an extra; the viewer opens over
            // the main screen, which still loads its data.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The news list is empty at the start and after a language change
        if (AppData.gNewsArticlesList.isEmpty()) {
            loadNews();
        }
        showData();
        mHandler.postDelayed(mTickerRefresh, Constants.TICKER_REFRESH_MILLIS);
    }

    @Override
    protected void onPause() {
        // Stops the refresh loop started in onResume; without it the Handler would keep fetching
        // prices and keep this activity referenced after it leaves the screen.
        mHandler.removeCallbacks(mTickerRefresh);
        super.onPause();
    }

    private void showData() {
        // Runs on resume and again when the exchange list arrives, since the exchange and currency
        // names are only set in that response.
        mStatusView.setText(getString(R.string.exchange) + ": " + AppData.gPrimaryExchangeName + "   "
                + getString(R.string.currency) + ": " + AppData.gPrimaryCurrencyName);
        mNewsListAdapter.notifyDataSetChanged();
    }

    private void loadExchanges() {
        send(this, new JsonArrayRequest(Request.Method.GET, Constants.URL_EXCHANGES_LIST, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        AppData.gExchanges = JsonContentParser.parseExchanges(response);
                        // The stored exchange id wins; with none saved the first exchange from the
                        // backend list is used, so the list must be parsed first.
                        AppData.updateCurrentPrimaryExchange(Utils.getPreference(MainActivity.this,
                                Constants.PREF_PRIMARY_EXCHANGE_ID, AppData.getExchangesList().get(0).id));
                        // With no saved currency the code is "", which matches no currency_codes
                        // entry, so gPrimaryCurrencyName is left as it was.
                        updateCurrency(MainActivity.this, Utils.getPreference(MainActivity.this, Constants.PREF_PRIMARY_CURRENCY, ""));
                        subscribeToTopicsOnFirstStart();
                        // Its URL ends with the gPrimaryExchangeId set just above.
                        loadInitialData(MainActivity.this);
                        showData();
                    }
                }, networkErrorListener(this)));
    }

    private void subscribeToTopicsOnFirstStart() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written only after the subscriptions are requested, so they happen once per
        // install unless preferences are cleared.
        if (!preferences.getBoolean(Constants.PREF_TOPIC_SUBSCRIPTION_DONE, false)) {
            // The exchange's topic: AppData.updateCurrentPrimaryExchange
            NotificationManager.subscribeToAllTopics();
            NotificationManager.updateLanguageSubscription(Constants.APP_LANGUAGE);
            preferences.edit().putBoolean(Constants.PREF_TOPIC_SUBSCRIPTION_DONE, true).apply();
        }
    }

    /**
     * Sets the display currency's code and its name from the settings' currency list.
     */
    static void updateCurrency(Context context, String currencyCode) {
        AppData.updateCurrentPrimaryCurrency(currencyCode);
        // currency_codes and currency_names are parallel arrays: the code's index picks the name,
        // e.g. a code at index 2 takes names[2]. An unknown code gives -1 and keeps the old name,
        // while the code itself is still stored above.
        int index = Arrays.asList(context.getResources().getStringArray(R.array.currency_codes)).indexOf(currencyCode);
        if (index >= 0) {
            AppData.gPrimaryCurrencyName = context.getResources().getStringArray(R.array.currency_names)[index];
        }
    }

    /**
     * Loads the prices, opening prices, currency rates and koins of AppData.gPrimaryExchangeId.
     */
    @SuppressWarnings("unchecked")
    static void loadInitialData(Context context) {
        // The exchange id is read when the request is built, so callers set the exchange first.
        send(context, new JsonObjectRequest(Request.Method.GET, Constants.URL_APP_INIT + AppData.gPrimaryExchangeId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Map<String, Object> data = JsonContentParser.parseInitialData(response);
                        // The parse stops at the first missing key, and this one comes last
                        if (!data.containsKey("supportedKoinsList")) {
                            // Returning here leaves AppData untouched and gInitialDataRefreshed
                            // unchanged.
                            return;
                        }
                        AppData.initKoinsMap((List<Koin>) data.get("koins"));
                        AppData.gSupportedKoins = (List<String>) data.get("supportedKoinsList");
                        AppData.gCurrencyRate = (CurrencyRate) data.get("currencyRate");
                        // Adds the base currency to its own rates at 1, so rates holds an entry
                        // for the base too, e.g. USD maps to 1.
                        AppData.gCurrencyRate.rates.put(AppData.gCurrencyRate.base, 1d);
                        AppData.gStartOfDayPrices = (Map<String, Double>) data.get("openingPrices");
                        AppData.updateCurrencyConversionRate();
                        AppData.updateKoinPrices((Map<String, Double>) data.get("ticker"));
                        // Set last, after every field above is filled, so code waiting on it sees
                        // complete data.
                        AppData.gInitialDataRefreshed = true;
                    }
                }, networkErrorListener(context)));
    }

    private void loadTicker() {
        send(this, new JsonObjectRequest(Request.Method.GET, Constants.URL_TICKER + AppData.gPrimaryExchangeId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Map<String, Double> prices = JsonContentParser.parseTicker(response);
                        // A null parse keeps the previous prices instead of clearing them.
                        if (prices != null) {
                            AppData.updateKoinPrices(prices);
                        }
                    }
                }, networkErrorListener(this)));
    }

    private void loadNews() {
        send(this, new JsonArrayRequest(Request.Method.GET, Constants.URL_NEWS + "?lang=" + Constants.APP_LANGUAGE, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A non-empty list stops onResume from fetching the news again until the
                        // list is emptied.
                        AppData.gNewsArticlesList = JsonContentParser.parseNewsArticles(response);
                        mNewsListAdapter.notifyDataSetChanged();
                    }
                }, networkErrorListener(this)));
    }

    /**
     * Loads the signed-in user's portfolio; nobody signed in, nothing is loaded.
     */
    private void loadPortfolio() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            // gPortFolio stays null, so openPortfolio asks the user to sign in.
            return;
        }
        // false takes the cached token unless it has expired; only success is handled, so no
        // portfolio request is sent when the token call fails.
        user.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult result) {
                final String idToken = result.getToken();
                send(MainActivity.this, new StringRequest(Request.Method.POST, Constants.URL_PORTFOLIO,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // On bad JSON the previous portfolio is kept and the
                                // recalculations below are skipped.
                                try {
                                    AppData.gPortFolio = JsonContentParser.parsePortfolio(new JSONObject(response));
                                } catch (JSONException e) {
                                    return;
                                }
                                AppData.updateCurrencyConversionRate();
                                AppData.onPortfolioQuantityUpdated();
                            }
                        }, networkErrorListener(MainActivity.this)) {
                    // The id token goes as the form field "token" of the POST body.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", idToken);
                        return params;
                    }
                });
            }
        });
    }

    private static void send(Context context, Request<?> request) {
        // Every fetch goes to the network, so repeated ticker requests to the same URL get no
        // stored response.
        request.setShouldCache(false);
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    private static Response.ErrorListener networkErrorListener(final Context context) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Network error. Try again!", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Click handlers named in the layout; the View parameter is required by that binding.
     */
    public void openPortfolio(View view) {
        // gPortFolio is set only when loadPortfolio's response parses, so without a signed-in user
        // this branch shows the toast.
        if (AppData.gPortFolio == null) {
            Toast.makeText(this, "Please sign in", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(this, PortfolioActivity.class));
        }
    }

    public void openAllExchanges(View view) {
        startActivity(new Intent(this, AllExchangesTickerActivity.class));
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
