package app.results;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.settings.HomeFragment;

/**
 * The result of the home screen's Google Fit authorisation launcher, handled as the Fit sign-in
 * result (request code 17).
 */
public final class FitAuthResultCallback implements ActivityResultCallback<ActivityResult> {

    public final HomeFragment fragment;

    public FitAuthResultCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        fragment.onActivityResult(17, result.getResultCode(), result.getData());
    }
}
