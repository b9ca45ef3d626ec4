package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;

/**
 * Stand-in for the TableView library, which no registry here serves: a TableLayout that its
 * adapter fills on every setAllItems, through the adapter's own view holders.
 */
public class TableView extends TableLayout {

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(AbstractTableAdapter adapter) {
        adapter.setTableView(this);
    }
}
