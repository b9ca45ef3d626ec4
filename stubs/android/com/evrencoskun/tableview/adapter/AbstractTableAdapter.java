/*
 * Every header and cell view is created and bound at once, with none recycled. The TableView
 * library instead shows them in RecyclerViews, which create and rebind view holders as rows scroll
 * into view.
 */
package com.evrencoskun.tableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.List;

/**
 * Stand-in for the TableView library's adapter (see TableView). setAllItems lays the table out
 * anew: the first row holds the corner view and the column headers, each further row a row header
 * and that row's cells. Null lists leave those parts empty.
 */
public abstract class AbstractTableAdapter<CH, RH, C> {
    private TableView mTableView;

    public AbstractTableAdapter(Context context) {
    }

    public void setTableView(TableView tableView) {
        mTableView = tableView;
    }

    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        mTableView.removeAllViews();
        TableRow headerRow = new TableRow(mTableView.getContext());
        headerRow.addView(onCreateCornerView());
        for (int column = 0; columnHeaderItems != null && column < columnHeaderItems.size(); column++) {
            AbstractViewHolder holder = (AbstractViewHolder) onCreateColumnHeaderViewHolder(headerRow,
                    getColumnHeaderItemViewType(column));
            headerRow.addView(holder.itemView);
            onBindColumnHeaderViewHolder(holder, columnHeaderItems.get(column), column);
        }
        mTableView.addView(headerRow);
        for (int row = 0; rowHeaderItems != null && row < rowHeaderItems.size(); row++) {
            TableRow tableRow = new TableRow(mTableView.getContext());
            AbstractViewHolder rowHeader = (AbstractViewHolder) onCreateRowHeaderViewHolder(tableRow,
                    getRowHeaderItemViewType(row));
            tableRow.addView(rowHeader.itemView);
            onBindRowHeaderViewHolder(rowHeader, rowHeaderItems.get(row), row);
            List<C> cells = cellItems.get(row);
            for (int column = 0; column < cells.size(); column++) {
                AbstractViewHolder cell = (AbstractViewHolder) onCreateCellViewHolder(tableRow, getCellItemViewType(column));
                tableRow.addView(cell.itemView);
                onBindCellViewHolder(cell, cells.get(column), column, row);
            }
            mTableView.addView(tableRow);
        }
    }

    public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition);

    public abstract RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel, int columnPosition);

    public abstract RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition);

    public abstract View onCreateCornerView();

    public abstract int getCellItemViewType(int position);

    public abstract int getColumnHeaderItemViewType(int position);

    public abstract int getRowHeaderItemViewType(int position);
}
