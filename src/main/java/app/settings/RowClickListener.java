/*
 * Handles a row click in one of two modes. Mode 0 opens an ArrangeSongsFragment's music picker
 * when the audio read permission is already held, and otherwise requests it through the fragment's
 * permissionLauncher. Any other mode starts a workout on a HomeFragment.
 */
package app.settings;

import android.os.Build;
import android.view.View;

import androidx.core.content.PermissionChecker;

public final class RowClickListener implements View.OnClickListener {

    public final int mode;
    public final BaseProStatusFragment target;

    public RowClickListener(BaseProStatusFragment target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                ArrangeSongsFragment arrangeSongsFragment = (ArrangeSongsFragment) target;
                // The audio read permission differs from API level 33 on
                if (Build.VERSION.SDK_INT >= 33) {
                    // PermissionChecker returns 0 for granted, so any other value triggers the
                    // request instead of opening the picker.
                    if (PermissionChecker.checkSelfPermission(arrangeSongsFragment.requireActivity(), "android.permission.READ_MEDIA_AUDIO") != 0) {
                        arrangeSongsFragment.permissionLauncher.launch("android.permission.READ_MEDIA_AUDIO");
                    } else {
                        arrangeSongsFragment.openMusicPicker();
                    }
                } else if (PermissionChecker.checkSelfPermission(arrangeSongsFragment.requireActivity(), "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                    arrangeSongsFragment.permissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE");
                } else {
                    arrangeSongsFragment.openMusicPicker();
                }
                break;
            }
            default: {
                HomeFragment homeFragment = (HomeFragment) target;
                homeFragment.startWorkout();
                break;
            }
        }
    }
}
