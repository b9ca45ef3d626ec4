/*
 * Checks that picking values on SettingsActivity's preference screen writes through to the static
 * AppData fields, and that a resumed MainActivity shows the new exchange and language. The steps
 * run in order: currency, then exchange, whose prices the test waits for, then language. Each
 * change calls the preference's listener directly instead of tapping the list.
 */
package com.veldevia.cryptokoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevia.cryptokoins.dataprovider.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** As the list preference does when the user picks an entry. */
    private static boolean change(PreferenceFragment fragment, String key, String value) {
        Preference preference = fragment.findPreference(key);
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void eachChangeReachesAppData() throws Exception {
        ActivityController<MainActivity> main = AppRun.start(null, "token-alice");
        // MainActivity stays paused while settings is in front, so the news and status read after
        // resume must reflect the new settings.
        main.pause();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        assertTrue(change(fragment, Constants.PREF_PRIMARY_CURRENCY, "USD"));
        assertEquals("USD", AppData.gPrimaryCurrencyCode);
        assertEquals("US Dollar ($)", AppData.gPrimaryCurrencyName);
        assertEquals(1 / 80.0, AppData.gCurrencyConversionRate, 1e-12);

        change(fragment, Constants.PREF_PRIMARY_EXCHANGE_ID, "BITSTAMP");
        assertEquals("Bitstamp", AppData.gPrimaryExchangeName);
        // Switching exchange sets gStartOfDayPrices to null, as AppDataTest shows, so a non-null
        // map means the new exchange's data has arrived.
        AppRun.waitFor(() -> AppData.gStartOfDayPrices != null);
        assertEquals(62000, AppData.getKoinPrice("BTC"), 0);
        assertEquals(5, AppData.gSupportedKoins.size());
        assertEquals(1, AppData.gCurrencyConversionRate, 0);
        // Alice's 0.5 BTC and 2 ETH at Bitstamp's opening prices
        assertEquals(0.5 * 60000 + 2 * 3200, AppData.gPortFolio.startOfDayNetWorth, 1e-9);

        change(fragment, Constants.PREF_PRIMARY_LANGUAGE, "de");
        assertEquals("de", Constants.APP_LANGUAGE);
        main.resume();
        RecyclerView news = main.get().findViewById(R.id.news_recycler_view);
        // The news list is filled after resume; this waits until its single article, in German, is
        // bound.
        AppRun.waitFor(() -> news.getChildCount() == 1);
        assertEquals("Bitcoin steigt über das Frühjahrshoch",
                ((TextView) news.getChildAt(0).findViewById(R.id.news_heading)).getText().toString());
        assertTrue(((TextView) main.get().findViewById(R.id.main_status)).getText().toString().contains("Bitstamp"));
    }
}
