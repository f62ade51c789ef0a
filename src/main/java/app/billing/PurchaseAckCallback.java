package app.billing;

import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.briterix.tsp.R;

import workout.ListItem;

import dialogs.AlertDialogFragment;
import app.purchase.DialogResultListener;
import app.settings.HrmSettingsFragment;
import app.settings.SongArrangeFragment;

/**
 * One class serves two owners: onAcknowledgeResult casts the owner to BillingManager and
 * onCheckedChanged casts it to HrmSettingsFragment. Calling either with the other owner throws
 * ClassCastException.
 */
public final class PurchaseAckCallback implements ListItem.CheckChangeListener {
    public final Object owner;

    public PurchaseAckCallback(Object owner) {
        this.owner = owner;
    }

    public final void onAcknowledgeResult(BillingResult result) {
        BillingManager manager = (BillingManager) owner;
        // Only a result whose a is 0 shows success; any other result is ignored here.
        if (result.a == 0) {
            DialogResultListener view = manager.view;
            if (view != null) {
                ((SongArrangeFragment) view).showPurchaseSuccess();
            }
        }
    }

    @Override
    public final void onCheckedChanged(ListItem item, Boolean isChecked) {
        HrmSettingsFragment fragment = (HrmSettingsFragment) owner;
        // The title format gets the device's uiName as its single argument.
        String title = String.format(fragment.M(R.string.ac_hrm_settings_forget_dialog_title_format), fragment.uiName);
        Bundle b = new Bundle();
        b.putString("ARG_TITLE", title);
        b.putInt("ARG_MESSAGE_RES", R.string.ac_hrm_settings_forget_dialog_message);
        b.putInt("ARG_POS_BUTTON_RES", R.string.OK);
        b.putInt("ARG_NEUTRAL_BUTTON_RES", R.string.Cancel);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.o0(b);
        dialog.u0(fragment.H(), "TAG_DIALOG_FORGET");
    }
}
