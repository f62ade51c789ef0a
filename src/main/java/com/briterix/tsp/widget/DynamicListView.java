package com.briterix.tsp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list whose rows the user reorders by dragging. A long press lifts the row as a floating image
 * that follows the finger; when the image's middle passes the middle of a neighbouring row, the two
 * items swap places in the list given to setList and the adapter is notified. Held near the top or
 * bottom edge, the image scrolls the list. The adapter must keep each item's id through the swaps
 * (the screens' adapters map each item to a fixed id).
 */
public class DynamicListView extends ListView {

    private static final int NO_POINTER = -1;
    private static final int HOVER_ALPHA = 200;
    private static final int SCROLL_STEP_DP = 6;
    private static final int SCROLL_INTERVAL_MS = 16;

    private ArrayList list;
    private BitmapDrawable hoverImage;
    private Rect hoverStartBounds;
    private final Rect hoverBounds = new Rect();
    private boolean dragging;
    private long draggedId = INVALID_ROW_ID;
    private int downY;
    private int activePointerId = NO_POINTER;
    private final int scrollStep;

    /**
     * Runs every SCROLL_INTERVAL_MS of a drag and scrolls the list while the floating row sits at
     * an edge.
     */
    private final Runnable edgeScroller = new Runnable() {
        @Override
        public void run() {
            if (!dragging) {
                return;
            }
            int step = 0;
            if (hoverBounds.top <= 0) {
                step = -scrollStep;
            } else if (hoverBounds.bottom >= getHeight()) {
                step = scrollStep;
            }
            if (step != 0 && canScrollList(step)) {
                scrollListBy(step);
                swapIfCrossed();
            }
            postDelayed(this, SCROLL_INTERVAL_MS);
        }
    };

    public DynamicListView(Context context) {
        this(context, null);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollStep = (int) (SCROLL_STEP_DP * getResources().getDisplayMetrics().density + 0.5f);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    /**
     * The list the adapter shows; drags reorder its items in place.
     */
    public void setList(ArrayList<?> list) {
        this.list = list;
    }

    private boolean startDrag(View row, int position) {
        if (list == null || row == null) {
            return false;
        }
        draggedId = getAdapter().getItemId(position);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        hoverImage = new BitmapDrawable(getResources(), bitmap);
        hoverImage.setAlpha(HOVER_ALPHA);
        hoverStartBounds = new Rect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        hoverBounds.set(hoverStartBounds);
        hoverImage.setBounds(hoverBounds);
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        postDelayed(edgeScroller, SCROLL_INTERVAL_MS);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && activePointerId != NO_POINTER) {
                    int index = event.findPointerIndex(activePointerId);
                    if (index < 0) {
                        break;
                    }
                    int dy = (int) event.getY(index) - downY;
                    hoverBounds.offsetTo(hoverStartBounds.left, hoverStartBounds.top + dy);
                    hoverImage.setBounds(hoverBounds);
                    invalidate();
                    swapIfCrossed();
                    // The list itself does not scroll under a drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps the dragged item with the neighbour whose middle the floating row has passed.
     */
    private void swapIfCrossed() {
        int position = positionForId(draggedId);
        if (position < 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        View above = getChildAt(position - 1 - first);
        View below = getChildAt(position + 1 - first);
        int middle = hoverBounds.centerY();
        int other;
        if (below != null && position + 1 < list.size() && middle > (below.getTop() + below.getBottom()) / 2) {
            other = position + 1;
        } else if (above != null && position > 0 && middle < (above.getTop() + above.getBottom()) / 2) {
            other = position - 1;
        } else {
            return;
        }
        Collections.swap(list, position, other);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    private int positionForId(long id) {
        for (int i = 0; i < getCount(); i++) {
            if (getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    private void endDrag() {
        activePointerId = NO_POINTER;
        if (!dragging) {
            return;
        }
        dragging = false;
        draggedId = INVALID_ROW_ID;
        hoverImage = null;
        removeCallbacks(edgeScroller);
        invalidate();
    }

    /**
     * During a drag the row that shows the dragged item is left undrawn, wherever the swaps and
     * the scrolling put it, so only the floating image shows that item.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (dragging && getAdapter().getItemId(getPositionForView(child)) == draggedId) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverImage != null) {
            hoverImage.draw(canvas);
        }
    }
}
