package app.billing;

import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.briterix.tsp.R;

import workout.ListItem;

import dialogs.AlertDialogFragment;
import app.purchase.DialogResultListener;
import app.settings.HrmSettingsFragment;

/**
 * One class serves two owners: onAcknowledgePurchaseResponse casts the owner to BillingManager and
 * onCheckedChanged casts it to HrmSettingsFragment. Calling either with the other owner throws
 * ClassCastException.
 */
public final class PurchaseAckCallback implements ListItem.CheckChangeListener, AcknowledgePurchaseResponseListener {
    public final Object owner;

    public PurchaseAckCallback(Object owner) {
        this.owner = owner;
    }

    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        BillingManager manager = (BillingManager) owner;
        // Only a result whose code is 0 shows success; any other result is ignored here.
        if (result.getResponseCode() == 0) {
            DialogResultListener view = manager.view;
            if (view != null) {
                view.showPurchaseSuccess();
            }
        }
    }

    @Override
    public final void onCheckedChanged(ListItem item, Boolean isChecked) {
        HrmSettingsFragment fragment = (HrmSettingsFragment) owner;
        // The title format gets the device's uiName as its single argument.
        String title = String.format(fragment.getString(R.string.ac_hrm_settings_forget_dialog_title_format), fragment.uiName);
        Bundle b = new Bundle();
        b.putString("ARG_TITLE", title);
        b.putInt("ARG_MESSAGE_RES", R.string.ac_hrm_settings_forget_dialog_message);
        b.putInt("ARG_POS_BUTTON_RES", R.string.OK);
        b.putInt("ARG_NEUTRAL_BUTTON_RES", R.string.Cancel);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(b);
        dialog.show(fragment.getParentFragmentManager(), "TAG_DIALOG_FORGET");
    }
}
