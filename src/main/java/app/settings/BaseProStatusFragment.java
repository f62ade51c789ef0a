/*
 * Base for fragments that carry an ad banner and reload it when a pro status broadcast arrives.
 * onCreate fetches the shared AppTypefaces and AppTracker instances and builds the receiver and
 * its filter. onResume registers the receiver and onPause unregisters it, so it listens only while
 * the fragment is resumed. proBanner is not set here, and each use checks it for null.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ads.AdBanner;
import app.core.AppTracker;
import ui.fonts.AppTypefaces;

public abstract class BaseProStatusFragment extends Fragment implements AppTracker.LabelSource
{

    /**
     * Returns the current System.nanoTime reading as a decimal string, so a reading of 1500 gives
     * "1500".
     */
    public static String newUniqueId() {
        return String.valueOf(System.nanoTime());
    }

    public AppTypefaces billingHelper;
    public AdBanner proBanner;
    public DialogFragment progressDialog;
    public AppTracker proManager;
    public IntentFilter proStatusFilter;
    public BroadcastReceiver proStatusReceiver;

    public BaseProStatusFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingHelper = AppTypefaces.getInstance(getActivity());
        proManager = AppTracker.getInstance();

        proStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAds();
            }
        };

        proStatusFilter = new IntentFilter("ACTION_PRO_VERSION_STATUS_CHECKED");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (proBanner != null && proBanner.shouldShowBanner()) {
            proBanner.adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (proBanner != null && proBanner.shouldShowBanner()) {
            proBanner.adView.pause();
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // depends on the registration made in onResume.
        getActivity().unregisterReceiver(proStatusReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();

        if (proBanner != null && proBanner.shouldShowBanner()) {
            proBanner.adView.resume();
        }

        // Register to get the ad update status
        getActivity().registerReceiver(proStatusReceiver, proStatusFilter, Context.RECEIVER_NOT_EXPORTED);

        if (proBanner != null) {
            proBanner.reload();
        }

        label();
    }

    public void refreshAds() {

        if (proBanner != null) {
            proBanner.reload();
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once state is
        // saved; nulling the field keeps a later onStop from dismissing again.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }
}
