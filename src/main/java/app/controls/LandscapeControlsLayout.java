/*
 * Landscape phone arrangement: the jump buttons slide along X, and the reset button drops along Y
 * by buttonSize. Home and workout run each other's translations in reverse, so switching back and
 * forth returns the buttons to the same offsets.
 */
package app.controls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.settings.HomeFragment;

public class LandscapeControlsLayout extends PhoneControlsLayout {

    public LandscapeControlsLayout(HomeFragment homeFragment) {
        super(homeFragment);
    }

    @Override
    public void showHomeControls(boolean animate) {
        showHomeLayoutBaseButtons();
        AnimatorSet animSet = new AnimatorSet();
        // In home mode the jump buttons move one slot left (0 to -buttonSize); showWorkoutControls
        // brings them back from -buttonSize to 0.
        ObjectAnimator jumpBackAnim = ObjectAnimator.ofFloat(jumpBackButton, "translationX", 0, -buttonSize);
        ObjectAnimator jumpForwardAnim = ObjectAnimator.ofFloat(jumpForwardButton, "translationX", 0, -buttonSize);

        //if the reset button was moved, return it to its original position
        if (resetButton.getY() != 0) {
            ObjectAnimator resetBtnTranslationYAnim = ObjectAnimator.ofFloat(resetButton, "translationY", buttonSize, 0);
            animSet.playTogether(resetBtnTranslationYAnim);
        }

        animSet.playTogether(jumpBackAnim, jumpForwardAnim, getSettingsButtonFadeInAnimator());
        setDurationAndStart(animate, animSet);
    }

    @Override
    public void showWorkoutControls(boolean animate) {
        showWorkoutLayoutBaseButtons();
        AnimatorSet animSet = new AnimatorSet();

        ObjectAnimator jumpBackAnim = ObjectAnimator.ofFloat(jumpBackButton, "translationX", -buttonSize, 0);
        ObjectAnimator jumpForwardAnim = ObjectAnimator.ofFloat(jumpForwardButton, "translationX", -buttonSize, 0);
        //show the reset button and slide it into position
        resetButton.setVisibility(View.VISIBLE);
        // Drops reset one slot down; showHomeControls slides it back from buttonSize to 0.
        ObjectAnimator resetBtnTranslationYAnim = ObjectAnimator.ofFloat(resetButton, "translationY", 0, buttonSize);

        ObjectAnimator btnSettingsFadeAnim = ObjectAnimator.ofFloat(settingsButton, "alpha", 1, 0);
        btnSettingsFadeAnim.setInterpolator(new DecelerateInterpolator());

        // The settings button fades from 1 to 0 as the workout controls slide into place.
        animSet.playTogether(jumpBackAnim, jumpForwardAnim, resetBtnTranslationYAnim, getSettingsButtonFadeOutAnimator());
        setDurationAndStart(animate, animSet);
    }
}
