/*
 * Handles two settings rows, chosen by the int given at construction. With 0 it composes a support
 * email describing the device, app version, tablet or phone type and Android release. Any other
 * value opens a boolean picker for sharing after a workout, whose reply returns to the activity
 * under request code 71.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.core.Defaults;
import app.core.Utils;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.BooleanPickerActivity;
import workout.ListItem;

public final class SharePickerListener implements ListItem.CheckChangeListener {

    private final int actionId;

    public final SettingsFragment owner;

    public SharePickerListener(SettingsFragment settingsFragment, int i) {
        this.actionId = i;
        this.owner = settingsFragment;
    }

    @Override // workout.ListItem.CheckChangeListener
    public final void onCheckedChanged(ListItem listItem, Boolean bool) {
        switch (actionId) {

            case 0:
                int i = SettingsFragment.DEFAULT_VALUE;
                SettingsFragment settingsFragment = this.owner;
                settingsFragment.getClass();
                // Manufacturer and model joined by a single space, as they appear in the email
                // body.
                String device = Build.MANUFACTURER + " " + Build.MODEL;
                Context context = settingsFragment.requireActivity();
                String versionName = "unknown";
                // If the package lookup throws, the email is still sent and reports "unknown" as
                // the version.
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    // version stays "unknown"
                }
                // The is_tablet resource chooses between the words "tablet" and "phone" in the
                // body.
                String deviceType = settingsFragment.getResources().getBoolean(R.bool.is_tablet) ? "tablet" : "phone";
                String body = String.format("Hi,\n\nI am using your %s app on my %s %s. The app version is %s and my Android version is %s.\n\nI was hoping you could help me with ...", settingsFragment.getString(R.string.app_name), device, deviceType, versionName, Build.VERSION.RELEASE);
                // Pro users get an empty suffix; free users get " (" plus the free label plus ")"
                // inserted into the subject template.
                String edition = settingsFragment.prefs.isProUser() ? "" : " (" + settingsFragment.getString(R.string.free) + ")";
                String subject = String.format(Defaults.HelpText.helpSubject, edition);
                Utils.sendSupportEmail(settingsFragment.requireActivity(), subject, body);
                return;
            default:
                int i2 = SettingsFragment.DEFAULT_VALUE;
                SettingsFragment settingsFragment2 = this.owner;
                FragmentActivity requireActivity = settingsFragment2.requireActivity();
                new Bundle();
                Intent intent = new Intent(requireActivity, BooleanPickerActivity.class);
                intent.putExtra("EXTRA_CHOICE_MODE", 1);
                intent.putExtra("EXTRA_TITLE", settingsFragment2.getString(R.string.settings_share_share_after_workout_picker_title));
                int[] iArr = BooleanPickerActivity.noYesLabels;
                // Label resource ids are resolved to strings here because the picker receives item
                // names, not ids.
                String[] strArr = new String[iArr.length];
                for (int i3 = 0; i3 < iArr.length; i3++) {
                    strArr[i3] = requireActivity.getString(iArr[i3]);
                }
                intent.putExtra("EXTRA_ITEMS_NAMES", strArr);
                // The stored preference, true by default, pre-selects index 1 when set and index 0
                // when not.
                intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[]{settingsFragment2.prefs.prefs.getBoolean("share_after_workout", true) ? 1 : 0});
                if (!intent.hasExtra("EXTRA_ITEMS_NAMES")) {
                    int[] iArr2 = BooleanPickerActivity.offOnLabels;
                    String[] strArr2 = new String[iArr2.length];
                    for (int i4 = 0; i4 < iArr2.length; i4++) {
                        strArr2[i4] = requireActivity.getString(iArr2[i4]);
                    }
                    intent.putExtra("EXTRA_ITEMS_NAMES", strArr2);
                }
                requireActivity.startActivityForResult(intent, 71);
                return;
        }
    }
}
