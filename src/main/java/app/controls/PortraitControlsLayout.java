/*
 * Portrait phone arrangement: the jump buttons slide vertically by buttonSize, and the reset
 * button slides sideways by a shorter horizontal distance. Workout and home run the same
 * translations in opposite directions.
 */
package app.controls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.briterix.tsp.R;
import app.settings.HomeFragment;

public class PortraitControlsLayout extends PhoneControlsLayout {

    /**
     * Sideways step for the reset button: buttonSize minus half the padding. For a 100 px button
     * with 20 px padding, buttonSize is 120 and this is 110.
     */
    private float horizontalButtonSize;

    public PortraitControlsLayout(HomeFragment homeFragment) {
        super(homeFragment);
        horizontalButtonSize = buttonSize - context.getResources().getDimensionPixelSize(R.dimen.home_default_layouts_padding_half);
    }

    @Override
    public void showHomeControls(boolean animate) {
        showHomeLayoutBaseButtons();
        AnimatorSet animSet = new AnimatorSet();
        // In home mode the jump buttons drop one slot (0 to buttonSize); workout raises them from
        // buttonSize back to 0.
        ObjectAnimator jumpBackAnim = ObjectAnimator.ofFloat(jumpBackButton, "translationY", 0, buttonSize);
        ObjectAnimator jumpForwardAnim = ObjectAnimator.ofFloat(jumpForwardButton, "translationY", 0, buttonSize);

        //if the reset button was moved, return it to its original position
        if (resetButton.getX() != 0) {
            ObjectAnimator resetBtnTranslationXAnim = ObjectAnimator.ofFloat(resetButton, "translationX", horizontalButtonSize, 0);
            animSet.playTogether(resetBtnTranslationXAnim);
        }

        animSet.playTogether(jumpBackAnim, jumpForwardAnim, getSettingsButtonFadeInAnimator());
        setDurationAndStart(animate, animSet);
    }

    @Override
    public void showWorkoutControls(boolean animate) {
        showWorkoutLayoutBaseButtons();
        AnimatorSet animSet = new AnimatorSet();

        ObjectAnimator jumpBackAnim = ObjectAnimator.ofFloat(jumpBackButton, "translationY", buttonSize, 0);
        ObjectAnimator jumpForwardAnim = ObjectAnimator.ofFloat(jumpForwardButton, "translationY", buttonSize, 0);
        //show the reset button and slide it into position
        resetButton.setVisibility(View.VISIBLE);
        // Must travel the same distance that showHomeControls slides back.
        ObjectAnimator resetBtnTranslationXAnim = ObjectAnimator.ofFloat(resetButton, "translationX", 0, horizontalButtonSize);

        animSet.playTogether(jumpBackAnim, jumpForwardAnim, resetBtnTranslationXAnim, getSettingsButtonFadeOutAnimator());
        setDurationAndStart(animate, animSet);
    }
}
