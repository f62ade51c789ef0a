/*
 * Lists the paired heart rate monitor and the monitors found by a Bluetooth scan, and pairs one
 * when the user taps it. On Android M and later, onResume first needs the fine location
 * permission, asking through a dialog, before any scan starts; if Bluetooth is off, a one-time
 * enable prompt is launched. Scan results arrive in onHeartRateMonitorsFound and are kept in
 * scannedHeartRateMonitors. Every change to pairing or results rebuilds the whole list from
 * AppSettings and that field. Forgetting a monitor happens in HrmSettingsActivity, whose OK result
 * clears the stored address and name.
 */
package com.briterix.tsp.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.HrmSettingsActivity;
import com.briterix.tsp.adapter.SettingsAdapter;
import com.briterix.tsp.hrm.HeartRateMonitorScanner;
import com.briterix.tsp.model.SettingsEntry;
import com.briterix.tsp.model.SettingsSubheaderEntry;
import com.briterix.tsp.util.AnalyticsTracker;
import com.briterix.tsp.util.AppSettings;
import com.briterix.tsp.util.Utils;
import com.briterix.tsp.widget.TSPActionBar;
import com.briterix.util.FontStorage;

import java.util.ArrayList;

public class HrmPairingFragment extends Fragment implements HeartRateMonitorScanner.ScanListener,
        AnalyticsTracker.AnalyticsAppView{

    /**
     * Each request code is distinct so the result callbacks can tell the permission request, the
     * monitor settings screen and the Bluetooth enable prompt apart.
     */
    private static final int REQUEST_CODE_CHECK_LOCATION_PERMISSION = 111;
    private static final int REQUEST_CODE_FORGET_HRM = 5;
    private static final int REQUEST_CODE_START_SCAN = 255;

    /**
     * Set when the enable-Bluetooth prompt is launched and never reset here, so the prompt appears
     * at most once per fragment instance even though startScan runs on every resume.
     */
    private boolean bluetoothOffAlertShown;
    private HeartRateMonitorScanner heartRateMonitorScanner;
    /**
     * Stays true after the first permission dialog, so later resumes of this instance never show
     * it again.
     */
    private boolean isDialogShown;

    private ListView listView;

    private TextView headerTextView;

    /**
     * Holds the latest scan result; it may contain the paired device, which prepareSettingsEntries
     * filters out.
     */
    private ArrayList<BluetoothDevice> scannedHeartRateMonitors=new ArrayList<>();

    /**
     * A fresh adapter is built from scratch on every change rather than updating rows in place, so
     * the list always matches AppSettings and the latest scan.
     */
    private void initSettingsListView() {
        listView.setAdapter(new SettingsAdapter(getActivity(), prepareSettingsEntries()));
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; the boxed result is unboxed by callers in conditions.
     */
    private Boolean permissionsGranted() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Rows come in a fixed order: the paired subheader and row (only when an address is stored),
     * the available subheader with its progress bar, then one row per scanned device other than
     * the paired one. Example: paired address AA, scanned [AA, BB] gives paired header, AA,
     * available header, BB.
     */
    private ArrayList<SettingsEntry> prepareSettingsEntries() {
        ArrayList<SettingsEntry> settingsEntries = new ArrayList<>();
        String pairedHrmMacAddress = AppSettings.getInstance(getActivity()).getHeartRateMonitorMacAddress();
        if (pairedHrmMacAddress != null) {
            settingsEntries.add(new SettingsSubheaderEntry(getString(R.string
                    .ac_hrm_pairing_subheader_paired_hrms)));
            int hrmAdditionalButtonImage = Utils.getResFromAttr(getActivity(),
                    R.attr.hrmAdditionalSettingsButton);
            SettingsEntry entry = new SettingsEntry.Builder(getActivity())
                    .setIcon(R.drawable.icon_selection_bluetooth_hrm)
                    .setTitle(AppSettings.getInstance(getActivity()).getHeartRateMonitorName())
                    .enableAdditionalButton(hrmAdditionalButtonImage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Address and name are read at click time rather than captured, so
                            // they match whatever is paired when the button is tapped.
                            String heartRateMonitorMACaddress = AppSettings.getInstance
                                    (getActivity()).getHeartRateMonitorMacAddress();
                            String heartRateMonitorName = AppSettings.getInstance
                                    (getActivity()).getHeartRateMonitorName();
                            Intent intent = new Intent(getActivity(), HrmSettingsActivity.class);
                            intent.putExtra("EXTRA_HRM_MAC_ADDRESS",
                                    heartRateMonitorMACaddress);
                            intent.putExtra("EXTRA_HRM_UI_NAME",
                                    heartRateMonitorName);
                            // The result returns to onActivityResult under
                            // REQUEST_CODE_FORGET_HRM, where RESULT_OK clears the pairing.
                            startActivityForResult(intent,
                                    REQUEST_CODE_FORGET_HRM);
                            AnalyticsTracker.getInstance(getActivity()).trackEvent(String.format
                                    ("heart rate monitor %s connected",heartRateMonitorName));
                        }
                    }).build();
            settingsEntries.add(entry);
        }
        SettingsSubheaderEntry settingsSubheaderEntry = new SettingsSubheaderEntry(getString(R.string.ac_hrm_pairing_subheader_available_hrms));
        settingsSubheaderEntry.enableProgressBar();
        settingsEntries.add(settingsSubheaderEntry);
        ArrayList<BluetoothDevice> availableHRMs=new ArrayList<>();
        // TextUtils.isEmpty covers null as well, so with no stored address every scanned device is
        // listed.
        if(TextUtils.isEmpty(pairedHrmMacAddress)){
            availableHRMs.addAll(scannedHeartRateMonitors);
        }
        else {
            // Devices are compared by MAC address so the paired monitor is not listed a second
            // time under available monitors.
            for (BluetoothDevice device : scannedHeartRateMonitors) {
                if (!pairedHrmMacAddress.equals(device.getAddress())) {
                    availableHRMs.add(device);
                }
            }
        }
        for (BluetoothDevice device : availableHRMs) {
            SettingsEntry settingsEntry = new SettingsEntry.Builder(getActivity())
                    .setOnClickListener(new SettingsEntry.OnClickListener() {
                        @Override
                        public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
                            // The device comes from the entry's tag, set below, so each row's
                            // listener acts on its own device.
                            BluetoothDevice device = (BluetoothDevice) settingsEntry.getTag();
                            // Pairing here only stores address and name; the rebuild then moves
                            // the device into the paired section and out of the available list.
                            AppSettings.getInstance(getActivity()).setHeartRateMonitorMacAddress(device.getAddress());
                            AppSettings.getInstance(getActivity()).setHeartRateMonitorName(device.getName());
                            initSettingsListView();
                        }
                    })
                    .setIcon(R.drawable.icon_selection_bluetooth_hrm)
                    .setTitle(device.getName())
                    .setTag(device)
                    .build();
            settingsEntries.add(settingsEntry);
        }
        return settingsEntries;
    }

    /**
     * The guard keeps repeated onResume calls, while permission is still missing, from stacking
     * dialogs.
     */
    private void showLocationPermissionDialog() {
        if (isDialogShown) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_permission_title);
        builder.setMessage(R.string.dialog_permission_message);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Requesting through the fragment sends the answer to this fragment's
                // onRequestPermissionsResult.
                HrmPairingFragment.this.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_CHECK_LOCATION_PERMISSION);
            }
        });
        AlertDialog dialog = builder.create();
        // Not cancelable, so the only way out is OK, which always issues the permission request.
        dialog.setCancelable(false);
        dialog.show();
        isDialogShown = true;
    }

    /**
     * A false return from the scanner is treated as Bluetooth being unavailable; the system enable
     * prompt is then launched, but only the first time.
     */
    private void startScan() {
        boolean hasBluetooth=heartRateMonitorScanner.startScan();
        if(!hasBluetooth&&!bluetoothOffAlertShown){
            bluetoothOffAlertShown=true;
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    REQUEST_CODE_START_SCAN);
        }
    }

    @Override
    public String getViewTrackingLabel() {
        return "Heart Rate Selection View";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the forget request is handled; other request codes fall through unchanged.
        switch (requestCode){
            case REQUEST_CODE_FORGET_HRM:
                if(resultCode== Activity.RESULT_OK){
                    // Clearing the address to null makes prepareSettingsEntries skip the paired
                    // section on the rebuild below.
                    AppSettings.getInstance(getActivity()).setHeartRateMonitorMacAddress(null);
                    AppSettings.getInstance(getActivity()).setHeartRateMonitorName(null);
                    initSettingsListView();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One scanner per fragment instance with this fragment as listener; scanning starts in
        // onResume and stops in onPause.
        heartRateMonitorScanner = new HeartRateMonitorScanner(getActivity());
        heartRateMonitorScanner.setScanListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_settings, container, false);
        headerTextView= (TextView) rootView.findViewById(R.id.ac_list_settings_header_text_view);
        headerTextView.setTypeface(FontStorage.getInstance(getActivity()).getRobotoRegular());
        // The header reflects the permission state at view creation; onRequestPermissionsResult
        // updates it later.
        headerTextView.setText(permissionsGranted()?R.string.ac_hrm_pairing_header_desc:R.string.ac_hrm_pairing_header_no_permission);
        listView = (ListView) rootView.findViewById(R.id.ac_interval_advanced_listview);
        TSPActionBar actionBar = (TSPActionBar) rootView.findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.ac_hrm_pairing_action_bar_title));
        actionBar.enableBackButton();
        // Built before any scan result, so at first it shows only the paired row, if any, and the
        // available subheader.
        initSettingsListView();
        AnalyticsTracker.getInstance(getActivity()).trackAppView(this);
        return rootView;
    }

    @Override
    public void onHeartRateMonitorsFound(ArrayList<BluetoothDevice> foundHrms) {
        // ArrayList.equals compares elements in order, so an identical repeated result skips the
        // rebuild, while the same devices in a new order still trigger one.
        if(foundHrms.equals(scannedHeartRateMonitors)){
            return;
        }
        scannedHeartRateMonitors.clear();
        scannedHeartRateMonitors.addAll(foundHrms);
        initSettingsListView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops whenever the fragment leaves the foreground, matching startScan in
        // onResume.
        heartRateMonitorScanner.stopScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_CODE_CHECK_LOCATION_PERMISSION:
                boolean permissionsGranted=false;
                // An empty grantResults array, as from an interrupted request, counts as denied.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    permissionsGranted=true;
                }
                if(permissionsGranted){
                    headerTextView.setText(R.string.ac_hrm_pairing_header_desc);
                    // The scan starts here because onResume returned without scanning while
                    // permission was missing.
                    startScan();
                }
                else {
                    headerTextView.setText(R.string.ac_hrm_pairing_header_no_permission);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below M, permissions are granted at install, so the runtime check is skipped.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&!permissionsGranted()){
            showLocationPermissionDialog();
            // Returns without scanning; the permission callback starts the scan once it is
            // granted.
            return;
        }
        startScan();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
