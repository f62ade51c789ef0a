/*
 * Moves the player control buttons between a home arrangement and a workout arrangement using
 * property animations. The constructor copies the context and button views from the fragment. Each
 * subclass sets buttonSize, the slide distance, and implements showHomeControls and
 * showWorkoutControls. Each of those sets visibilities with a base helper, builds an AnimatorSet
 * from the fade helpers, and hands it to setDurationAndStart. destroy sets a flag that stops the
 * settings callback from running once the settings pulse finishes.
 */
package app.controls;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.settings.HomeFragment;
import android.animation.AnimatorListenerAdapter;

public abstract class ControlsLayout {

    protected static final int BUTTONS_MOVE_ANIM_DURATION = 250;
    protected static final int BUTTONS_SETTINGS_ANIM_DURATION = 400;
    protected Context context;
    protected View playButton;
    protected View pauseButton;
    protected View jumpBackButton;
    protected View jumpForwardButton;
    protected View resetButton;
    protected View settingsButton;
    /**
     * Slide distance in pixels for the button animations; it stays 0 until a subclass constructor
     * computes it.
     */
    protected float buttonSize;
    /**
     * Read in the pulse's end listener, so a destroy call during the 400 ms pulse keeps settings
     * from opening.
     */
    public boolean destroyed;

    public ControlsLayout(HomeFragment homeFragment) {
        context = homeFragment.getActivity();
        playButton = homeFragment.playButton;
        pauseButton = homeFragment.pauseButton;
        jumpBackButton = homeFragment.jumpBackButton;
        jumpForwardButton = homeFragment.jumpForwardButton;
        resetButton = homeFragment.resetButton;
        settingsButton = homeFragment.settingsButton;
    }

    public void animateOnSettingsOpened(final Runnable shouldOpenSettingsCallback) {
        //pulse the button scale, then open the settings unless destroyed meanwhile
        AnimatorSet animSet = new AnimatorSet();
        // Scale goes 1 → 0.9 → 1, a press pulse that ends at normal size, so nothing needs
        // resetting afterwards.
        ObjectAnimator btnSettingsScaleXAnim = ObjectAnimator.ofFloat(settingsButton, "scaleX", 1, 0.9f, 1);
        ObjectAnimator btnSettingsScaleYAnim = ObjectAnimator.ofFloat(settingsButton, "scaleY", 1, 0.9f, 1);
        animSet.playTogether(btnSettingsScaleXAnim, btnSettingsScaleYAnim);
        animSet.setDuration(BUTTONS_SETTINGS_ANIM_DURATION);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback runs only from here, after the pulse ends, and is skipped once
                // destroy has been called.
                if (!destroyed) {
                    shouldOpenSettingsCallback.run();
                }
            }
        });
        animSet.start();
    }

    public void destroy(){
        destroyed = true;
    }

    public abstract void showHomeControls(boolean animate);

    /**
     * jumpBack, jumpForward and reset visibility are left as they are; subclasses only slide or
     * fade them.
     */
    protected void showHomeLayoutBaseButtons() {
        settingsButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    protected ObjectAnimator getSettingsButtonFadeOutAnimator() {
        ObjectAnimator btnSettingsFadeAnim = ObjectAnimator.ofFloat(settingsButton, "alpha", 1, 0);
        btnSettingsFadeAnim.setInterpolator(new DecelerateInterpolator());
        return btnSettingsFadeAnim;
    }

    protected ObjectAnimator getSettingsButtonFadeInAnimator() {
        ObjectAnimator btnSettingsFadeAnim = ObjectAnimator.ofFloat(settingsButton, "alpha", 0, 1);
        btnSettingsFadeAnim.setInterpolator(new AccelerateInterpolator());
        return btnSettingsFadeAnim;
    }

    /**
     * When animate is false, end() right after start() jumps every animator to its final value and
     * fires end listeners. Both paths therefore leave the views in the same final state, one with
     * 250 ms of motion and one without.
     */
    protected void setDurationAndStart(boolean animate, AnimatorSet animSet) {
        animSet.setDuration(BUTTONS_MOVE_ANIM_DURATION);
        animSet.start();
        if(!animate){
            animSet.end();
        }
    }

    public abstract void showWorkoutControls(boolean animate);

    protected void showWorkoutLayoutBaseButtons() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        jumpForwardButton.setVisibility(View.VISIBLE);
        jumpBackButton.setVisibility(View.VISIBLE);
    }
}
