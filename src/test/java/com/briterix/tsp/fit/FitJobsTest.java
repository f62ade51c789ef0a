package com.briterix.tsp.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.PaidUser;
import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.HrmPairingActivity;
import com.briterix.tsp.activity.HrmSettingsActivity;
import com.briterix.tsp.widget.TSPActionBar;
import com.briterix.tsp.activity.SettingsActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import adapters.DeviceListAdapter;
import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import app.core.Settings2;
import workout.ListItem;


/**
 * The heart-rate monitor and Google Fit jobs, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FitJobsTest {

    @After
    public void refund() {
        PaidUser.refund();
    }

    /**
     * Home, then its settings button: the settings screen.
     */
    private static Activity settings() throws Exception {
        Activity home = Launch.fromLauncher().get();
        home.findViewById(R.id.settings_button).performClick();
        // the button pulses first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Launch.next(SettingsActivity.class).get();
    }

    /**
     * Taps the row of the list that has the given title, as its adapter binds it.
     */
    private static void tapRow(ListView list, String title) {
        DeviceListAdapter adapter = (DeviceListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(adapter.getItem(i).title)) {
                adapter.getView(i, null, list).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void heartRateRowAsksAFreeUserToUpgrade() throws Exception {
        Activity settings = settings();
        tapRow(settings.findViewById(R.id.settings_listview), settings.getString(R.string.settings_display_heart_rate));
        assertEquals(settings.getString(R.string.dialog_upgrade_message_hrm), dialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void heartRateRowOpensPairingForAProUserWithBluetoothLe() throws Exception {
        PaidUser.subscribe();
        Activity settings = settings();
        ListView list = settings.findViewById(R.id.settings_listview);
        String row = settings.getString(R.string.settings_display_heart_rate);
        tapRow(list, row);
        assertEquals(settings.getString(R.string.dialog_ble_message_not_supported), dialogMessage());

        shadowOf(settings.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        tapRow(list, row);
        assertNotNull(Launch.next(HrmPairingActivity.class));
    }

    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((ListItem) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /**
     * Answers the permission request the screen made last, as the user would.
     */
    private static void answerPermission(Activity activity, String permission, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(permission), List.of(request.requestedPermissions));
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pairingAsksForPermissionsAndBluetoothThenPairsAScannedMonitor() throws Exception {
        ActivityController<HrmPairingActivity> screen = Robolectric.buildActivity(HrmPairingActivity.class).setup();
        HrmPairingActivity pairing = screen.get();
        ListView list = pairing.findViewById(R.id.ac_interval_advanced_listview);
        TextView header = pairing.findViewById(R.id.ac_list_settings_header_text_view);
        assertEquals(pairing.getString(R.string.ac_hrm_pairing_header_no_permission), header.getText().toString());

        AlertDialog permissionDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pairing.getString(R.string.dialog_permission_message_a12), shadowOf(permissionDialog).getMessage().toString());
        permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerPermission(pairing, Manifest.permission.BLUETOOTH_SCAN, true);
        answerPermission(pairing, Manifest.permission.BLUETOOTH_CONNECT, true);
        assertEquals(pairing.getString(R.string.ac_hrm_pairing_header_desc), header.getText().toString());
        // Bluetooth is off: the screen asks to turn it on
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(pairing).getNextStartedActivity().getAction());

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice strap = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(strap).setName("Chest strap");
        screen.pause().resume();
        ShadowBluetoothLeScanner scanner = shadowOf(bluetooth.getBluetoothLeScanner());
        // the monitors nearby answer the scan; one has no name
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(strap, null, -50, 0));
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(bluetooth.getRemoteDevice("66:77:88:99:AA:BB"), null, -60, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        String available = pairing.getString(R.string.ac_hrm_pairing_subheader_available_hrms);
        assertEquals(List.of(available, "Chest strap"), rows(list));
        View availableHeader = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, availableHeader.findViewById(R.id.row_settings_progress_bar).getVisibility());

        tapRow(list, "Chest strap");
        assertEquals("00:11:22:33:44:55", Settings2.getInstance().prefs.getString("heart_rate_monitor_mac_address", null));
        assertEquals("Chest strap", Settings2.getInstance().getHeartRateMonitorName());
        assertEquals(List.of(pairing.getString(R.string.ac_hrm_pairing_subheader_paired_hrms), "Chest strap", available), rows(list));

        screen.pause();
        Launch.until(() -> scanner.getActiveScans().isEmpty());
    }

    private static void pairMonitor() {
        Settings2.getInstance().prefs.edit().putString("heart_rate_monitor_mac_address", "00:11:22:33:44:55")
                .putString("heart_rate_monitor_name", "Chest strap").commit();
    }

    @Test
    public void forgetClearsThePairedMonitorAfterConfirmation() {
        pairMonitor();
        HrmPairingActivity pairing = Robolectric.buildActivity(HrmPairingActivity.class).setup().get();
        ListView list = pairing.findViewById(R.id.ac_interval_advanced_listview);
        String paired = pairing.getString(R.string.ac_hrm_pairing_subheader_paired_hrms);
        String available = pairing.getString(R.string.ac_hrm_pairing_subheader_available_hrms);
        assertEquals(List.of(paired, "Chest strap", available), rows(list));

        list.getAdapter().getView(1, null, list).findViewById(R.id.row_settings_additional_button).performClick();
        Intent sent = shadowOf(pairing).getNextStartedActivityForResult().intent;
        HrmSettingsActivity hrmSettings = Robolectric.buildActivity(HrmSettingsActivity.class, sent).setup().get();
        assertEquals("Chest strap", ((TSPActionBar) hrmSettings.findViewById(R.id.action_bar)).titleView.getText().toString());
        tapRow(hrmSettings.findViewById(R.id.ac_interval_advanced_listview),
                hrmSettings.getString(R.string.ac_hrm_settings_row_title_forget));
        assertEquals(hrmSettings.getString(R.string.ac_hrm_settings_forget_dialog_message), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hrmSettings.isFinishing());

        shadowOf(pairing).receiveResult(sent, shadowOf(hrmSettings).getResultCode(), shadowOf(hrmSettings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Settings2.getInstance().prefs.getString("heart_rate_monitor_mac_address", null));
        assertNull(Settings2.getInstance().prefs.getString("heart_rate_monitor_name", null));
        assertEquals(List.of(available), rows(list));
    }
}
