/*
 * One settings-row listener that serves two rows, chosen by mode. Mode 0 handles the heart-rate
 * monitor row: it checks pro status first, then Bluetooth LE support, and only after both passes
 * starts HrmPairingActivity. Any other mode fills an IntervalData for the cooldown_time column
 * with the preset's current cooldown time. It passes that data and the cooldown Interval to
 * SettingsFragment.startMeasure().
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.HrmPairingActivity;
import app.core.Settings2;
import dialogs.AlertDialogFragment;
import workout.Interval;
import workout.ListItem;

public final class HrmOrCooldownListener implements ListItem.CheckChangeListener {
    /**
     * Fixed at construction: 0 selects the monitor branch and every other value selects the
     * cooldown branch.
     */
    public final int mode;
    public final SettingsFragment fragment;

    public HrmOrCooldownListener(SettingsFragment type, int i) {
        this.mode = i;
        this.fragment = type;
    }

    @Override
    public final void onCheckedChanged(ListItem listItem, Boolean bool) {
        int i = this.mode;
        SettingsFragment type = this.fragment;
        switch (i) {
            case 0: {
                int value = SettingsFragment.DEFAULT_VALUE;
                // Non-pro users get only the upgrade dialog, even on hardware that has Bluetooth
                // LE.
                if (!Settings2.getInstance().isProUser()) {
                    type.showUpgradeDialog(R.string.dialog_upgrade_message_hrm, "TAG_DIALOG_UPGRADE_HRM");
                } else if (!type.requireActivity().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                    // Without Bluetooth LE, a message-only dialog with an OK neutral button is
                    // shown under a tag from newUniqueId().
                    Bundle bundle = new Bundle();
                    bundle.putInt("ARG_MESSAGE_RES", R.string.dialog_ble_message_not_supported);
                    bundle.putInt("ARG_NEUTRAL_BUTTON_RES", R.string.OK);
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                    alertDialogFragment.setArguments(bundle);
                    alertDialogFragment.show(type.getParentFragmentManager(), BaseProStatusFragment.newUniqueId());
                } else {
                    type.startActivity(new Intent(type.requireActivity(), HrmPairingActivity.class));
                }
                return;
            }
            default: {
                int value = SettingsFragment.DEFAULT_VALUE;
                MeasureFragment.IntervalData intervalData = new MeasureFragment.IntervalData();
                intervalData.titleRes = R.string.Cooldown_Interval;
                intervalData.label = "Cooldown";
                intervalData.columnName = "cooldown_time";
                Interval interval = type.preset.cooldown;
                // The current cooldown time becomes the picker's starting value.
                intervalData.value = interval.time;
                type.startMeasure(intervalData, interval);
                return;
            }
        }
    }
}
