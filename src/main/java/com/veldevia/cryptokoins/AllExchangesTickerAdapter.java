/*
 * Renders the all-exchanges ticker grid through the TableView library. Column headers, row headers
 * and cells each get their own layout and ViewHolder, and each bind method copies its String or
 * Double model into that holder's TextView. A cell shows a formatted price when its value is
 * positive and a dash otherwise. All three item kinds report view type 0, so a single layout
 * serves each kind.
 */
package com.veldevia.cryptokoins;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

public class AllExchangesTickerAdapter extends AbstractTableAdapter<String, String, Double> {

    /**
     * Used only to inflate the corner view, which has no parent to take a context from.
     */
    private Context mContext;

    class MyCellViewHolder extends AbstractViewHolder {
        final TextView cell_textview;

        MyCellViewHolder(View itemView) {
            super(itemView);
            cell_textview = itemView.findViewById(R.id.cell_content);
        }
    }

    class MyColumnHeaderViewHolder extends AbstractViewHolder {
        final TextView cell_textview;

        MyColumnHeaderViewHolder(View itemView) {
            super(itemView);
            cell_textview = itemView.findViewById(R.id.cell_column_heading);
        }
    }

    class MyRowHeaderViewHolder extends AbstractViewHolder {
        final TextView cell_textview;

        MyRowHeaderViewHolder(View itemView) {
            super(itemView);
            cell_textview = itemView.findViewById(R.id.cell_row_heading);
        }
    }

    AllExchangesTickerAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_item, parent,
                false);
        return new MyCellViewHolder(layout);
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModelObj,
                                     int columnPosition, int rowPosition) {
        MyCellViewHolder cellHolder = (MyCellViewHolder) holder;
        Double value = (Double) cellItemModelObj;
        // Any value not above zero prints as "-", including the -1 the activity stores for an
        // unlisted koin. For example, -1 gives "-", while a positive price goes through
        // Utils.formatDoubleValue.
        cellHolder.cell_textview.setText(value > 0 ? Utils.formatDoubleValue(value) : "-");
        // The width is reset on every bind because RecyclerView reuses holders, and requestLayout
        // makes the new width take effect.
        cellHolder.itemView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        cellHolder.cell_textview.requestLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_column_header, parent, false);
        return new MyColumnHeaderViewHolder(layout);
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel,
                                             int columnPosition) {
        MyColumnHeaderViewHolder columnHeaderViewHolder = (MyColumnHeaderViewHolder) holder;
        columnHeaderViewHolder.cell_textview.setText((String) columnHeaderItemModel);
        // Header text fills its container, whereas cells wrap their content.
        columnHeaderViewHolder.cell_textview.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        columnHeaderViewHolder.cell_textview.requestLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_row_header,
                parent, false);
        return new MyRowHeaderViewHolder(layout);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModelObj,
                                          int rowPosition) {
        MyRowHeaderViewHolder rowHeaderViewHolder = (MyRowHeaderViewHolder)holder;
        rowHeaderViewHolder.cell_textview.setText((String) rowHeaderItemModelObj);
    }

    @Override
    public View onCreateCornerView() {

        // Inflated with a null parent, so the corner layout's root layout parameters are not
        // applied here.
        return LayoutInflater.from(mContext).inflate(R.layout.cell_corner_item, null);
    }

    @Override
    public int getCellItemViewType(int position) {
        // A single view type means every cell uses cell_item.
        return 0;
    }

    @Override
    public int getColumnHeaderItemViewType(int position) {
        // The unique ID for this type of column header item
        // If you have different items for Cell View by X (Column) position,
        // then you can add more type such as ColumnHeader1, ColumnHeader2, ...
        // Default value is 0
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int position) {
        // Row headers likewise use a single view type, so all of them share cell_row_header.
        return 0;
    }
}
