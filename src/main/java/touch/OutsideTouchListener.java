/*
 * Sends touches that fall outside the dialog's content area to the dialog itself. onTouch builds
 * the content rectangle in the touched view's coordinates, shifting the content view's bounds by
 * the stored left and top insets. Touches inside return false for normal handling; others are
 * copied, with a release turned into ACTION_OUTSIDE.
 */
package touch;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Passes touches that land outside the dialog's content on to the dialog, turning a release into
 * an outside touch.
 */
public final class OutsideTouchListener implements View.OnTouchListener {

    public final Dialog dialog;

    public final int left;
    public final int top;

    public OutsideTouchListener(final Dialog dialog, final Rect insets) {
        this.dialog = dialog;

        // Only the left and top insets are kept; they offset the content bounds measured in
        // onTouch.
        this.left = insets.left;
        this.top = insets.top;

        final ViewConfiguration viewConfig = ViewConfiguration.get(this.dialog.getContext());
        final int windowTouchSlop = viewConfig.getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        final View actualContainer = view.findViewById(android.R.id.content);

        // Insets left 16 and top 24 with content at (0,0) sized 300 by 200 give the box 16..316 by
        // 24..224; a touch at (10,50) is outside it.
        final int rectLeft = this.left + actualContainer.getLeft();
        final int rectRight = rectLeft + actualContainer.getWidth();
        final int rectTop = this.top + actualContainer.getTop();
        final int rectBottom = rectTop + actualContainer.getHeight();
        final RectF rectF = new RectF(rectLeft, rectTop, rectRight, rectBottom);

        if (rectF.contains(event.getX(), event.getY())) {
            // False leaves the event to the view and its children as usual.
            return false;
        }

        // A copy is changed so the caller's event keeps its original action; down and move events
        // are forwarded as they are.
        final MotionEvent newTouchEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            newTouchEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        view.performClick();
        // The dialog's return value becomes this listener's result, telling the view whether the
        // touch was consumed.
        return this.dialog.onTouchEvent(newTouchEvent);
    }
}
