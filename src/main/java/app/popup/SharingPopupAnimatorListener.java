/*
 * Fades in the sharing popup's stars, one after another, once the animation it listens to ends. It
 * reads the stars from the popup's starsLayout at that moment.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import com.briterix.tsp.widget.SharingPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Once the sharing popup has slid in, its stars, made transparent before the slide, fade in one
 * after another.
 */
public final class SharingPopupAnimatorListener extends AnimatorListenerAdapter {

    public final SharingPopupView popup;

    public SharingPopupAnimatorListener(SharingPopupView popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        List<Animator> fades = new ArrayList<>();
        for (int index = 0; index < popup.starsLayout.getChildCount(); index++) {
            // Each star fades from 0 to full alpha over 150 ms, and the set plays them in
            // sequence, so five stars take 750 ms in total.
            fades.add(ObjectAnimator.ofFloat(popup.starsLayout.getChildAt(index), "alpha", 0f, 1f).setDuration(150));
        }
        AnimatorSet stars = new AnimatorSet();
        stars.playSequentially(fades);
        stars.start();
    }
}
