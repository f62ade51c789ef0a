package listeners;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.briterix.tsp.widget.SharingPopupView;

/**
 * Keeps touches on the sharing popup from reaching the screen below it; a tap outside the
 * popup's content closes it.
 */
public final class PopupTouchListener implements View.OnTouchListener {

    public final SharingPopupView popup;

    public PopupTouchListener(SharingPopupView popup) {
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Rect content = new Rect();
            popup.rootView.getHitRect(content);
            if (!content.contains((int) event.getX(), (int) event.getY())) {
                popup.hideWithAnimation();
            }
        }
        return true;
    }
}
