package ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior that moves its view vertically by an offset after each layout.
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /** The helper that will handle offsets of this view*/
    public ViewOffsetHelper offsetHelper;
    /**
     * An offset requested before the helper existed. The next onLayoutChild applies it and clears
     * it.
     */
    public int pendingOffset = 0;

    /**
     * Default constructor for instantiating ViewOffsetBehaviors.
     */
    public ViewOffsetBehavior() {
    }

    /**
     * Default constructor for inflating ViewOffsetBehaviors
     *
     * from layout.
     *
     * @param context The {@link Context}.
     * @param attrs The {@link AttributeSet}.
     */
    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays out the view and applies the offsets
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent,
                                             V child,
                                             int layoutDirection) {
        // Let the parent lay it out by default
        layoutChild(parent, child, layoutDirection);

        // Now let the offset helper initialize itself relative to the view
        if (this.offsetHelper == null) {
            this.offsetHelper = new ViewOffsetHelper(child);
        }
        ViewOffsetHelper helper = this.offsetHelper;
        View view = helper.view;
        // Layout resets the view's position, so the new position becomes the base, and the current
        // offset is applied on top of it.
        helper.initialTop = view.getTop();
        helper.initialLeft = view.getLeft();
        this.offsetHelper.applyOffsets();

        // Finally we apply the pending vertical offset
        int pendingOffset = this.pendingOffset;
        // 0 means nothing is pending, so a pending offset of exactly 0 is never applied here.
        if (pendingOffset != 0) {
            ViewOffsetHelper currentHelper = this.offsetHelper;
            if (currentHelper.topAndBottomOffset != pendingOffset) {
                currentHelper.topAndBottomOffset = pendingOffset;
                currentHelper.applyOffsets();
            }
            this.pendingOffset = 0;
        }
        return true;
    }

    /**
     * Gets the top and bottom offset of the offset helper.
     */
    public final int getTopAndBottomOffset() {
        ViewOffsetHelper helper = this.offsetHelper;
        // Returns 0 until the first layout has created the helper.
        return helper != null ? helper.topAndBottomOffset : 0;
    }

    /**
     * Lay out the child with the parent coordinator layout. Override this method
     * to provide custom positioning.
     */
    public void layoutChild(CoordinatorLayout parent, V child,
                                  int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }
}
