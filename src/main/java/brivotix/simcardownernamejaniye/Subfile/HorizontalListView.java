/*
 * Lays out every adapter item as a child view, left to right in adapter order. Each child is
 * measured at its own width and at the full height. A GestureDetector turns drags into scrollTo
 * calls, clamped between 0 and contentWidth minus the view width. A tap is matched to a child by
 * adding the scroll offset to the touch x, then performItemClick is called. Views are not
 * recycled: setAdapter marks the data changed, and the next onLayout rebuilds all children.
 */
package brivotix.simcardownernamejaniye.Subfile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's items out side by side in one row that scrolls sideways, and reports a tap on
 * an item to its OnItemClickListener. The item views are made once per adapter set.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Only setAdapter sets this flag. No data observer is registered, so changed adapter data
     * appears only after setAdapter is called again.
     */
    private boolean dataChanged;
    /**
     * This is the sum of the children's measured widths from the last layout, and clamp depends on
     * it.
     */
    private int contentWidth;
    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to report scrolls and taps
                // for the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A finger moving left gives a positive distanceX. For example, scrollX 100 plus
                // 30 gives 130, which is then clamped.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children sit at content coordinates, so the touch x is shifted by the scroll
                // offset. A tap at 50 with scrollX 200 gives 250, which hits a child spanning 240
                // to 360.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index i equals the adapter position because children are added
                        // in adapter order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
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
        this.adapter = adapter;
        dataChanged = true;
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // addViewInLayout adds the child without requesting another layout during this
                // pass.
                addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // An UNSPECIFIED width lets a WRAP_CONTENT child take its natural width, while the
            // EXACTLY height makes MATCH_PARENT fill the row.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
        // The content or the view width may have shrunk, so the old scroll offset is clamped
        // again.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int clamp(int scrollX) {
        // With contentWidth 900 and width 400 the maximum is 500. If the content is narrower than
        // the view, min gives a negative number and max turns it into 0.
        return Math.max(0, Math.min(scrollX, contentWidth - getWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector does not consume the event, the default view handling gets it.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
