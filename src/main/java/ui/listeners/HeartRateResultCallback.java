/*
 * Handles the result of an activity started from the heart rate settings screen. On success it
 * clears the saved monitor address and name, then asks the fragment to refresh its device list.
 */
package ui.listeners;

import android.content.ComponentCallbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.core.Settings2;

import app.fitness.session.FitCallbacks;

import app.settings.HeartRateSelectionFragment;

public final class HeartRateResultCallback implements FitCallbacks.Marker, ActivityResultCallback<ActivityResult>
{
    /**
     * This must be a HeartRateSelectionFragment, because a successful result casts it to one.
     */
    public final ComponentCallbacks callbacks;

    @Override
    public final void onActivityResult(ActivityResult activityResult)
    {
        // -1 is Activity.RESULT_OK. Any other code, such as a cancel, leaves the stored monitor
        // untouched.
        if (activityResult.getResultCode() == -1) {
            Settings2.getInstance().prefs.edit().putString("heart_rate_monitor_mac_address", null).commit();
            Settings2.getInstance().prefs.edit().putString("heart_rate_monitor_name", null).commit();
            ((HeartRateSelectionFragment)callbacks).refreshDeviceList();
        }
    }

    public HeartRateResultCallback(ComponentCallbacks componentcallbacks)
    {
        callbacks = componentcallbacks;
    }
}
