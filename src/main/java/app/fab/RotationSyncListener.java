/*
 * Pre-draw hook that keeps the rotation cached in j in step with the view. On a change it stores
 * the new value and calls m(), and returning true lets the frame draw.
 */
package app.fab;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

public final class RotationSyncListener implements ViewTreeObserver.OnPreDrawListener {
    public final FloatingActionButtonImpl owner;

    public RotationSyncListener(FloatingActionButtonImpl owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreDraw() {
        FloatingActionButtonImpl instance = owner;
        final float rotation = instance.q.getRotation();
        if (instance.j != rotation) {
            instance.j = rotation;
            instance.m();
        }
        return true;
    }
}
