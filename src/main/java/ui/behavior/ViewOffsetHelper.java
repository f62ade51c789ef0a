package ui.behavior;

import android.view.View;

/**
 * Utility helper for moving a {@link View} around using {@link View#offsetLeftAndRight(int)}
 * and {@link View#offsetTopAndBottom(int)}.
 */
public final class ViewOffsetHelper {

    public int initialTop;
    public int initialLeft;
    public int topAndBottomOffset;

    public final View view;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    /**
     * Moves the view to its initial top plus {@link #topAndBottomOffset} and back to its
     * initial left.
     *
     * @see View#offsetTopAndBottom(int)
     * @see View#offsetLeftAndRight(int)
     */
    public final void applyOffsets() {
        // offsetTopAndBottom is relative, so the shift already present is subtracted. With
        // initialTop 100, a current top of 80 and a target of -50, the view moves by -30 and ends
        // at a top of 50.
        int offset = this.topAndBottomOffset - (this.view.getTop() - this.initialTop);
        this.view.offsetTopAndBottom(offset);
        // The view always goes back to initialLeft, so no horizontal offset is kept.
        this.view.offsetLeftAndRight(0 - (this.view.getLeft() - this.initialLeft));
    }
}
