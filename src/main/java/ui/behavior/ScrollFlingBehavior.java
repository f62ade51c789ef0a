package ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;

/**
 * Behavior that lets the user drag and fling a {@link View} vertically by changing its
 * top and bottom offset.
 */
public abstract class ScrollFlingBehavior<V extends View> extends ViewOffsetBehavior<V> {

    /**
     * Created on the first ACTION_UP and reused after that. FlingRunnable reads it on every frame.
     */
    public OverScroller scroller;
    public FlingRunnable pendingFling;
    public boolean dragging;
    /**
     * -1 means no pointer is tracked. It is reset on ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
     */
    public int activePointerId = -1;
    public int lastTouchY;
    /**
     * -1 means not read yet. It is filled on the first intercept call, because that is the first
     * point where a Context from the parent is available.
     */
    public int touchSlop = -1;
    public VelocityTracker velocityTracker;

    public ScrollFlingBehavior() {
        super();
    }

    public ScrollFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the widest int range so this call never clamps the fling. The scroller's own bounds
     * set in onTouchEvent limit the values it produces.
     */
    public final void scrollFling(CoordinatorLayout coordinatorLayout, View header, int scrollY) {
        setHeaderTopBottomOffset(coordinatorLayout, (V) header, scrollY, Integer.MIN_VALUE,
                Integer.MAX_VALUE);
    }

