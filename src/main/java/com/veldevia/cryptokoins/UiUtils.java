package com.veldevia.cryptokoins;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class UiUtils {

    /**
     * Shows the change from start to current as an amount and a percentage, e.g. "1,000 (10.00%)",
     * green when up and red when down. A start of 0 shows 0%.
     */
    public static void setTodaysGain(double start, double current, TextView view, Context context) {
        double gain = current - start;
        double percent = start == 0 ? 0 : gain * 100 / start;
        view.setText(String.format(Locale.US, "%s (%.2f%%)", Utils.formatCurrencyNumberValue((long) gain), percent));
        view.setTextColor(ContextCompat.getColor(context, gain < 0 ? R.color.colorLoss : R.color.colorGain));
    }
}
