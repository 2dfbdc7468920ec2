/*
 * A minimal adapter view. It creates every adapter view at once, lays them out left to right at
 * their natural widths, and scrolls the row with scrollTo, driven by a GestureDetector. populate
 * rebuilds the children whenever the adapter is set or reports a change. onLayout measures and
 * places the children and records the total width that onScroll clamps against. A tap is mapped
 * back, in content coordinates, to the child under the finger and reported through
 * performItemClick.
 */
package com.velrivel.army.photosuit.montage.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows its adapter's views in one horizontal row that a drag scrolls; a tap on an item goes to
 * its OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * The sum of the children's measured widths from the last onLayout; zero until the first
     * layout pass.
     */
    private int contentWidth;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down event must be claimed, or onTouchEvent returns false and the view gets
                // none of the scroll or tap events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Clamps scrollX to [0, contentWidth - width]. For example, 500 px of content in a
                // 300 px view allows 0 to 200, and content narrower than the view allows no
                // scrolling. distanceX is positive when the finger moves left, so adding it
                // scrolls toward later items.
                int maxScroll = Math.max(0, contentWidth - getWidth());
                scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) distanceX)), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adds the current scroll, because children keep their unscrolled layout
                // positions.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index equals the adapter position, because populate adds one
                        // child per position, in order.
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Detaching the old observer stops a previous adapter from rebuilding this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        populate();
    }

    private void populate() {
        // Each rebuild drops all children and calls getView with no convertView, so every item is
        // created afresh.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            // The InLayout variants skip a layout request per child; the single requestLayout
            // below covers them all.
            addViewInLayout(child, i, params != null ? params : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children get unlimited width and at most this view's height. Their x positions
        // accumulate: widths 80 and 120 place children at 0 and 80 and give a contentWidth of 200.
        int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST);
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
            child.layout(contentWidth, 0, contentWidth + child.getMeasuredWidth(), child.getMeasuredHeight());
            contentWidth += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported: there is never a selected view, and setSelection ignores its
        // argument.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
