package hu.priviren.gaan.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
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
 * A GridView with header and footer views. Each header and footer takes a whole row: the grid's
 * adapter is wrapped so that a header or footer sits in the first cell of its row, stretched over
 * the full width, and blank cells fill the rest of that row and the last row of items. The item
 * click listener gets the index in the caller's adapter, or -1 for a header, footer or blank cell.
 * The parallaxed header scrolls at half the speed of the grid.
 */
public class ParallaxGridView extends GridView {

    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private View parallaxedView;
    private HeaderFooterAdapter wrapper;

    public ParallaxGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParallaxGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxGridView(Context context) {
        super(context);
    }

    public void addParallaxedHeaderView(View view) {
        parallaxedView = view;
        addHeaderView(view);
    }

    public void addHeaderView(View view) {
        headers.add(fullRow(view));
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footers.add(fullRow(view));
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    private View fullRow(View view) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = ParallaxGridView.this.getMeasuredWidth() - ParallaxGridView.this.getPaddingLeft() - ParallaxGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(view);
        return row;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, wrapper == null ? -1 : wrapper.itemIndex(position), id);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (wrapper != null && wrapper.columns != Math.max(getNumColumns(), 1)) {
            wrapper.columns = Math.max(getNumColumns(), 1);
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxedView != null && getChildCount() > 0 && getFirstVisiblePosition() == 0 && parallaxedView.getParent() == getChildAt(0)) {
            parallaxedView.setTranslationY(-getChildAt(0).getTop() / 2f);
        }
    }

    /**
     * Cells: one row for each header, the items with blanks to the end of their last row, then one
     * row for each footer.
     */
    private class HeaderFooterAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        private int columns = Math.max(getNumColumns(), 1);
        // The view shown in the first cell of each row; a blank cell takes its height, because
        // GridView starts the next row below the last cell of a row.
        private final SparseArray<View> rowStarts = new SparseArray<View>();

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

        private int headerCells() {
            return headers.size() * columns;
        }

        private int itemCells() {
            return (adapter.getCount() + columns - 1) / columns * columns;
        }

        int itemIndex(int position) {
            int index = position - headerCells();
            return index >= 0 && index < adapter.getCount() ? index : -1;
        }

        /**
         * The header or footer view at this position, or null for an item or a blank cell.
         */
        private View rowView(int position) {
            if (position % columns != 0) {
                return null;
            }
            if (position < headerCells()) {
                return headers.get(position / columns);
            }
            int footer = position - headerCells() - itemCells();
            return footer >= 0 ? footers.get(footer / columns) : null;
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + footers.size() * columns;
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return index >= 0 ? adapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = itemIndex(position);
            return index >= 0 ? adapter.getItemId(index) : -1;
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

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int index = itemIndex(position);
            if (index >= 0) {
                return adapter.getItemViewType(index);
            }
            // Header and footer views are never recycled into other cells.
            return rowView(position) != null ? ITEM_VIEW_TYPE_IGNORE : adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = itemIndex(position);
            View view;
            if (index >= 0) {
                view = adapter.getView(index, convertView, parent);
            } else if (rowView(position) != null) {
                view = rowView(position);
            } else {
                BlankCell blank = convertView instanceof BlankCell ? (BlankCell) convertView : new BlankCell(getContext());
                blank.row = position / columns;
                // A recycled blank cell is measured again only when it asks for a layout.
                blank.forceLayout();
                view = blank;
            }
            if (position % columns == 0) {
                rowStarts.put(position / columns, view);
            }
            return view;
        }

        private class BlankCell extends View {

            private int row;

            BlankCell(Context context) {
                super(context);
                setVisibility(INVISIBLE);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                View rowStart = rowStarts.get(row);
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowStart == null ? 0 : rowStart.getMeasuredHeight());
            }
        }
    }
}
