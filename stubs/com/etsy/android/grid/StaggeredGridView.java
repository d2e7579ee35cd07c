// Stand-in for etsy's AndroidStaggeredGrid view: a two-column grid on ExtendableListView. Items are placed two
// to a row (a row is as tall as its taller item), so columns are not staggered; headers and footers span the
// width. List positions count rows.
package com.etsy.android.grid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class StaggeredGridView extends ExtendableListView {

    /**
     * Always two columns in this stub; the real StaggeredGridView takes its column count from
     * layout attributes or setColumnCount, and can use different counts in portrait and landscape.
     */
    private static final int COLUMNS = 2;

    public StaggeredGridView(Context context) {
        super(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    private final class RowAdapter extends BaseAdapter {

        private final ListAdapter mItems;

        RowAdapter(ListAdapter items) {
            mItems = items;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mItems.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mItems.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return (mItems.getCount() + COLUMNS - 1) / COLUMNS;
        }

        @Override
        public Object getItem(int row) {
            return mItems.getItem(row * COLUMNS);
        }

        @Override
        public long getItemId(int row) {
            // Ids are row numbers in this stub, so a click listener gets a row id, not the wrapped
            // adapter's item id as the real view gives.
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowView = (LinearLayout) convertView;
            if (rowView == null) {
                rowView = new LinearLayout(getContext());
                rowView.setBaselineAligned(false);
                rowView.setTag(new int[COLUMNS]);
                for (int i = 0; i < COLUMNS; i++) {
                    rowView.addView(new FrameLayout(getContext()),
                            new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
            }
            int[] types = (int[]) rowView.getTag();
            for (int i = 0; i < COLUMNS; i++) {
                FrameLayout cell = (FrameLayout) rowView.getChildAt(i);
                int index = row * COLUMNS + i;
                if (index >= mItems.getCount()) {
                    cell.setVisibility(INVISIBLE);
                    continue;
                }
                int type = mItems.getItemViewType(index);
                View old = cell.getChildCount() > 0 && types[i] == type ? cell.getChildAt(0) : null;
                View item = mItems.getView(index, old, cell);
                if (item != old) {
                    cell.removeAllViews();
                    cell.addView(item);
                }
                types[i] = type;
                cell.setVisibility(VISIBLE);
            }
            return rowView;
        }
    }
}
