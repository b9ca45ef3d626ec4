/*
 * Runs the all-exchanges screen under Robolectric against the backend replacement. Once loaded,
 * the table lists every exchange's prices converted into the display currency. With the backend
 * down it shows the error toast and keeps only its header row.
 */
package com.veldevia.cryptokoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrencoskun.tableview.TableView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AllExchangesTickerActivityTest {

    /**
     * Collects the text of each child of a row in order; every child must be a TextView.
     */
    private static List<String> texts(View row) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) row).getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void tableShowsEveryExchangeInTheDisplayCurrency() throws Exception {
        AppRun.start();
        AllExchangesTickerActivity activity = Robolectric.setupActivity(AllExchangesTickerActivity.class);
        final View progressBar = activity.findViewById(R.id.all_exchanges_progress_bar);
        // The progress bar goes away when loading ends, whether it succeeded or failed.
        AppRun.waitFor(() -> progressBar.getVisibility() == View.GONE);

        TableView table = activity.findViewById(R.id.all_exchanges_ticker);
        // One header row plus one row per exchange: three exchanges.
        assertEquals(4, table.getChildCount());
        // koins by how many exchanges list them, ties in alphabetical order
        assertEquals(List.of("Exchange", "BTC", "ETH", "BCH", "LTC", "XRP"), texts(table.getChildAt(0)));
        List<List<String>> rows = new ArrayList<>();
        for (int i = 1; i < table.getChildCount(); i++) {
            assertEquals(TableRow.class, table.getChildAt(i).getClass());
            rows.add(texts(table.getChildAt(i)));
        }
        // USD prices at 80 INR to the dollar; ZebPay lists no LTC or XRP
        assertTrue(rows.toString(), rows.contains(
                List.of("BITSTAMP", "4,960,000.00", "248,000.00", "40,000.00", "8,000.00", "48.00")));
        assertTrue(rows.toString(), rows.contains(
                List.of("ZEBPAY", "5,040,000.00", "252,000.00", "40,000.00", "-", "-")));
    }

    @Test
    public void networkErrorShowsAToast() throws Exception {
        AppRun.start();
        // Stopped before the activity exists so its request fails; finally restarts the backend
        // for the next test.
        BackendServer.stop();
        try {
            AllExchangesTickerActivity activity = Robolectric.setupActivity(AllExchangesTickerActivity.class);
            final View progressBar = activity.findViewById(R.id.all_exchanges_progress_bar);
            AppRun.waitFor(() -> progressBar.getVisibility() == View.GONE);
            assertEquals("Network error. Try again!", ShadowToast.getTextOfLatestToast());
            // Only the header row is left.
            assertEquals(1, ((TableView) activity.findViewById(R.id.all_exchanges_ticker)).getChildCount());
        } finally {
            BackendServer.start();
        }
    }
}
