/*
 * Shows the settings screen for one paired heart-rate monitor, whose MAC address and display name
 * come from the hosting activity's Intent. onCreateView uses the name as the action bar title and
 * lists a single forget row, whose listener is a PurchaseAckCallback bound to this fragment. As
 * the dialog ButtonListener, onDialogButton answers a positive press on the dialog tagged
 * TAG_DIALOG_FORGET. It sends the MAC address back to the caller with RESULT_OK and closes the
 * activity.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import adapters.DeviceListAdapter;
import app.billing.PurchaseAckCallback;
import com.briterix.tsp.R;
import com.briterix.tsp.widget.TSPActionBar;
import dialogs.AlertDialogFragment;
import workout.ListItem;

import java.util.ArrayList;

public class HrmSettingsFragment extends Fragment implements AlertDialogFragment.ButtonListener {

    public static final int DEFAULT_VALUE = 0;

    public String macAddress;
    public String uiName;
    public ListView listView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read in onCreate so they exist before onCreateView sets the title;
        // either one is null if its extra is missing.
        macAddress = requireActivity().getIntent().getStringExtra("EXTRA_HRM_MAC_ADDRESS");
        uiName = requireActivity().getIntent().getStringExtra("EXTRA_HRM_UI_NAME");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_list_settings, container, false);

        ((TextView)result.findViewById(R.id.ac_list_settings_header_text_view)).setVisibility(View.GONE);

        listView = (ListView) result.findViewById(R.id.ac_interval_advanced_listview);

        TSPActionBar actionBar = (TSPActionBar) result.findViewById(R.id.action_bar);
        actionBar.setTitle(uiName);
        actionBar.showBackButton();

        ArrayList<ListItem> items = new ArrayList<>();

        // Forget device item
        Context context = requireActivity();
        ListItem forgetItem = new ListItem();
        forgetItem.listener = new PurchaseAckCallback(this);
        forgetItem.title = context.getString(R.string.ac_hrm_settings_row_title_forget);
        items.add(forgetItem);

        listView.setAdapter(new DeviceListAdapter(requireActivity(), items));

        return result;
    }

    @Override
    public final void onDialogButton(AlertDialogFragment dialog, DialogInterface dialogInterface, int buttonId) {
        // The tag must not be null, because switching on a null String throws
        // NullPointerException.
        String tag = dialog.getTag();
        switch (tag) {
            case "TAG_DIALOG_FORGET": {
                if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                    Intent returnIntent = new Intent();
                    // The caller gets back only the MAC address; the display name is not returned.
                    returnIntent.putExtra("EXTRA_HRM_MAC_ADDRESS", macAddress);
                    requireActivity().setResult(Activity.RESULT_OK, returnIntent);
                    requireActivity().finish();
                }
                // Negative and neutral buttons are ignored
                break;
            }
            default: {
                break;
            }
        }
    }
}