    @Override
    public final boolean onInterceptTouchEvent(CoordinatorLayout parent,
                            V view,
                            MotionEvent event) {
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        // A move during a drag is intercepted only once it has travelled more than touch slop from
        // the last recorded y. With slop 8 and lastTouchY 100, y must be above 108 or below 92.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && this.dragging) {
            if (this.activePointerId == -1) {
                return false;
            }

            final int pointerIndex = event.findPointerIndex(this.activePointerId);
            if (pointerIndex == -1) {
                return false;
            }

            final int y = (int) event.getY(pointerIndex);
            final int yDiff = Math.abs(y - this.lastTouchY);
            if (yDiff > this.touchSlop) {
                lastTouchY = y;
                return true;
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.activePointerId = -1;

            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // A drag starts only when the subclass allows it and the touch lands inside the view's
            // bounds.
            this.dragging = canDragView(view) && parent.isPointInChildBounds(view, x, y);

            if (this.dragging) {
                this.lastTouchY = y;
                this.activePointerId = event.getPointerId(0);
                if (this.velocityTracker == null) {
                    this.velocityTracker = VelocityTracker.obtain();
                }

                if (this.scroller != null && !this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                    // The running fling was stopped, intercept so that this gesture moves the view
                    return true;
                }
            }
        }

        // Every event seen here goes into the tracker, so the velocity computed at ACTION_UP
        // covers the whole gesture.
        if (this.velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        return false;
    }

    /**
     * As long as we're dragging return true so that we intercept the touch data.
     */
    @Override
    public final boolean onTouchEvent(CoordinatorLayout parent,
                                      V header,
                                      MotionEvent event) {
        boolean consumed = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (this.velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // 1000 gives the velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float yvel = velocityTracker.getYVelocity(activePointerId);

                    // The fling ranges from the negated scroll range up to 0. With a height of
                    // 200, the offset stays between -200 and 0.
                    final int maxFlingOffset = -getScrollRangeForFling(header);

                    // Drops any earlier runnable, so that two runnables never advance the same
                    // scroller.
                    if (pendingFling != null) {
                        header.removeCallbacks(pendingFling);
                        pendingFling = null;
                    }

                    if (scroller == null) {
                        scroller = new OverScroller(header.getContext());
                    }
                    scroller.fling(0,
                            // curr
                            getTopAndBottomOffset(),
                            // velocity
                            0, Math.round(yvel),
                            // x
                            0, 0,
                            // y
                            maxFlingOffset, 0);

                    // Returns false when the fling is already over, for example at zero velocity.
                    // In that case onFlingFinished runs at once instead of on a later frame.
                    boolean nitiateFling = scroller.computeScrollOffset();

                    if (nitiateFling) {
                        pendingFling = new FlingRunnable(parent, header);
                        // Run the fling on the following animation frames
                        header.postOnAnimation(pendingFling);
                    } else {
                        onFlingFinished(header, parent);
                    }

                    consumed = true;
                }
                // intentional fall through
            case MotionEvent.ACTION_CANCEL:
                // Shared by ACTION_UP. After recycle the tracker is null, so no movement is added
                // until the next ACTION_DOWN obtains a new one.
                this.dragging = false;
                this.activePointerId = -1;
                if (this.velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_DOWN: {
                // Handled in onInterceptTouchEvent
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(this.activePointerId);

                if (pointerIndex == -1) {
                    // Moves whose tracked pointer is not in this event are not consumed.
                    return false;
                }

                final int y = (int) event.getY(pointerIndex);
                // A finger moving up gives a positive deltaY and moves the view up. With
                // lastTouchY 300 and y 280, the offset drops by 20.
                final int deltaY = this.lastTouchY - y;

                this.lastTouchY = y;

                final int minOffset = getMaxDragOffset(header);
                // Limits a drag to between getMaxDragOffset and 0. A view of height 0 gives a
                // lower bound of 0, and then setHeaderTopBottomOffset moves nothing.
                setHeaderTopBottomOffset(parent, header, getCurrentOffset() - deltaY, minOffset, 0);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // When a pointer lifts, tracking switches between the first two indexes: a lift at
                // index 0 moves tracking to index 1, and any other lift moves it to index 0. The y
                // value is rounded by adding 0.5.
                int pointerId = event.getActionIndex() == 0 ? 1 : 0;
                this.activePointerId = event.getPointerId(pointerId);
                this.lastTouchY = (int) (event.getY(pointerId) + 0.5f);
                break;
        }

        /* Add movement here but only if we had created the VelocityTracker*/
        if (this.velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        // Returning true while dragging keeps the following events of the gesture coming here.
        return this.dragging || consumed;
    }

    /**
     * Override this method to return {@code true} to allow the user to drag (move)
     * the {@code V} by touch gesture. By default it returns {@code false} and user gestures
     * have no effect.
     */
    public boolean canDragView(V view) {
        return false;
    }

    /**
     * Returns the maximum drag offset (upward scroll)
     */
    public int getMaxDragOffset(V view) {
        return -view.getHeight();
    }

    /**
     * Returns the scroll range of the header view
     */
    public int getScrollRangeForFling(V view) {
        return view.getHeight();
    }

    /**
     * Returns the current scroll offset from the top
     */
    public int getCurrentOffset() {
        return getTopAndBottomOffset();
    }

    /**
     * Override this method to respond on a view's fling finished
     */
    public void onFlingFinished(View view, CoordinatorLayout coordinatorLayout) {
    }

    /**
     * Set the scroll offset from its top
     * @return the number of pixels that the header's top was adjusted by
     */
    public int setHeaderTopBottomOffset(CoordinatorLayout coordinatorLayout,
                                 V header,
                                 int newOffset,
                                 int minOffset, int maxOffset) {
        final int curOffset = getTopAndBottomOffset();
        int consumed = 0;

        // The view moves only when the lower bound is nonzero and the current offset already lies
        // within the bounds. Otherwise the call returns 0 and leaves the view where it is.
        if (minOffset != 0 && curOffset >= minOffset && curOffset <= maxOffset) {
            // If we have some scrolling range, and we're currently within the min and max
            // offsets, calculate a new offset
            newOffset = MathUtils.clamp(newOffset, minOffset, maxOffset);

            if (curOffset != newOffset) {
                ViewOffsetHelper helper = this.offsetHelper;
                // The helper exists only after the first layout, so offsets set earlier wait in
                // pendingOffset.
                if (helper != null) {
                    // Set the offset
                    if (helper.topAndBottomOffset != newOffset) {
                        helper.topAndBottomOffset = newOffset;
                        helper.applyOffsets();
                    }
                } else {
                    // Keep the offset until the next layout
                    this.pendingOffset = newOffset;
                }
                // Update how much dy we have consumed
                consumed = curOffset - newOffset;
            }
        }

        return consumed;
    }

    /**
     * Advances the scroller once per animation frame and posts itself again until the fling ends.
     * After that it calls onFlingFinished.
     */
    public final class FlingRunnable implements Runnable {

        public final CoordinatorLayout parent;
        public final V view;

        public FlingRunnable(CoordinatorLayout parent,
                      V view) {
            this.parent = parent;
            this.view = view;
        }

        @Override
        public final void run() {
            // If there is no view or scroller, the fling stops without calling onFlingFinished.
            if (this.view == null || scroller == null) {
                return;
            }

            if (scroller.computeScrollOffset()) {
                scrollFling(this.parent,
                        this.view, scroller.getCurrY());
                // Post ourselves so that we run on the next animation
                this.view.postOnAnimation(this);
            } else {
                onFlingFinished(this.view, this.parent);
            }
        }
    }
}
