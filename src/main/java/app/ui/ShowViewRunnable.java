package app.ui;

import android.view.View;

/**
 * Shows a view that the layout starts hidden; posted with a delay by the screen that owns it.
 */
public final class ShowViewRunnable implements Runnable {

    public final int mode;
    public final View view;

    public ShowViewRunnable(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
    }
}
