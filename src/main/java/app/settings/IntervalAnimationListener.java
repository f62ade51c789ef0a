/*
 * Listens to MeasureFragment's pulse animation on the advanced-settings button. Each start adds
 * one to a counter in the fragment's preferences. The end sets the button to full opacity with a
 * zero-length alpha animation, because the pulse runs from 1 down to 0.
 */
package app.settings;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public final class IntervalAnimationListener implements Animator.AnimatorListener {
    public final MeasureFragment fragment;

    public IntervalAnimationListener(MeasureFragment measureFragment) {
        this.fragment = measureFragment;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        // A duration of 0 makes the alpha jump straight to 1.0 instead of fading in.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.fragment.actionImage, View.ALPHA, 0.0f, 1.0f);
        ofFloat.setDuration(0);
        ofFloat.start();
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
    }

    /**
     * Called once per start() rather than once per repeat. The count is read, incremented and
     * written with commit(), which writes synchronously, so a missing key counts as 0 and becomes
     * 1.
     */
    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        MeasureFragment measureFragment = this.fragment;
        int i = measureFragment.prefs.getInt("advanced_interval_settings_animations_count", 0);
        measureFragment.prefs.edit().putInt("advanced_interval_settings_animations_count", i + 1).commit();
    }
}
