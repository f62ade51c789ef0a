package app.settings;

import android.view.ViewGroup;

/**
 * Runs after the first layout and aligns the heart image with the heart-rate digits: with an
 * image 40 px high (36 px at 90%) and digits 50 px high, the image's bottom margin is 14 px.
 */
public final class HeartRateImageAligner implements Runnable {

    public final HomeFragment fragment;

    public HeartRateImageAligner(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Unspecified sizes give both views their natural height.
        fragment.heartRateImage.measure(0, 0);
        fragment.heartRateDisplay.measure(0, 0);
        int heartImageHeight = (int) (fragment.heartRateImage.getMeasuredHeight() * 0.9f);
        int bottomMargin = fragment.heartRateDisplay.getBaseNumberHeightWithBottomPadding() - heartImageHeight;
        ViewGroup.MarginLayoutParams params =
            (ViewGroup.MarginLayoutParams) fragment.heartRateImage.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
        fragment.heartRateImage.setLayoutParams(params);
    }
}
