package com.veldevia.cryptokoins;

import android.content.Context;
import android.preference.PreferenceManager;

import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.model.Koin;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Utils {

    private static final DecimalFormat sPriceFormat = new DecimalFormat();

    /**
     * Prices show with grouping and two decimals, e.g. 1,234.50.
     */
    public static void setDecimalFormatterConfiguration() {
        sPriceFormat.setGroupingUsed(true);
        sPriceFormat.setMinimumFractionDigits(2);
        sPriceFormat.setMaximumFractionDigits(2);
    }

    public static String formatDoubleValue(double value) {
        return sPriceFormat.format(value);
    }

    public static String formatCurrencyNumberValue(long value) {
        return NumberFormat.getIntegerInstance().format(value);
    }

    /**
     * The symbol stands in brackets at the end of the name, e.g. "Indian Rupee (₹)" gives "₹".
     */
    public static String getSymbolFromCurrencyDisplayName(String displayName) {
        if (displayName == null || !displayName.endsWith(")") || !displayName.contains("(")) {
            return "";
        }
        return displayName.substring(displayName.lastIndexOf('(') + 1, displayName.length() - 1);
    }

    /**
     * Returns null when no koin in AppData.gKoinsMap has that name.
     */
    public static String getKoinCodeByName(String name) {
        for (Koin koin : AppData.gKoinsMap.values()) {
            if (koin.name.equals(name)) {
                return koin.code;
            }
        }
        return null;
    }

    /**
     * Reads the default shared preferences, which the settings screen writes.
     */
    public static String getPreference(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
