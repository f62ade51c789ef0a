/*
 * Puts string resource ids for the title, the message and an OK button into the arguments of an
 * AlertDialogFragment, then shows it under the caller's tag. The message is picked from the pro
 * flag in Settings2.
 */
package com.briterix.tsp.app.purchases;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.briterix.tsp.R;

import app.core.Settings2;
import dialogs.AlertDialogFragment;

/**
 * The "status checked" dialog that ends a purchase check: it tells whether the user is now pro.
 */
public final class PurchaseNotifier {

    private PurchaseNotifier() {
    }

    public static void show(FragmentActivity activity, String tag) {
        Bundle args = new Bundle();
        args.putInt("ARG_TITLE_RES", R.string.pro_upgrade_pro_restore_success_title);
        // The flag is read when show runs, so the message reflects whatever the settings hold at
        // that moment.
        args.putInt("ARG_MESSAGE_RES", Settings2.getInstance().isProUser()
                ? R.string.pro_upgrade_pro_restore_success_pro_message
                : R.string.pro_upgrade_pro_restore_success_not_pro_message);
        args.putInt("ARG_POS_BUTTON_RES", R.string.OK);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), tag);
    }
}
