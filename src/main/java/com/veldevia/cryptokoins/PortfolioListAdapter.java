/*
 * Lists each koin in AppData.gPortFolio.transactions as a row of code, quantity and value. A map
 * has no index, so the adapter keeps a copy of its keys in mPortfolioKeys and binds row n to the
 * n-th key. refreshData recopies the keys and redraws, so rows follow the key set's iteration
 * order. mShowCurrentValueColumn, which the owning activity toggles, picks either quantity times
 * current price or quantity times cost price converted to the exchange currency.
 */
package com.veldevia.cryptokoins;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevia.cryptokoins.dataprovider.AppData;
import com.veldevia.cryptokoins.model.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView Adapter for Portfolio Details view
 */
class PortfolioListAdapter extends RecyclerView.Adapter<PortfolioListAdapter.CustomViewHolder> {
    // unfortunately, map object does not provide way to access by index
    // hence maintaining list of keys
    private List<String> mPortfolioKeys;

    /**
     * Read on every bind, so whoever flips it must call notifyDataSetChanged.
     */
    boolean mShowCurrentValueColumn = true;

    /** ctor */
    PortfolioListAdapter() {
        mPortfolioKeys = new ArrayList<>();
        copyKeysInOrder();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_list_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        String koinCode = mPortfolioKeys.get(position);
        Transaction t = AppData.gPortFolio.transactions.get(koinCode);

        holder.koinName.setText(koinCode);
        holder.quantity.setText(String.valueOf(t.quantity));
        // Koins missing from the exchange map have no price, so their row shows "NT*" instead of a
        // value.
        if (AppData.gKoinsMap.containsKey(koinCode)) {
            if (mShowCurrentValueColumn) {
                // The value is truncated to whole units, e.g. 0.5 koins at 3000.8 gives 1500.
                holder.value.setText(Utils.formatCurrencyNumberValue((long)(t.quantity * AppData.getKoinPrice(koinCode))));
            } else {
                // Cost price is stored in the portfolio's currency and converted here, e.g. 2
                // koins at cost 100 with rate 1.5 gives 300.
                holder.value.setText(Utils.formatCurrencyNumberValue((long)(t.quantity * t.costPrice
                        * AppData.gPortFolio.portfolioToExchangeConversionRate)));
            }
        } else {
            holder.value.setText("NT*");    // not traded
        }
    }

    @Override
    public int getItemCount() {
        return mPortfolioKeys.size();
    }

    /**
     * Refreshes the adapter's data copy and notifies the list-view for UI update
     */
    void refreshData() {
        copyKeysInOrder();
        this.notifyDataSetChanged();
    }

    private void copyKeysInOrder() {
        if (AppData.gPortFolio != null) {
            // With a null portfolio the old keys stay as they were.
            mPortfolioKeys.clear();
            // unfortunately, Map does not have random access
            mPortfolioKeys.addAll(AppData.gPortFolio.transactions.keySet());
        }
    }

    /** Custom ViewHolder class for this app */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView koinName;
        TextView quantity;
        TextView value;

        CustomViewHolder(View itemView) {
            super(itemView);

            koinName = itemView.findViewById(R.id.portfolio_list_koin_name);
            quantity = itemView.findViewById(R.id.portfolio_list_koin_quantity);
            value = itemView.findViewById(R.id.portfolio_list_value);
        }
    }
}
