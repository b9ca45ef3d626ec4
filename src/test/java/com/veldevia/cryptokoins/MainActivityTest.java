/*
 * Starts the app through AppRun and checks what the main screen loads into AppData and shows. It
 * also checks what a news tap opens, how a reused news row is rebound, and that prices refresh
 * while the screen is open.
 */
package com.veldevia.cryptokoins;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.veldevia.cryptokoins.dataprovider.AppData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheBackendDataAndShowsTheNews() throws Exception {
        // With a token AppRun also waits for the portfolio.
        MainActivity main = AppRun.start(null, "token-alice").get();

        assertEquals(3, AppData.gExchanges.size());
        assertEquals("Koinex", AppData.gPrimaryExchangeName);
        assertEquals("Indian Rupee (₹)", AppData.gPrimaryCurrencyName);
        assertEquals(5000000, AppData.getKoinPrice("BTC"), 0);
        assertEquals(4800000, AppData.gStartOfDayPrices.get("BTC"), 0);
        // The base currency's rate is 1 because loadInitialData adds it that way.
        assertEquals(1, AppData.gCurrencyRate.rates.get("USD"), 0);
        assertEquals(4, AppData.gSupportedKoins.size());
        assertEquals(3000000, AppData.gPortFolio.currentNetWorth, 0);
        // Topics from the first-start subscriptions, the chosen exchange and the app language.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(
                java.util.Arrays.asList("news_update", "price_update", "exchange_KOINEX", "lang_en")));

        RecyclerView news = main.findViewById(R.id.news_recycler_view);
        assertEquals(3, news.getAdapter().getItemCount());
        assertEquals("Bitcoin climbs past its spring high",
                ((TextView) news.getChildAt(0).findViewById(R.id.news_heading)).getText().toString());
        assertEquals("Source: Koin Times", ((TextView) news.getChildAt(0).findViewById(R.id.news_source)).getText().toString());
    }

    @Test
    public void newsTapOpensTheArticleAndARecycledRowShowsItsOwnThumbnail() throws Exception {
        MainActivity main = AppRun.start().get();
        RecyclerView news = main.findViewById(R.id.news_recycler_view);
        // The second row holds the second article.
        news.getChildAt(1).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/eth-fees", opened.getDataString());

        // the first article's row, showing its image, is bound to the third, which has none
        NewsListAdapter.CustomViewHolder row = (NewsListAdapter.CustomViewHolder) news.getChildViewHolder(news.getChildAt(0));
        // A red image on the first row lets the check below see whether binding the third article,
        // which has no image, replaced it with the default thumbnail.
        row.newsThumbnail.setImageDrawable(new ColorDrawable(Color.RED));
        ((NewsListAdapter) news.getAdapter()).onBindViewHolder(row, 2);
        // Image loading answers on the main looper.
        AppRun.run(100);
        assertEquals(R.drawable.default_thumbnail, shadowOf(row.newsThumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pricesAreRefreshedWhileOpen() throws Exception {
        AppRun.start();
        // A price of 1 only goes away when a ticker response writes a new one.
        AppData.gKoinsMap.get("BTC").currentPrice = 1;
        // Advances the clock one refresh period so the runnable posted in onResume fires.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.TICKER_REFRESH_MILLIS));
        AppRun.waitFor(() -> AppData.getKoinPrice("BTC") != 1);
        assertEquals(5000000, AppData.getKoinPrice("BTC"), 0);
    }
}
