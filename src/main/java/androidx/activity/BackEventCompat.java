/*
 * Copies touch position, swipe progress and swipe edge out of a platform BackEvent into final
 * fields, read through the a_2.a helper, and prints all four in toString.
 */
package androidx.activity;

import android.window.BackEvent;

public final class BackEventCompat {

    public final float progress;
    public final int swipeEdge;
    public final float touchX;
    public final float touchY;

    public BackEventCompat(BackEvent backEvent) {
        y8.g_2.e(backEvent, "backEvent");
        a_2 api = a_2.a;
        float d = api.d(backEvent);
        float e = api.e(backEvent);
        float b = api.b(backEvent);
        int c = api.c(backEvent);
        // Results of d, e, b and c map to touchX, touchY, progress and swipeEdge, in that order.
        this.touchX = d;
        this.touchY = e;
        this.progress = b;
        this.swipeEdge = c;
    }

    @Override
    public final String toString() {
        return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + "}";
    }
}
