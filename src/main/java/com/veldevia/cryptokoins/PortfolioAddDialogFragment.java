package com.veldevia.cryptokoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.model.Transaction;
import com.veldevia.cryptokoins.network.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog Fragment to add new portfolio transaction
 */
public class PortfolioAddDialogFragment extends DialogFragment {
    private OnPortfolioAddDialogFragmentListener mListener;
    int mCallerId;
    EditText mQtyView;
    EditText mPriceView;
    TextView mMessageView;
    double mPortfolioCurrencyConversionRate;

    public PortfolioAddDialogFragment() {
        mPortfolioCurrencyConversionRate = 1.0;
    }

    // interface to let activity know that the portfolio is updated
    public interface OnPortfolioAddDialogFragmentListener {
        void onPortfolioUpdated();
    }

    public static PortfolioAddDialogFragment newInstance(int id) {
        PortfolioAddDialogFragment fragment = new PortfolioAddDialogFragment();
        Bundle args = new Bundle();
        args.putInt("callerId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mCallerId = getArguments().getInt("callerId");
        mPortfolioCurrencyConversionRate = AppData.calculateConversionRate(
                AppData.gPrimaryCurrencyCode, AppData.gPortFolio.baseCurrency);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View rootView = inflater.inflate(R.layout.fragment_portfolio_add, null);
        TextView headingView = rootView.findViewById(R.id.portfolio_add_heading);
        if (mCallerId == R.id.portfolio_koin_edit_button) {
            headingView.setText(R.string.edit_koins);
        }

        mQtyView = rootView.findViewById(R.id.portfolio_add_koin_quantity);
        mPriceView = rootView.findViewById(R.id.portfolio_add_koin_price);
        mMessageView = rootView.findViewById(R.id.portfolio_add_koin_message_view);


        List<String> spinnerArray =  new ArrayList<>();
        for (String code : AppData.gSupportedKoins) {
            spinnerArray.add(AppData.gKoinsMap.get(code).name);
        }
        final Spinner spinner = rootView.findViewById(R.id.portfolio_add_koin_spinner);
        ArrayAdapter<String> adapter =  new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // event handler for spinner item select event
        // update quantity and price when an item is selected in koin spinner
        if (mCallerId == R.id.portfolio_koin_edit_button) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    String koinName = parent.getItemAtPosition(pos).toString();
                    String koinCode = Utils.getKoinCodeByName(koinName);
                    Transaction t = AppData.gPortFolio.transactions.get(koinCode);
                    if (t != null) {
                        mQtyView.setText(String.valueOf(t.quantity));
                        // the price field is in the primary currency, the cost in the portfolio's
                        mPriceView.setText(String.valueOf(t.costPrice / mPortfolioCurrencyConversionRate));
                    } else {
                        mQtyView.setText("");
                        mPriceView.setText("");
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
        }

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(rootView)
                // Add action buttons
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing here, actual event handler set later on
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PortfolioAddDialogFragment.this.getDialog().cancel();
                    }
                });

        final AlertDialog dialog = builder.create();

        // set the event handler for Positive button here
        // so as to avoid auto dismissal of the dialog on clicking the button
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (!mPriceView.getText().toString().isEmpty()) {
                                double priceInPortfolioCurrency = Double.parseDouble(mPriceView.getText().toString())
                                        * mPortfolioCurrencyConversionRate;
                                postTransaction(Utils.getKoinCodeByName(spinner.getSelectedItem().toString()),
                                        mQtyView.getText().toString(), "" + priceInPortfolioCurrency);
                            }
                        } catch (Exception e) {
                            mMessageView.setText("Invalid price!");
                        }
                    }
                });
            }
        });

        return dialog;
    }

    //--- below code is to register a listener to notify this dialog's owner activity about the data update event ---//

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // check that the containing activity implements the callback interface
        if (!(activity instanceof OnPortfolioAddDialogFragmentListener)) {
            throw new RuntimeException(activity.toString() + " must implement OnPortfolioAddDialogFragmentListener");
        }

        mListener = (OnPortfolioAddDialogFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    //--- HTTP POST handler ---//
    // http post request, making use of the Volley library

    private void postTransaction(final String koinCode, final String quantity, final String price) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_SHORT).show();
            return;
        }

        // Firebase: get user token
        user.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult result) {
                final String idToken = result.getToken();

                final String operation = mCallerId == R.id.portfolio_koin_edit_button ? "edit_koin" : "add_transaction";

                StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.URL_PORTFOLIO_EDIT,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                mMessageView.setText("Successfully added! You can now add more transactions or close this dialog.");
                                mQtyView.setText("");
                                mPriceView.setText("");

                                // update local copy of data to keep in sync
                                updatePortfolioLocalCopy(operation, koinCode, quantity, price);

                                if (mListener != null) {
                                    // notify listener about the update
                                    mListener.onPortfolioUpdated();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mMessageView.setText("Error occured!");
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String>  params = new HashMap<>();
                        params.put("token", idToken);
                        params.put("operation", operation);
                        params.put("koin", koinCode);
                        params.put("quantity", quantity);
                        params.put("price", price);
                        params.put("currency", AppData.gPrimaryCurrencyCode);

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String,String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        return headers;
                    }
                };

                VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
            }
        });
    }


    /** updated the local copy of the portfolio data (instead of having to refetch from the server)
     * this is to enable immediate refresh of the corresponding UI components
     */
    void updatePortfolioLocalCopy(String operation, String koinCode, String quantity, String price) {
        if (operation.equals("edit_koin")) {
            Transaction t = AppData.gPortFolio.transactions.get(koinCode);
            if (t == null) {
                // this will be the case when user had zero quantity of koin-x
                // and this is updating the transaction for the first time
                t = new Transaction();
            }

            t.quantity = Double.parseDouble(quantity);
            t.costPrice = Double.parseDouble(price);
            if (t.quantity == 0) {
                AppData.gPortFolio.transactions.remove(koinCode);
            } else {
                AppData.gPortFolio.transactions.put(koinCode, t);
            }

            // recalculate start of day, cost and current net-worth
            AppData.onPortfolioQuantityUpdated();
        } else {    // add operation
            Transaction t = AppData.gPortFolio.transactions.get(koinCode);
            if (t == null) {
                // this will be the case when user had zero quantity of koin-x
                // and this is the first transaction being added for koin-x
                t = new Transaction();
                t.quantity = t.costPrice = 0;
            }

            double newQty = Double.parseDouble(quantity);
            double newPrice = Double.parseDouble(price);

            // formula to calculate cost-price
            // oldValue = oldcostprice * oldQuantity
            // newValue = newprice * newQty
            // updatedCostPrice = (oldValue + newValue) / (newQty + oldQuantity)

            double oldValue = t.costPrice * t.quantity;
            double newValue = newPrice * newQty;

            t.quantity += newQty;
            t.costPrice = (oldValue + newValue) / t.quantity;
            AppData.gPortFolio.transactions.put(koinCode, t);

            // recalulate net-worth
            AppData.onPortfolioQuantityUpdated();
        }
    }
}
