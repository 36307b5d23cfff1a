/*
 * Lets full-width rows follow a grid's items by wrapping the caller's adapter in a FooterAdapter.
 * The wrapper pads the items to whole rows, then gives each footer one cell followed by blank
 * cells to the end of that row, and it reads the shared footers list directly. onMeasure passes
 * the resolved column count into the wrapper, and each FullWidthLayout stretches itself to the
 * grid's content width. Footers added before or after setAdapter both appear, because the wrapper
 * counts the list on every call.
 */
package com.drarivo.suite.nicecountdown.widget.gv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with footer rows under the last item, each as wide as the grid.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * In the order they were added; a footer's index is its row number below the items.
     */
    private final List<FrameLayout> footers = new ArrayList<FrameLayout>();
    private FooterAdapter footerAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a footer row holding the view.
     */
    public void addFooterView(View footer) {
        // The grid measures the frame, not the footer, so the footer keeps its own layout params
        // inside it.
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(footer);
        footers.add(container);
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old wrapper stops changes in the previous adapter from reaching this
        // grid.
        if (footerAdapter != null) {
            footerAdapter.release();
        }
        // A null adapter empties the grid; otherwise the wrapper also relays every change in the
        // wrapped adapter.
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring; the footer rows follow it.
        if (footerAdapter != null && getNumColumns() > 0 && footerAdapter.numColumns != getNumColumns()) {
            footerAdapter.numColumns = getNumColumns();
            // Notifying starts another layout with the new cell count; once numColumns matches,
            // this branch is skipped.
            footerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Measured as wide as the grid's content, though the grid places it in the first column.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a 720 px grid with 16 px padding on each side gives an exact width of 688
            // px, which spans all columns.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * The items, padded with empty cells to a full last row, then each footer followed by empty
     * cells to the end of its row. A grid row takes the height of its last cell, so an empty cell
     * takes the height of the cell before it.
     */
    private class FooterAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        /**
         * Starts at one so the row arithmetic never divides by zero before the first measure.
         */
        private int numColumns = 1;
        private View lastView;

        /**
         * Relays changes in the wrapped adapter so the grid reads the padded counts again.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        private int paddedItemCount() {
            int count = adapter.getCount();
            // Rounds up to a whole row: 7 items in 3 columns give (7 + 2) / 3 * 3 = 9, so two
            // blank cells; 6 items give 6; 0 items give 0.
            return (count + numColumns - 1) / numColumns * numColumns;
        }

        @Override
        public int getCount() {
            // Each footer takes a full row: 7 items, 3 columns and 2 footers give 9 + 6 = 15.
            return paddedItemCount() + footers.size() * numColumns;
        }

        @Override
        public Object getItem(int position) {
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Footers and blanks are marked as ignored, so the grid never hands them back as
            // convertView for real items.
            return position < adapter.getCount() ? adapter.getItemViewType(position) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Negative for item and padding cells. With 7 items and 3 columns, position 9 gives 0
            // (footer 0), 10 and 11 are blanks, and 12 gives footer 1.
            int footerCell = position - paddedItemCount();
            if (position < adapter.getCount()) {
                view = adapter.getView(position, convertView, parent);
            } else if (footerCell >= 0 && footerCell % numColumns == 0) {
                // The same container is returned every time, so the footer is never rebuilt and
                // keeps its state.
                view = footers.get(footerCell / numColumns);
            } else {
                view = new View(parent.getContext());
                view.setVisibility(View.INVISIBLE);
                view.setMinimumHeight(lastView != null ? lastView.getMeasuredHeight() : 0);
            }
            // Stored so that the next blank cell can copy this cell's height.
            lastView = view;
            return view;
        }
    }
}
