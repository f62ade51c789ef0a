/*
 * Handles a settings item whose action depends on kind. Kind 0 opens a store search for the
 * publisher's apps, and 1 or any other value opens the initial-countdown editor for the fragment's
 * preset.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.briterix.tsp.R;

import app.core.Utils;

import workout.Interval;
import workout.ListItem;

public final class SettingsItemClickHandler implements ListItem.CheckChangeListener {
    public final int kind;
    public final SettingsFragment settingsFragment;

    public SettingsItemClickHandler(SettingsFragment settingsFragment, int kind) {
        this.kind = kind;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(ListItem listItem, Boolean aBoolean) {
        switch (kind) {
            case 1:
            default: {
                int defaultValue = SettingsFragment.DEFAULT_VALUE;
                // The editor is described by a title resource and a label, and its value is the
                // preset column initial_countdown_time.
                MeasureFragment.IntervalData data = new MeasureFragment.IntervalData();
                data.titleRes = R.string.Initial_Countdown;
                data.label = "Initial countdown";
                data.columnName = "initial_countdown_time";
                // The editor starts from the preset's current countdown.time and is told the column it
                // belongs to.
                Interval preColor = settingsFragment.preset.countdown;
                data.value = preColor.time;
                settingsFragment.startMeasure(data, preColor);
                return;
            }
            case 0: {
                int defaultValue = SettingsFragment.DEFAULT_VALUE;
                Context context = settingsFragment.getActivity();
                String url = "market://search?q=pub:Example Developer";
                // The market: URI is used only if some installed activity can handle it. Otherwise
                // the same search opens as a web page through Utils.openUrl.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                        context.startActivity(intent);
                        return;
                    }
                }
                Utils.openUrl(context, "https://play.google.com/store/search?q=pub:Example Developer");
                return;
            }
        }
    }
}
