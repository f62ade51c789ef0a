/*
 * Shows the paired heart-rate monitor and the Bluetooth LE devices found nearby, and lets the user
 * open the paired monitor's settings or pick a device. onCreate sets up the scanner and the
 * activity-result launchers. onResume either asks for the permissions this API level needs or
 * starts a scan, and onPause stops it; start and stop both run on the scanner's executor.
 * refreshDeviceList rebuilds the whole list from the stored monitor address and discoveredDevices,
 * and the fragment is registered as the scanner's listener.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.HrmSettingsActivity;
import com.briterix.tsp.widget.TSPActionBar;

import java.util.ArrayList;

import bluetooth.BleScanner;

import app.core.AppTracker;
import app.core.Settings2;
import app.core.Utils;

import ui.fonts.AppTypefaces;
import ui.listeners.HeartRateResultCallback;

import workout.ListItem;
import workout.ToggleItem;

import adapters.DeviceListAdapter;

import handlers.DeviceSelectionHandler;

public class HeartRateSelectionFragment extends Fragment implements BleScanner.ScanListener, AppTracker.LabelSource {
    public static final int DEFAULT_FLAG = 0;
    public ActivityResultLauncher<String> connectPermissionLauncher;
    /**
     * Set once the request to turn Bluetooth on has been sent. This class only ever sets it to
     * true, so repeated onResume calls do not ask again.
     */
    public boolean enableRequested;
    public boolean permissionChecked;
    /**
     * Guards both permission dialogs so the explanation is shown once. This class only ever sets
     * it to true.
     */
    public boolean permissionDialogShown;
    /**
     * Written as a side effect of hasBluetoothPermissions on API 31 and above; it records the
     * BLUETOOTH_SCAN grant alone.
     */
    public boolean scanPermissionGranted;
    public ActivityResultLauncher<Intent> hrmSettingsLauncher;
    public BleScanner hrmScanner;
    public ActivityResultLauncher<String> permissionLauncher;
    public TextView headerText;
    public ListView deviceList;
    /**
     * Scanned devices that refreshDeviceList turns into rows, after dropping the one that matches
     * the stored monitor address.
     */
    public final ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hrmScanner = new BleScanner(requireActivity());
        // Set here, before onResume can start a scan, so that results reach this fragment.
        hrmScanner.listener = this;
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        // The HRM settings screen is launched through this, so its result comes back to
        // HeartRateResultCallback.
        hrmSettingsLauncher = registerForActivityResult(contract, new HeartRateResultCallback(this));
        // From API 31, the scan and connect permissions get separate launchers. Below it, only the
        // location permission is requested through permissionLauncher, and
        // connectPermissionLauncher stays null.
        if (Build.VERSION.SDK_INT >= 31) {
            ActivityResultContracts.RequestPermission scanContract = new ActivityResultContracts.RequestPermission();
            permissionLauncher = registerForActivityResult(scanContract, new ShareSettingsListener(this));
            ActivityResultContracts.RequestPermission connectContract = new ActivityResultContracts.RequestPermission();
            connectPermissionLauncher = registerForActivityResult(connectContract, new PermissionResultCallback(1, this));
            return;
        }
        ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();
        permissionLauncher = registerForActivityResult(permissionContract, new PermissionResultCallback(1, this));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_list_settings, viewGroup, false);
        headerText = view.findViewById(R.id.ac_list_settings_header_text_view);
        headerText.setTypeface(AppTypefaces.getInstance(requireActivity()).robotoRegular);
        if (hasBluetoothPermissions().booleanValue()) {
            headerText.setText(R.string.ac_hrm_pairing_header_desc);
        } else {
            headerText.setText(R.string.ac_hrm_pairing_header_no_permission);
        }
        deviceList = view.findViewById(R.id.ac_interval_advanced_listview);
        TSPActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.ac_hrm_pairing_action_bar_title));
        actionBar.showBackButton();
        // Fills the list right away, so the paired monitor shows before any scan result arrives.
        refreshDeviceList();
        AppTracker.getInstance();
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        BleScanner hrmScanner = this.hrmScanner;
        // Cleared at once so that a later startBluetoothScan starts a new scan instead of treating
        // one as running; the stop call itself is queued. leScanner is null if no scan was ever
        // started, and then nothing is queued.
        hrmScanner.scanning = false;
        if (hrmScanner.leScanner != null) {
            Runnable stopTask = () -> hrmScanner.leScanner.stopScan(hrmScanner.scanCallback);
            hrmScanner.executor.execute(stopTask);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On API 31 or above without both Bluetooth permissions, the dialog leads to
        // BluetoothScanPermissionListener and no scan starts. Otherwise the else branch runs:
        // below API 31 it asks for location if needed, and at any level with the permissions held
        // it starts scanning.
        if (Build.VERSION.SDK_INT >= 31 && !hasBluetoothPermissions()) {
            if (!permissionDialogShown) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(R.string.dialog_permission_title_a12);
                builder.setMessage(R.string.dialog_permission_message_a12);
                builder.setPositiveButton(R.string.OK, new BluetoothScanPermissionListener(this));
                Dialog dialog = builder.create();
                // Not cancelable, so the dialog closes only through its OK button.
                dialog.setCancelable(false);
                dialog.show();
                permissionDialogShown = true;
            }
        } else {
            if (!hasBluetoothPermissions()) {
                if (!permissionDialogShown) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(R.string.dialog_permission_title);
                    builder.setMessage(R.string.dialog_permission_message);
                    // OK launches permissionLauncher for ACCESS_FINE_LOCATION.
                    builder.setPositiveButton(R.string.OK, new LocationPermissionListener(this));
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    permissionDialogShown = true;
                }
                return;
            }
            startBluetoothScan();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public final String label() {
        return "Heart Rate Selection View";
    }

    public final void refreshDeviceList() {
        ListView listView = deviceList;
        FragmentActivity activity = requireActivity();
        ArrayList listItems = new ArrayList<>();
        // A paired section appears whenever an address is stored. An empty stored string still
        // counts here, although the filter below treats empty as no address.
        if (Settings2.getInstance().prefs.getString("heart_rate_monitor_mac_address", null) != null) {
            ToggleItem header = new ToggleItem(getString(R.string.ac_hrm_pairing_subheader_paired_hrms));
            listItems.add(header);
            int v = Utils.resolveThemeAttribute(requireActivity(), R.attr.hrmAdditionalSettingsButton);
            requireActivity();
            ListItem heartRate = new ListItem();
            heartRate.iconRes = R.drawable.icon_selection_bluetooth_hrm;
            heartRate.title = Settings2.getInstance().getHeartRateMonitorName();
            // The gear opens the monitor's settings with the values stored when it is clicked.
            View.OnClickListener clickHandler = button -> {
                Intent intent = new Intent(requireActivity(), HrmSettingsActivity.class);
                intent.putExtra("EXTRA_HRM_MAC_ADDRESS", Settings2.getInstance().prefs.getString("heart_rate_monitor_mac_address", null));
                intent.putExtra("EXTRA_HRM_UI_NAME", Settings2.getInstance().getHeartRateMonitorName());
                hrmSettingsLauncher.launch(intent);
            };
            heartRate.expanded = true;
            heartRate.position = v;
            heartRate.clickListener = clickHandler;
            listItems.add(heartRate);
        }
        ToggleItem header = new ToggleItem(getString(R.string.ac_hrm_pairing_subheader_available_hrms));
        header.highlighted = true;
        listItems.add(header);

        // The already paired monitor is not listed again among the available ones.
        ArrayList<BluetoothDevice> filteredDevices = new ArrayList<>();
        String preferredDeviceMacAddress = Settings2.getInstance().prefs.getString("heart_rate_monitor_mac_address", null);
        // With devices at addresses A and B discovered and A stored, only B is listed. With
        // nothing or an empty string stored, every discovered device is listed.
        if (TextUtils.isEmpty(preferredDeviceMacAddress)) {
            filteredDevices.addAll(discoveredDevices);
        } else {
            for (BluetoothDevice b : discoveredDevices) {
                if (!preferredDeviceMacAddress.equals(b.getAddress())) {
                    filteredDevices.add(b);
                }
            }
        }
        // Each row keeps its BluetoothDevice in tag and gets its own DeviceSelectionHandler built
        // on this fragment.
        for (BluetoothDevice device : filteredDevices) {
            requireActivity();
            ListItem pairingItem = new ListItem();
            DeviceSelectionHandler connect = new DeviceSelectionHandler(this);
            pairingItem.listener = connect;
            pairingItem.iconRes = R.drawable.icon_selection_bluetooth_hrm;
            pairingItem.title = device.getName();
            pairingItem.tag = device;
            listItems.add(pairingItem);
        }

        // A new adapter replaces the old one, so each call rebuilds the whole list.
        DeviceListAdapter adapter = new DeviceListAdapter(activity, listItems);
        listView.setAdapter(adapter);
    }

    /**
     * True when this API level's permissions are granted: BLUETOOTH_SCAN and BLUETOOTH_CONNECT
     * from API 31, otherwise ACCESS_FINE_LOCATION. The value 0 is
     * PackageManager.PERMISSION_GRANTED.
     */
    public final Boolean hasBluetoothPermissions() {
        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= 31) {
            scanPermissionGranted = ContextCompat.checkSelfPermission(requireActivity(), "android.permission.BLUETOOTH_SCAN") == 0;
            boolean connectPermission = ContextCompat.checkSelfPermission(requireActivity(), "android.permission.BLUETOOTH_CONNECT") == 0;
            if (!scanPermissionGranted || !connectPermission) {
                hasPermissions = false;
            }
        } else if (ContextCompat.checkSelfPermission(requireActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            hasPermissions = false;
        }
        return hasPermissions;
    }

    public final void startBluetoothScan() {
        BleScanner hrmScanner = this.hrmScanner;
        boolean bluetoothOn;
        // A scan already running counts as success, so calling this again neither restarts the
        // scan nor asks to turn Bluetooth on.
        if (!hrmScanner.scanning) {
            BluetoothManager bluetoothManager = (BluetoothManager) hrmScanner.context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothOn = false;
            // The adapter is stored only when both the manager and the adapter exist. A missing
            // manager, a missing adapter or a disabled adapter leaves bluetoothOn false.
            if (bluetoothManager != null && bluetoothManager.getAdapter() != null
                    && (hrmScanner.adapter = bluetoothManager.getAdapter()).isEnabled()) {
                hrmScanner.scanning = true;
                hrmScanner.leScanner = hrmScanner.adapter.getBluetoothLeScanner();
                // Low-power mode with an empty filter list, so every advertising device nearby is
                // reported, not only heart-rate monitors.
                hrmScanner.scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
                ArrayList<ScanFilter> filters = new ArrayList<>();
                // Queued on the executor that runs onPause's stop, so a pending stop runs first.
                hrmScanner.executor.execute(() -> hrmScanner.leScanner.startScan(filters, hrmScanner.scanSettings, hrmScanner.scanCallback));
                bluetoothOn = true;
            }
        } else {
            bluetoothOn = true;
        }
        // Asks once to turn Bluetooth on when scanning could not start.
        if (!bluetoothOn && !enableRequested) {
            enableRequested = true;
            Intent requestOn = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            // Started with plain startActivity, so the outcome of the request is not returned to
            // this fragment.
            startActivity(requestOn);
        }
    }
}
