package app.settings;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.fragment.app.Fragment;

import app.core.Defaults;
import app.core.Utils;
import tasks.FragmentTask;
import ui.anim.PulseAnimator;
import ui.anim.PulseAnimatorListener;

/**
 * action 0 pulses the HomeFragment play control. Any other action sends quotes feedback, and the
 * fragment must then be a QuotesDisplayFragment.
 */
public final class ButtonClickHandler implements View.OnClickListener {

    public final int action;
    public final Fragment fragment;

    public ButtonClickHandler(int action, Fragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                HomeFragment homeFragment = (HomeFragment) fragment;
                // Both buttons stay disabled during the pulse so a second tap cannot start it
                // again. EnableButtonsRunnable with a non-zero action turns them back on.
                homeFragment.settingsButton.setEnabled(false);
                homeFragment.playButton.setEnabled(false);
                PulseAnimator pulseAnimator = homeFragment.pulseAnimator;
                FragmentTask onEnd = new FragmentTask(1, homeFragment);
                // Pulses the view, then runs the follow-up task
                AnimatorSet set = new AnimatorSet();
                View target = pulseAnimator.view;
                // Scales to 90% and back over 400 ms at a constant rate.
                set.playTogether(ObjectAnimator.ofFloat(target, "scaleX", 1.0F, 0.9F, 1.0F),
                        ObjectAnimator.ofFloat(target, "scaleY", 1.0F, 0.9F, 1.0F));
                set.setDuration(400L);
                set.setInterpolator(new LinearInterpolator());
                set.addListener(new PulseAnimatorListener(pulseAnimator, onEnd));
                set.start();
                break;
            }
            default:
                Utils.sendFeedback(((QuotesDisplayFragment) fragment).I(), "I am interested in adding my own quotes",
                        Defaults.Feedback.RECIPIENT);
                break;
        }
    }

}
