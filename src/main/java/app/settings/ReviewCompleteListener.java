package app.settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import app.core.DataStore;

/**
 * Ends the in-app review request: the workout count at this prompt is stored, so the next prompt
 * comes 10 workouts later, and a granted request shows the review flow.
 */
public final class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {

    public final HomeFragment fragment;
    public final ReviewManager reviewManager;
    public final int workoutCount;

    public ReviewCompleteListener(HomeFragment fragment, ReviewManager reviewManager, int workoutCount) {
        this.fragment = fragment;
        this.reviewManager = reviewManager;
        this.workoutCount = workoutCount;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // commit writes synchronously before returning.
        DataStore.getInstance().editor.putInt("KEY_WORKOUT_COUNT_FROM_RATE_PROMPT", workoutCount).commit();
        if (task.isSuccessful() && fragment.getActivity() != null) {
            reviewManager.launchReviewFlow(fragment.getActivity(), task.getResult());
        }
    }
}
