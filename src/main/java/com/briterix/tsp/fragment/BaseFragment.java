/*
 * Base for the app's fragments. It gives each one a font store and an analytics tracker, ties an
 * optional ads helper to the fragment lifecycle, and listens for the pro-status broadcast while
 * resumed. The receiver is registered in onResume and unregistered in onPause, so it only runs
 * between the two. Each broadcast re-runs the ads check through refreshGuiAccordingToProStatus.
 */
package com.briterix.tsp.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.briterix.tsp.R;
import com.briterix.tsp.util.AdsHelper;
import com.briterix.tsp.util.AnalyticsTracker;
import com.briterix.util.FontStorage;

public abstract class BaseFragment extends Fragment implements AnalyticsTracker.AnalyticsAppView {

    /**
     * Never set here, so it stays null unless a subclass assigns it; every call below is skipped
     * while it is null.
     */
    protected AdsHelper adsHelper;
    protected AnalyticsTracker analyticsTracker;
    private FontStorage fontStorage;
    private IntentFilter purchaseStatusIntentFilter;
    private BroadcastReceiver purchaseStatusReceiver;

    private void checkAdsStatus() {
        if (adsHelper != null) {
            adsHelper.initAds();
        }
    }

    public FontStorage getFontStorage() {
        return fontStorage;
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontStorage = FontStorage.getInstance(getActivity());
        analyticsTracker = AnalyticsTracker.getInstance(getActivity());

        // The receiver is created once per fragment instance, so onResume and onPause register and
        // unregister the same object; unregistering a receiver that is not registered would throw.
        purchaseStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshGuiAccordingToProStatus();
            }
        };

        purchaseStatusIntentFilter = new IntentFilter("ACTION_PRO_VERSION_STATUS_CHECKED");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adsHelper != null) {
            adsHelper.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adsHelper != null) {
            adsHelper.pause();
        }

        // Undoes the registration made in onResume.
        getActivity().unregisterReceiver(purchaseStatusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adsHelper != null) {
            adsHelper.resume();
        }

        getActivity().registerReceiver(purchaseStatusReceiver, purchaseStatusIntentFilter);

        // The ads check runs on every resume, in addition to each pro-status broadcast.
        checkAdsStatus();

        analyticsTracker.trackAppView(this);
    }

    protected String randomFragmentTag() {
        // Builds the tag from the current nanosecond clock value.
        return String.valueOf(System.nanoTime());
    }

    /**
     * Subclasses can override this to change the UI when the pro status is reported; the base
     * version only re-runs the ads check.
     */
    protected void refreshGuiAccordingToProStatus() {
        checkAdsStatus();
    }

    public void showLongToast(String text) {
        // Null or empty text shows no toast; otherwise the toast appears centred on the screen.
        if (text != null && !text.isEmpty()) {
            Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
