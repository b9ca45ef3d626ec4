/*
 * Builds the settings screen from the preferences XML. It fills the exchange list from AppData's
 * loaded exchanges and the language list from Constants.SUPPORTED_APP_LANGS. Each change goes into
 * AppData as it is made: a currency change renames the display currency, an exchange change
 * reloads that exchange's data, and a language change updates the language for the next news
 * fetch.
 */
package com.veldevia.cryptokoins;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.model.Exchange;

import java.util.List;
import java.util.Locale;

/**
 * Display currency, exchange and language; each change goes to AppData at once.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // The exchange list comes from the main screen's earlier fetch; names and ids are
            // copied into two parallel arrays in the same order.
            List<Exchange> exchanges = AppData.getExchangesList();
            String[] exchangeNames = new String[exchanges.size()];
            String[] exchangeIds = new String[exchanges.size()];
            for (int i = 0; i < exchanges.size(); i++) {
                exchangeNames[i] = exchanges.get(i).name;
                exchangeIds[i] = exchanges.get(i).id;
            }
            ListPreference exchangePreference = (ListPreference) findPreference(Constants.PREF_PRIMARY_EXCHANGE_ID);
            exchangePreference.setEntries(exchangeNames);
            exchangePreference.setEntryValues(exchangeIds);
            if (exchangePreference.getValue() == null) {
                // With nothing saved the first exchange is selected, the same default MainActivity
                // uses.
                exchangePreference.setValue(exchangeIds[0]);
            }

            String[] languageNames = new String[Constants.SUPPORTED_APP_LANGS.length];
            for (int i = 0; i < languageNames.length; i++) {
                // A code shows by its name in the device language, e.g. "en" as English on an
                // English device.
                languageNames[i] = new Locale(Constants.SUPPORTED_APP_LANGS[i]).getDisplayLanguage();
            }
            ListPreference languagePreference = (ListPreference) findPreference(Constants.PREF_PRIMARY_LANGUAGE);
            languagePreference.setEntries(languageNames);
            languagePreference.setEntryValues(Constants.SUPPORTED_APP_LANGS);

            findPreference(Constants.PREF_PRIMARY_CURRENCY).setOnPreferenceChangeListener(this);
            exchangePreference.setOnPreferenceChangeListener(this);
            languagePreference.setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String value = (String) newValue;
            // Only three preferences have this listener, so default is the language one.
            switch (preference.getKey()) {
                case Constants.PREF_PRIMARY_CURRENCY:
                    MainActivity.updateCurrency(getActivity(), value);
                    break;
                case Constants.PREF_PRIMARY_EXCHANGE_ID:
                    // The exchange is changed before the reload because loadInitialData builds its
                    // URL from gPrimaryExchangeId.
                    AppData.updateCurrentPrimaryExchange(value);
                    MainActivity.loadInitialData(getActivity());
                    break;
                default:
                    // The main screen fetches the news again once it shows
                    Constants.APP_LANGUAGE = value;
                    AppData.updateCurrentLanguage(value);
            }
            // true lets the preference save the new value.
            return true;
        }
    }
}
