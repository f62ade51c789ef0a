package ui.behavior;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.y_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.search.SearchBar;

import java.util.ArrayList;

import n0.z0;

/**
 * Behavior that measures and lays out the view below an instance of {@link AppBarLayout}
 * it depends on.
 */
public abstract class AppBarDependentBehavior extends ViewOffsetBehavior<View> {
    /** The area available to the view below the app bar */
    public final Rect childBounds = new Rect();
    /** The rectangle the view is laid out in */
    public final Rect outRect = new Rect();

    /**
     * Distance between the top of the laid out view and the bottom of the app bar.
     */
    public int verticalOffset = 0;

    /**
     * Maximum overlap in pixels of the view with the app bar, 0 for none.
     */
    public int overlapRatio;

    /**
     * Default constructor
     */
    public AppBarDependentBehavior() {
        super();
    }

    /**
     * Constructor for inflation
     */
    public AppBarDependentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Return a reference to the app bar among the dependencies
     */
    public abstract AppBarLayout findFirstDependency(
            ArrayList dependencies);

    /**
     * Returns the overlap ratio for the dependency view
     */
    public float getOverlapRatio(View view) {
        return 1f;
    }

    @Override
    public final boolean i(CoordinatorLayout parent,
                                          View child, int parentWidthMeasureSpec, int widthUsed,
                                          int parentHeightMeasureSpec) {
        // Only MATCH_PARENT and WRAP_CONTENT heights are measured here. Returning false for a
        // fixed height leaves the measuring to the parent.
        final int childLpHeight = child.getLayoutParams().height;
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT ||
                childLpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            ArrayList dependencies = parent.d(child);
            AppBarLayout dependency = findFirstDependency(dependencies);

            if (dependency != null) {
                int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);

                // A spec size of 0 falls back to the parent's current height.
                if (availableHeight > 0) {
                    if (dependency.getFitsSystemWindows()) {
                        // If the app bar fits system windows, add the vertical insets
                        final z0 insets = parent.getLastWindowInsets();
                        if (insets != null) {
                            availableHeight += insets.e() + insets.b();
                        }
                    }
                } else {
                    // Else we'll use the parent's height
                    availableHeight = parent.getHeight();
                }

                // With the default getViewHeight, an available height of 1000 and an app bar of
                // 150 give 1150. Behaviors other than SearchBar.ScrollingViewBehavior subtract the
                // bar height again and end at 1000. The SearchBar behavior keeps 1150 and is
                // shifted up by 150.
                int height = availableHeight +
                        + getViewHeight(dependency);

                int headerHeight = dependency.getMeasuredHeight();

                if (this instanceof SearchBar.ScrollingViewBehavior) {
                    // Move the view up over the app bar
                    child.setTranslationY(-headerHeight);
                } else {
                    // The view sits below the app bar, so it gets the app bar's height less room
                    height -= headerHeight;
                    child.setTranslationY(0);
                }
                // MATCH_PARENT measures EXACTLY, and WRAP_CONTENT measures AT_MOST.
                int heightMeasureSpec = childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT ?
                        View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
                parent.q(child, parentWidthMeasureSpec,
                        widthUsed,
                        View.MeasureSpec.makeMeasureSpec(height, heightMeasureSpec)
                );
                // Returning true tells the CoordinatorLayout that this child is already measured.
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the height of the instance of the {@link AppBarLayout}
     */
    public int getViewHeight(View view) {
        return view.getMeasuredHeight();
    }

    /**
     * Position the view below the app bar layout by default.
     */
    @Override
    public final void layoutChild(CoordinatorLayout parent, View child,
                                  int layoutDirection) {
        final ArrayList dependencies = parent.d(child);
        final View appbarLayout = findFirstDependency(dependencies);
        if (appbarLayout != null) {
            final CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            final int appbarBottom = appbarLayout.getBottom();
            int childLeft = parent.getPaddingLeft() + lp.leftMargin;
            int childTop = appbarBottom + lp.topMargin;
            int childRight = parent.getWidth() -
                    parent.getPaddingRight() - lp.rightMargin;
            // The bottom edge is extended by the app bar's bottom, so the area reaches past the
            // parent. This leaves room for the content to move up into the space the app bar gives
            // up.
            int childBottom = parent.getHeight() + appbarBottom
                    - parent.getPaddingBottom() - lp.bottomMargin;
            childBounds.set(childLeft, childTop, childRight, childBottom);
            final z0 parentInsets = parent.getLastWindowInsets();
            if (parentInsets != null &&
                    parent.getFitsSystemWindows() &&
                    !child.getFitsSystemWindows()) {
                // If we're set to fit system windows but our child isn't, we need to offset
                // the layout area by the system window insets
                childBounds.left += parentInsets.c();
                childBounds.right -= parentInsets.d();
            }
            Gravity.apply(resolveGravity(lp.c),
                    child.getMeasuredWidth(), child.getMeasuredHeight(),
                    childBounds, outRect, layoutDirection);
            final int absOverlap;
            // An overlapRatio of 0 means no overlap. Otherwise, the default ratio of 1 with an
            // overlapRatio of 24 gives a product of 24.
            if (this.overlapRatio != 0) {
                float ratio = getOverlapRatio(appbarLayout);
                absOverlap = y_2.c(
                        (int) (ratio * this.overlapRatio),
                        0, this.overlapRatio);
            } else {
                absOverlap = 0;
            }
            // The view is shifted up by the overlap, and the Gravity result is otherwise kept.
            child.layout(outRect.left, outRect.top - absOverlap,
                    outRect.right, outRect.bottom - absOverlap);
            // Taken from outRect before the overlap shift, so it does not include absOverlap.
            verticalOffset = outRect.top - appbarLayout.getBottom();
        } else {
            // Without an app bar the default layout is used and the offset reads 0.
            parent.onLayoutChild(child, layoutDirection);
            verticalOffset = 0;
        }
    }

    /**
     * Uses {@link Gravity#START} | {@link Gravity#TOP} when no gravity is set.
     */
    private static int resolveGravity(int gravity) {
        return gravity == Gravity.NO_GRAVITY ? Gravity.START | Gravity.TOP : gravity;
    }
}
