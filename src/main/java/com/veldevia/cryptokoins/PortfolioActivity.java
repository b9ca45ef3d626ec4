/*
 * Shows the signed-in user's portfolio from the shared AppData.gPortFolio: net worth, a gain
 * figure and a per-koin list fed by PortfolioListAdapter. onCreate builds the views in initUI and
 * fills them with updateUI. While the activity is resumed, a Handler reruns updateUI every
 * Constants.TICKER_REFRESH_MILLIS, and PortfolioAddDialogFragment calls onPortfolioUpdated after
 * saving a change. Layout click handlers switch between day's and overall gain and between current
 * and invested value, and open the add or edit dialog with the tapped button's id.
 */
package com.veldevia.cryptokoins;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.veldevia.cryptokoins.dataprovider.AppData;

public class PortfolioActivity extends AppCompatActivity implements PortfolioAddDialogFragment.OnPortfolioAddDialogFragmentListener {
    PortfolioListAdapter mPortfolioListAdapter;
    private TextView mNetWorthView;
    private TextView mTodaysGainView;
    private TextView mGainHeading;
    private TextView mPortfolioDetailsValueHeading;
    /**
     * Which gain updateUI shows; it starts at day's gain and only taps flip it.
     */
    boolean mShowDaysGain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_portfolio) + " " + Utils.getSymbolFromCurrencyDisplayName(AppData.gPrimaryCurrencyName));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portfolio);
        initUI();
        updateUI();
    }

    void initUI() {
        TextView userIdView = findViewById(R.id.portfolio_userid);
        mNetWorthView = findViewById(R.id.portfolio_total_value);
        mTodaysGainView = findViewById(R.id.portfolio_todays_gain);
        mGainHeading = findViewById(R.id.portfolio_gain_heading);
        mPortfolioDetailsValueHeading = findViewById(R.id.portfolio_details_value_heading);

        RecyclerView recyclerView = findViewById(R.id.portfolio_details_recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter copies the portfolio keys when it is created; later changes reach it only
        // through refreshData in updateUI.
        mPortfolioListAdapter = new PortfolioListAdapter();
        recyclerView.setAdapter(mPortfolioListAdapter);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userIdView.setText(user.getDisplayName());
        }

        // Checked once at creation, so later refreshes never show or hide the warning.
        showWarningIfKoinNotAvailableInExchange();
    }

    void updateUI() {
        // The cast to long drops the fraction, e.g. 1234.99 is formatted as 1234.
        mNetWorthView.setText(Utils.formatCurrencyNumberValue((long) AppData.gPortFolio.currentNetWorth));
        // Passing null redraws the current gain without switching it.
        onGainViewClicked(null);
        mPortfolioListAdapter.refreshData();
    }

    public void onGainViewClicked(View view) {
        // a tap switches between day's and overall gain, a refresh (no view) keeps the one shown
        if (view != null) {
            mShowDaysGain = !mShowDaysGain;
        }
        if (mShowDaysGain) {
            mGainHeading.setText(R.string.days_gain);
            // Day's gain compares current net worth with start-of-day net worth; overall gain
            // below compares it with total cost price through the same helper.
            UiUtils.setTodaysGain(AppData.gPortFolio.startOfDayNetWorth, AppData.gPortFolio.currentNetWorth, mTodaysGainView, this);
        } else {
            mGainHeading.setText(R.string.overall_gain);
            UiUtils.setTodaysGain(AppData.gPortFolio.totalCostPrice, AppData.gPortFolio.currentNetWorth, mTodaysGainView, this);
        }
    }

    // to update the view on regular intervals periodically
    private Handler handler = new Handler();
    /**
     * Reschedules itself after each run, so the single post in onResume starts a loop that lasts
     * until onPause removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateUI();
            handler.postDelayed(this, Constants.TICKER_REFRESH_MILLIS);
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // The first tick comes one interval later, since onCreate already filled the views.
        handler.postDelayed(runnable, Constants.TICKER_REFRESH_MILLIS);
    }

    @Override
    public void onPause() {
        // Removed before pausing so the loop stops updating views while the activity is in the
        // background.
        handler.removeCallbacks(runnable);
        super.onPause();
    }
    // end of handler ****

    public void openPortfolioEditDialog(View view) {
        // The tapped view's id tells the dialog whether to add a transaction or, for the edit
        // button, edit a koin.
        DialogFragment dialog = PortfolioAddDialogFragment.newInstance(view.getId());
        dialog.show(getFragmentManager(), "AddTransaction");
    }

    // The dialog-fragment calls this to notify the update
    @Override
    public void onPortfolioUpdated() {
        updateUI();
    }

    void showWarningIfKoinNotAvailableInExchange() {
        // One held koin missing from AppData.gKoinsMap is enough to show the warning, so the loop
        // stops at the first miss.
        for (String key : AppData.gPortFolio.transactions.keySet()) {
            if (!AppData.gKoinsMap.containsKey(key))
            {
                findViewById(R.id.koin_not_traded_warning).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    public void onClickValueColumn(View view) {
        // Switches the value column between current and invested value, renames its heading to
        // match and rebinds all rows.
        mPortfolioListAdapter.mShowCurrentValueColumn = !mPortfolioListAdapter.mShowCurrentValueColumn;
        mPortfolioDetailsValueHeading.setText(getString(mPortfolioListAdapter.mShowCurrentValueColumn ?
                R.string.current_value : R.string.invested_value));
        mPortfolioListAdapter.notifyDataSetChanged();
    }
}
