/*
 * Runs one of three settings actions when its list item is tapped, chosen by the mode fixed at
 * construction. The actions are opening the help page, sharing a store link through a chooser, or
 * opening the song arranging screen.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.ArrangeSongsActivity;

import app.core.Utils;
import workout.ListItem;

/**
 * Mode 0 opens the help page, mode 1 shares the app as plain text and mode 2 opens the song list.
 */
public final class MiscActionListener implements ListItem.CheckChangeListener {

    public final int mode;
    public final SettingsFragment fragment;

    public MiscActionListener(int mode, SettingsFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(ListItem item, Boolean checked) {
        // requireActivity throws IllegalStateException if the fragment is not attached when the
        // item fires.
        Context context = fragment.requireActivity();
        switch (mode) {
            case 0:
                Utils.openUrl(context, "https://vendor.example/help/app/");
                break;
            case 1: {
                String appName = context.getString(R.string.app_name);
                String storeLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text's format string takes the app name first and the store link
                // second. The link uses the package name, so it follows the installed build.
                intent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.settings_share_tell_a_friend_text), appName, storeLink));
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.settings_share_tell_a_friend)));
                break;
            }
            // Every mode other than 0 and 1 lands here, not only 2.
            default:
                context.startActivity(new Intent(context, ArrangeSongsActivity.class));
                break;
        }
    }
}
