package com.belneza.skoopevents.utilities;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items and footer views below them, each across a whole
 * row. The adapter given to setAdapter is wrapped: every header or footer takes one row of
 * getNumColumns() positions (the view in the first, empty cells in the others), and the last row of
 * items is padded with empty cells when footers follow it. Item positions seen by listeners are
 * therefore shifted by headers x columns, e.g. 3 with one header in three columns.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<FullRow> headers = new ArrayList<FullRow>();
    private final List<FullRow> footers = new ArrayList<FullRow>();
    private HeaderFooterAdapter wrapper;
    /**
     * Columns as of the last measure; 1 until the grid has been measured.
     */
    private int columns = 1;
    /**
     * Width inside the padding, which header and footer rows take.
     */
    private int rowWidth;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headers.add(new FullRow(view));
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footers.add(new FullRow(view));
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    /**
     * getAdapter() returns the wrapper; the given adapter's notifyDataSetChanged still reaches
     * the grid.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        rowWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only now (auto_fit depends on the width); the rows are laid
        // out again for it.
        int measured = getNumColumns();
        if (measured > 0 && measured != columns) {
            columns = measured;
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds a header or footer view as wide as the row; the row's other cells are its fillers.
     */
    private class FullRow extends FrameLayout {

        private final List<Filler> fillers = new ArrayList<Filler>();

        FullRow(View view) {
            super(view.getContext());
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        Filler filler(int index) {
            while (fillers.size() <= index) {
                fillers.add(new Filler(getContext(), this));
            }
            return fillers.get(index);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = rowWidth > 0 ? rowWidth : MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
            // The grid measures the row's cells after this one; the fillers take the new height.
            for (Filler filler : fillers) {
                filler.forceLayout();
            }
        }
    }

    /**
     * An empty cell as tall as its twin: the grid takes a row's height from its last cell.
     */
    private static class Filler extends View {

        private final View twin;

        Filler(Context context, View twin) {
            super(context);
            this.twin = twin;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    twin == null ? 0 : twin.getMeasuredHeight());
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        /**
         * The view of the last item, the twin of the fillers that complete its row.
         */
        private View lastItemView;

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int fillerCount() {
            return footers.isEmpty() ? 0 : (columns - adapter.getCount() % columns) % columns;
        }

        /**
         * The item index of a position, or -1 for a header, footer or filler cell.
         */
        private int itemIndex(int position) {
            int index = position - headers.size() * columns;
            return index >= 0 && index < adapter.getCount() ? index : -1;
        }

        @Override
        public int getCount() {
            return (headers.size() + footers.size()) * columns + adapter.getCount() + fillerCount();
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return index < 0 ? null : adapter.getItem(index);
        }

        @Override
        public long getItemId(int position) {
            int index = itemIndex(position);
            return index < 0 ? -1 : adapter.getItemId(index);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = itemIndex(position);
            return index >= 0 && adapter.isEnabled(index);
        }

        /**
         * Header, footer and filler cells are never recycled.
         */
        @Override
        public int getItemViewType(int position) {
            int index = itemIndex(position);
            return index < 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(index);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = headers.size() * columns;
            if (position < headerCells) {
                return cell(headers.get(position / columns), position % columns);
            }
            int index = position - headerCells;
            if (index < adapter.getCount()) {
                View view = adapter.getView(index, convertView, parent);
                if (index == adapter.getCount() - 1) {
                    lastItemView = view;
                }
                return view;
            }
            index -= adapter.getCount();
            if (index < fillerCount()) {
                return new Filler(getContext(), lastItemView);
            }
            index -= fillerCount();
            return cell(footers.get(index / columns), index % columns);
        }

        private View cell(FullRow row, int column) {
            return column == 0 ? row : row.filler(column - 1);
        }
    }
}
