/*
 * Shows a single forget row for the heart rate monitor whose address and name arrive as intent
 * extras on the hosting activity. Tapping the row opens a confirmation AlertDialogFragment; its
 * clicks come back to onDialogFragmentClick because this fragment implements its listener. On OK
 * the activity finishes with RESULT_OK and the monitor address, so the caller that started it for
 * result can drop the pairing.
 */
package com.briterix.tsp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.tsp.adapter.SettingsAdapter;
import com.briterix.tsp.dialog.AlertDialogFragment;
import com.briterix.tsp.model.SettingsEntry;
import com.briterix.tsp.widget.TSPActionBar;

import java.util.ArrayList;

public class HrmSettingsFragment extends Fragment implements AlertDialogFragment.OnClickListener {

    /**
     * Serves both as the fragment manager tag of the confirmation dialog and as the key
     * onDialogFragmentClick switches on.
     */
    private static final String TAG_DIALOG_FORGET="TAG_DIALOG_FORGET";

    private String hrmMacAddress;
    private String hrmUiName;

    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra keys match those HrmPairingFragment puts on its intent; a missing extra leaves
        // the field null.
        hrmMacAddress=getActivity().getIntent().getStringExtra("EXTRA_HRM_MAC_ADDRESS");
        hrmUiName=getActivity().getIntent().getStringExtra("EXTRA_HRM_UI_NAME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_settings, container, false);
        TextView headerTextView= (TextView) rootView.findViewById(R.id.ac_list_settings_header_text_view);
        // The layout is shared with the pairing list, so its header is hidden here.
        headerTextView.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.ac_interval_advanced_listview);
        TSPActionBar actionBar = (TSPActionBar) rootView.findViewById(R.id.action_bar);
        actionBar.setTitle(hrmUiName);
        actionBar.enableBackButton();
        ArrayList<SettingsEntry> settingsEntries= new ArrayList<>();
        SettingsEntry settingsEntry=new SettingsEntry.Builder(getActivity())
                .setOnClickListener(new SettingsEntry.OnClickListener() {
                    @Override
                    public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
                        // The monitor's display name is substituted into the localized title
                        // format.
                        String title=String.format(getString(R.string
                                .ac_hrm_settings_forget_dialog_title_format),hrmUiName);
                        // Shown under TAG_DIALOG_FORGET so the click callback can recognise which
                        // dialog answered.
                        new AlertDialogFragment
                                .Builder()
                                .setTitle(title)
                                .setMessage(R.string.ac_hrm_settings_forget_dialog_message)
                                .setPositiveButton(R.string.OK)
                                .setNeutralButton(R.string.Cancel)
                                .create()
                                .show(getFragmentManager(),TAG_DIALOG_FORGET);
                    }
                })
                .setTitle(R.string.ac_hrm_settings_row_title_forget)
                .build();
        settingsEntries.add(settingsEntry);
        listView.setAdapter(new SettingsAdapter(getActivity(),settingsEntries));
        return rootView;
    }

    @Override
    public void onDialogFragmentClick(AlertDialogFragment alertDialogFragment, DialogInterface dialogInterface, int which) {
        String tag=alertDialogFragment.getTag();
        switch (tag){
            case TAG_DIALOG_FORGET:
                // Only the positive button acts; the neutral Cancel button just closes the dialog.
                if(which== DialogInterface.BUTTON_POSITIVE){
                    Intent data=new Intent();
                    data.putExtra("EXTRA_HRM_MAC_ADDRESS",hrmMacAddress);
                    // The result is set before finish so the caller's onActivityResult receives
                    // RESULT_OK together with the address.
                    getActivity().setResult(Activity.RESULT_OK,data);
                    getActivity().finish();
                }
                break;
        }
    }
}
