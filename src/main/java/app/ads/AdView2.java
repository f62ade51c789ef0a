/*
 * Lays out a single ad child. The first child is measured and centered; when it is missing or
 * GONE, the view sizes itself from the ad size instead. onMeasure picks the content size, lifts it
 * to the suggested minimum and resolves it against the parent's specs, then onLayout centers the
 * child within the bounds it was given.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adtypes.AdDimensions;
import adtypes.AdEventListener;

/* Stub ad view: it only centers its first child, and its ad accessors are not implemented. */
public final class AdView2 extends ViewGroup {

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only child 0 is placed; any further children are never laid out.
        View child = getChildAt(0);
        if (child != null && child.getVisibility() != GONE) {
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Offsets are relative to this view, so the available size comes from right - left. A
            // 320 px wide view with a 300 px child gives childLeft 10, and a wider child gets a
            // negative offset and overflows both sides equally.
            int childLeft = (right - left - width) / 2;
            int childTop = (bottom - top - height) / 2;
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        View child = getChildAt(0);
        if (child == null || child.getVisibility() == GONE) {
            AdDimensions size = null;
            try {
                size = getAdSize();
            } catch (NullPointerException e) {
                // getAdSize() is not implemented and throws
            }
            if (size != null) {
                Context context = getContext();
                width = size.widthInPixels(context);
                height = size.heightInPixels(context);
            }
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }

        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    public AdEventListener getAdListener() {
        throw null;
    }

    public AdDimensions getAdSize() {
        throw null;
    }

    public String getAdUnitId() {
        throw null;
    }

    public void setAdListener(AdEventListener listener) {
        throw null;
    }

    public void setAdSize(AdDimensions adSize) {
        throw null;
    }

    public void setAdUnitId(String adUnitId) {
        throw null;
    }

    protected AdView2() {
        super(null);
    }
}
