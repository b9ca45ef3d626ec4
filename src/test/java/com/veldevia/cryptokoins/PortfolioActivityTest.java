/*
 * Drives PortfolioActivity through its own views under Robolectric, as a user would. openPortfolio
 * sets the user's display name, passes the token to AppRun.start and follows the intent that
 * MainActivity starts. add fills in the add or edit dialog and submits it. Each test then reads
 * back AppData.gPortFolio, the static portfolio that the activity keeps up to date, to see what a
 * submit changed in the backend's answer.
 */
package com.veldevia.cryptokoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.model.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PortfolioActivityTest {

    /** Starts the app as that user and opens the portfolio from the main screen. */
    private static PortfolioActivity openPortfolio(String name, String token) throws Exception {
        System.setProperty("cryptokoins.user.name", name);
        MainActivity main = AppRun.start(null, token).get();
        // openPortfolio only calls startActivity, which Robolectric records rather than performs.
        // The recorded intent is then built into a real PortfolioActivity, and setup() takes it
        // through create, start and resume.
        main.openPortfolio(null);
        PortfolioActivity portfolio = Robolectric.buildActivity(PortfolioActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.run(100);
        return portfolio;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if parent has no view with that id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the add (or edit) dialog, picks the koin, types quantity and price and taps Add. */
    private static AlertDialog add(PortfolioActivity portfolio, int button, int koin, String quantity, String price)
            throws Exception {
        portfolio.findViewById(button).performClick();
        // The dialog is taken as the latest one Robolectric saw shown, so this waits until the
        // click has shown one.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.portfolio_add_koin_spinner)).setSelection(koin);
        AppRun.run(100);
        if (quantity != null) {
            ((EditText) dialog.findViewById(R.id.portfolio_add_koin_quantity)).setText(quantity);
            ((EditText) dialog.findViewById(R.id.portfolio_add_koin_price)).setText(price);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // An empty price leaves the message view empty, as emptyPriceSignedOutAndErrorAnswers
            // checks, so waiting for a message would never end; a fixed run of 1000 is given
            // instead.
            if (price.isEmpty()) {
                AppRun.run(1000);
            } else {
                // Any other price ends in a success or error text in the message view, which marks
                // that the backend has answered.
                AppRun.waitFor(() -> !text(dialog.getWindow().getDecorView(), R.id.portfolio_add_koin_message_view).isEmpty());
            }
        }
        // The dialog is returned still open, so callers can read its message or press its positive
        // button again.
        return dialog;
    }

    @Test
    public void screenShowsTheFiguresAndBothToggles() throws Exception {
        PortfolioActivity portfolio = openPortfolio("Alice", "token-alice");
        assertEquals("Portfolio ₹", portfolio.getTitle().toString());
        assertEquals("Alice", text(portfolio.getWindow().getDecorView(), R.id.portfolio_userid));
        assertEquals("3,000,000", text(portfolio.getWindow().getDecorView(), R.id.portfolio_total_value));
        assertEquals("Day's Gain", text(portfolio.getWindow().getDecorView(), R.id.portfolio_gain_heading));
        // Each percentage is the gain over the earlier value: 80,000 / (3,000,000 − 80,000) =
        // 2.74% for the day, and 599,000 / (3,000,000 − 599,000) = 24.95% overall.
        assertEquals("80,000 (2.74%)", text(portfolio.getWindow().getDecorView(), R.id.portfolio_todays_gain));
        assertEquals(View.VISIBLE, portfolio.findViewById(R.id.koin_not_traded_warning).getVisibility());

        // Tapping either the figure or its heading switches between the day's and the overall
        // gain; both taps are checked here.
        portfolio.findViewById(R.id.portfolio_todays_gain).performClick();
        assertEquals("Overall Gain", text(portfolio.getWindow().getDecorView(), R.id.portfolio_gain_heading));
        assertEquals("599,000 (24.95%)", text(portfolio.getWindow().getDecorView(), R.id.portfolio_todays_gain));
        portfolio.findViewById(R.id.portfolio_gain_heading).performClick();
        assertEquals("Day's Gain", text(portfolio.getWindow().getDecorView(), R.id.portfolio_gain_heading));

        RecyclerView holdings = portfolio.findViewById(R.id.portfolio_details_recycler_view);
        // The BTC row is found at the position of its key in the transactions map, which is the
        // order the list follows here. getChildAt counts laid-out rows, so this needs every row to
        // be on screen.
        View btc = holdings.getChildAt(AppData.gPortFolio.transactions.keySet().stream().toList().indexOf("BTC"));
        assertEquals("2,500,000", text(btc, R.id.portfolio_list_value));
        // The value heading switches the column from current to invested value. The same btc row
        // view is read afterwards, so the switch has to rebind existing rows in place.
        portfolio.findViewById(R.id.portfolio_details_value_heading).performClick();
        AppRun.run(100);
        assertEquals("Invested Value", text(portfolio.getWindow().getDecorView(), R.id.portfolio_details_value_heading));
        assertEquals("2,000,000", text(btc, R.id.portfolio_list_value));
    }

    @Test
    public void addAndEditReachTheBackend() throws Exception {
        // Bob's portfolio is in USD: 1 BTC at 50,000. 5,600,000 INR is 70,000 USD.
        PortfolioActivity portfolio = openPortfolio("Bob", "token-bob");
        AlertDialog dialog = add(portfolio, R.id.portfolio_koin_add_button, 0, "1", "5600000");
        assertEquals("Successfully added! You can now add more transactions or close this dialog.",
                text(dialog.getWindow().getDecorView(), R.id.portfolio_add_koin_message_view));
        // The backend averages an added transaction into the holding: (1 × 50,000 + 1 × 70,000) /
        // 2 = 60,000 USD, at quantity 2.
        Transaction btc = AppData.gPortFolio.transactions.get("BTC");
        assertEquals(2, btc.quantity, 0);
        assertEquals(60000, btc.costPrice, 1e-6);
        // 2 BTC at 5,000,000 INR each
        assertEquals("10,000,000", text(portfolio.getWindow().getDecorView(), R.id.portfolio_total_value));
        // the invested value is 2 BTC at 60,000 USD, in the exchange's INR like the current value
        portfolio.findViewById(R.id.portfolio_details_value_heading).performClick();
        AppRun.run(100);
        RecyclerView holdings = portfolio.findViewById(R.id.portfolio_details_recycler_view);
        View btcRow = holdings.getChildAt(AppData.gPortFolio.transactions.keySet().stream().toList().indexOf("BTC"));
        // 2 × 60,000 USD × 80 INR per USD = 9,600,000.
        assertEquals("9,600,000", text(btcRow, R.id.portfolio_list_value));

        // The portfolio is opened afresh, so a cost of 60,000 here shows the backend kept what the
        // add computed.
        portfolio = openPortfolio("Bob", "token-bob");
        assertEquals(60000, AppData.gPortFolio.transactions.get("BTC").costPrice, 1e-6);
        // With no quantity given, add only opens the edit dialog on BTC, so that its prefilled
        // fields can be read.
        dialog = add(portfolio, R.id.portfolio_koin_edit_button, 0, null, null);
        assertEquals("Edit Koins", text(dialog.getWindow().getDecorView(), R.id.portfolio_add_heading));
        // The quantity is shown as the plain double 2.0, not formatted like the totals.
        assertEquals("2.0", text(dialog.getWindow().getDecorView(), R.id.portfolio_add_koin_quantity));
        // the price field is in INR; sent back unchanged, the cost stays 60,000 USD
        assertEquals(4800000, Double.parseDouble(text(dialog.getWindow().getDecorView(), R.id.portfolio_add_koin_price)), 1e-6);
        // The prefilled 4,800,000 INR is 60,000 × 80. Submitting it unchanged converts back to
        // exactly 60,000 USD, as the checks below confirm.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // dialog is reassigned above, so a lambda cannot capture it. This effectively final copy
        // lets the wait read the same dialog.
        AlertDialog edit = dialog;
        AppRun.waitFor(() -> !text(edit.getWindow().getDecorView(), R.id.portfolio_add_koin_message_view).isEmpty());
        assertEquals(60000, AppData.gPortFolio.transactions.get("BTC").costPrice, 1e-6);
        dialog.dismiss();
        // Editing to quantity 0 removes the holding in the backend whatever the price. BTC
        // therefore leaves the map, and with no other holding the total drops to 0.
        add(portfolio, R.id.portfolio_koin_edit_button, 0, "0", "60000");
        assertFalse(AppData.gPortFolio.transactions.containsKey("BTC"));
        assertEquals("0", text(portfolio.getWindow().getDecorView(), R.id.portfolio_total_value));
    }

    @Test
    public void emptyPriceSignedOutAndErrorAnswers() throws Exception {
        // AppRun.start() gets no token here. The test expects openPortfolio to refuse with a toast
        // and to start no activity.
        MainActivity main = AppRun.start().get();
        main.openPortfolio(null);
        assertEquals("Please sign in", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PortfolioActivity portfolio = openPortfolio("Alice", "token-alice");
        // Picks ETH, held at quantity 2, and submits with an empty price. The test expects no
        // message and no change to the holding.
        AlertDialog dialog = add(portfolio, R.id.portfolio_koin_add_button, 1, "1", "");
        assertEquals("", text(dialog.getWindow().getDecorView(), R.id.portfolio_add_koin_message_view));
        assertEquals(2, AppData.gPortFolio.transactions.get("ETH").quantity, 0);

        // FirebaseAuth here reads this property on each getCurrentUser, so the next submit carries
        // this token. The test expects the backend to refuse it and the dialog to show its error
        // text.
        System.setProperty("cryptokoins.user.token", "token-unknown");
        ((EditText) dialog.findViewById(R.id.portfolio_add_koin_price)).setText("250000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> !text(dialog.getWindow().getDecorView(), R.id.portfolio_add_koin_message_view).isEmpty());
        assertEquals("Error occured!", text(dialog.getWindow().getDecorView(), R.id.portfolio_add_koin_message_view));

        // With no token property, FirebaseAuth here returns no user, so the same submit should now
        // stop at the sign-in toast.
        System.clearProperty("cryptokoins.user.token");
        // Clears the toast from the earlier refused opening, so the toast read next can only come
        // from this submit.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please sign in", ShadowToast.getTextOfLatestToast());
        // Neither refused submit changed the ETH holding.
        assertEquals(2, AppData.gPortFolio.transactions.get("ETH").quantity, 0);
    }
}
