/*
 * Tablet arrangement: the jump buttons slide along X, and the reset button moves along Y by
 * multiples of buttonSize plus extra padding. The settings button fades, and its visibility is set
 * from end listeners. Because setDurationAndStart ends the set at once when animate is false,
 * those listeners still fire in that case.
 */
package app.controls;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.briterix.tsp.R;
import app.settings.HomeFragment;
import android.animation.AnimatorListenerAdapter;

public class TabletControlsLayout extends ControlsLayout {

    /**
     * Extra vertical padding in pixels; added into buttonSize and again into the reset offsets.
     */
    protected float buttonPadding;

    public TabletControlsLayout(HomeFragment homeFragment) {
        super(homeFragment);
        buttonPadding = context.getResources().getDimensionPixelSize(R.dimen.tablet_player_height_padding);
        // Slide step: the tablet button size plus padding, e.g. 80 + 20 = 100 px.
        buttonSize = context.getResources().getDimensionPixelSize(R.dimen.tablet_player_button_size) + buttonPadding;
    }

    @Override
    public void showHomeControls(boolean animate) {
        showHomeLayoutBaseButtons();
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator jumpBackAnim = ObjectAnimator.ofFloat(jumpBackButton, "translationX", 0, -buttonSize);
        ObjectAnimator jumpForwardAnim = ObjectAnimator.ofFloat(jumpForwardButton, "translationX", 0, -buttonSize);

        //if the reset button was moved, return it to its original position
        if (resetButton.getY() != 0) {
            // Starts where showWorkoutControls left it, e.g. 320 px for a 100 px step with 20 px
            // padding.
            ObjectAnimator resetBtnTranslationYAnim = ObjectAnimator.ofFloat(resetButton, "translationY", buttonSize * 3 + buttonPadding, 0);
            animSet.playTogether(resetBtnTranslationYAnim);
        }

        ObjectAnimator fadeInAnimator = getSettingsButtonFadeInAnimator();
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the fade-in ends, both after the full 250 ms and on the immediate
                // end() used when animate is false.
                settingsButton.setVisibility(View.VISIBLE);
            }
        });

        animSet.playTogether(jumpBackAnim, jumpForwardAnim, fadeInAnimator);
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
        // The reset button moves down from buttonSize + padding to three steps + padding, e.g. 120
        // to 320 px with a 100 px step and 20 px padding; showHomeControls later returns it from
        // 320 to 0.
        ObjectAnimator resetBtnTranslationYAnim = ObjectAnimator.ofFloat(resetButton, "translationY",
                buttonSize + buttonPadding, buttonSize * 3 + buttonPadding);

        ObjectAnimator fadeOutAnimator = getSettingsButtonFadeOutAnimator();
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps the faded settings button's space in the
                // layout.
                settingsButton.setVisibility(View.INVISIBLE);
            }
        });

        animSet.playTogether(jumpBackAnim, jumpForwardAnim, resetBtnTranslationYAnim, fadeOutAnimator);
        setDurationAndStart(animate, animSet);
    }
}
