/*
 * Drives the heart-rate monitor and Google Fit features through the app's real screens, started
 * from the launcher or built directly, while Robolectric shadows play the device's Bluetooth,
 * permissions, dialogs and package manager. Helpers open the settings screen from Home, tap list
 * rows through their adapter, read the latest dialog's message and grant permission requests.
 * After each user action the main looper is idled, so posted work runs before the assertions. Pro
 * status comes from PaidStore purchases recorded before the launch, and Fit data from FitHistory;
 * both are static and outlive a test, so @After empties them.
 */
package com.briterix.tsp.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;
import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.GoogleFitSettingsActivity;
import com.briterix.tsp.activity.HrmPairingActivity;
import com.briterix.tsp.activity.HrmSettingsActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.app.SessionService;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.widget.SharingPopupView;
import com.briterix.tsp.widget.TSPActionBar;
import com.google.android.gms.fitness.FitHistory;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import adapters.DeviceListAdapter;
import app.core.Settings2;
import bluetooth.GattAttributes;
import heartrate.SessionSegment;
import workout.ListItem;

/**
 * The heart-rate monitor and Google Fit jobs, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FitJobsTest {

    /**
     * Without this the next test would inherit an owned purchase or Fit readings, because these
     * static lists are not among the singletons the test application drops after each test.
     */
    @After
    public void answerUnpaidAndForgetFitData() {
        PaidStore.clear();
        FitHistory.clear();
    }

    /**
     * Home, then its settings button: the settings screen.
     */
    private static Activity settings() throws Exception {
        // get() turns the controller that fromLauncher returns into the activity itself.
        Activity home = Launch.fromLauncher().get();
        home.findViewById(R.id.settings_button).performClick();
        // the button pulses first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // next() asserts that the last started intent names SettingsActivity, so a different
        // screen started by the click fails the test here.
        return Launch.next(SettingsActivity.class).get();
    }

    /**
     * Taps the row of the list that has the given title, as its adapter binds it.
     */
    private static void tapRow(ListView list, String title) {
        // Rows come from the adapter, not the ListView's children, so a row that is not laid out
        // on screen can still be tapped; getView builds it afresh and the click runs whatever
        // listener the adapter bound to it.
        DeviceListAdapter adapter = (DeviceListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The first row whose title matches wins; rows with a null title never match because
            // equals is called on the given title.
            if (title.equals(adapter.getItem(i).title)) {
                adapter.getView(i, null, list).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing loudly matters: without it a renamed row would let the test continue as if the
        // tap had happened.
        throw new AssertionError("no row " + title);
    }

    /**
     * The message of the dialog shown last, which must be showing.
     */
    private static String dialogMessage() {
        // Only the most recent dialog is checked, so a dialog opened earlier and still showing is
        // not seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Depends on the dialog's layout holding a view with R.id.message; without one,
        // findViewById returns null and the test fails with a NullPointerException rather than an
        // assertion.
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /**
     * The titles of the list's rows, headers included.
     */
    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast assumes every adapter item is a ListItem; section headers are ListItems as
            // well, which is why their titles appear in the list.
            titles.add(((ListItem) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /**
     * Grants the permission that the screen asked for last, as the user would.
     */
    private static void grant(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must name exactly this one permission, so a screen asking for two at once
        // fails here; the pairing test therefore grants its two Bluetooth permissions in two
        // steps.
        assertEquals(List.of(permission), List.of(request.requestedPermissions));
        // Granted in the shadow application before the callback, so a screen that rechecks the
        // permission inside onRequestPermissionsResult sees it as granted.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A monitor paired earlier.
     */
    private static void pairMonitor() {
        // commit() writes synchronously, so a screen built right after reads the pairing; these
        // are the same two keys the pairing test sees written when a monitor is tapped.
        Settings2.getInstance().prefs.edit().putString("heart_rate_monitor_mac_address", "00:11:22:33:44:55")
                .putString("heart_rate_monitor_name", "Chest strap").commit();
    }

    @Test
    public void heartRateRowAsksAFreeUserToUpgrade() throws Exception {
        // With PaidStore cleared after each test and nothing owned, this user is free.
        Activity settings = settings();
        tapRow(settings.findViewById(R.id.settings_listview), settings.getString(R.string.settings_display_heart_rate));
        assertEquals(settings.getString(R.string.dialog_upgrade_message_hrm), dialogMessage());
        // Null means no activity was started: the free user gets only the upgrade dialog, not the
        // pairing screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void heartRateRowOpensPairingForAProUserWithBluetoothLe() throws Exception {
        // the user bought the yearly pro subscription
        PaidStore.own(PaidStore.YEARLY, 1, true);
        // The purchase is recorded before the launch, so the app sees it when it starts.
        Activity settings = settings();
        ListView list = settings.findViewById(R.id.settings_listview);
        String row = settings.getString(R.string.settings_display_heart_rate);
        tapRow(list, row);
        // The package manager does not report FEATURE_BLUETOOTH_LE at this point, so even a pro
        // user is stopped by the not-supported dialog.
        assertEquals(settings.getString(R.string.dialog_ble_message_not_supported), dialogMessage());

        // Adding the feature and tapping the same row again shows that the check runs on each tap,
        // not once per screen.
        shadowOf(settings.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        tapRow(list, row);
        assertNotNull(Launch.next(HrmPairingActivity.class));
    }

    @Test
    public void pairingAsksForPermissionsAndBluetoothThenPairsAScannedMonitor() throws Exception {
        // Built directly rather than from settings; no Bluetooth permission has been granted yet,
        // so the header shows the no-permission text.
        ActivityController<HrmPairingActivity> screen = Robolectric.buildActivity(HrmPairingActivity.class).setup();
        HrmPairingActivity pairing = screen.get();
        ListView list = pairing.findViewById(R.id.ac_interval_advanced_listview);
        TextView header = pairing.findViewById(R.id.ac_list_settings_header_text_view);
        assertEquals(pairing.getString(R.string.ac_hrm_pairing_header_no_permission), header.getText().toString());

        // The app's explanation dialog comes first; only its positive button leads on to the
        // system permission requests.
        AlertDialog permissionDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pairing.getString(R.string.dialog_permission_message_a12), shadowOf(permissionDialog).getMessage().toString());
        permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Order matters: grant() checks that the last request holds exactly the named permission,
        // so SCAN must be answered before CONNECT is asked.
        grant(pairing, Manifest.permission.BLUETOOTH_SCAN);
        grant(pairing, Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals(pairing.getString(R.string.ac_hrm_pairing_header_desc), header.getText().toString());
        // Bluetooth is off: the screen asks to turn it on
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(pairing).getNextStartedActivity().getAction());

        // Enabling the adapter and then pausing and resuming the screen makes it try to scan
        // again.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice strap = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        // This same device object is passed in the scan result, so the name set here is the one
        // the list shows.
        shadowOf(strap).setName("Chest strap");
        screen.pause().resume();
        ShadowBluetoothLeScanner scanner = shadowOf(bluetooth.getBluetoothLeScanner());
        // until() polls because the scan callback may be registered from a background thread; it
        // fails after ten seconds if no scan starts.
        Launch.until(() -> !scanner.getScanCallbacks().isEmpty());
        // the monitors nearby answer the scan; one has no name
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            // Each registered callback receives both results, with signal strengths -50 and -60;
            // the second device at 66:77:88:99:AA:BB has no name, and the next assertion shows it
            // is left out.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(strap, null, -50, 0));
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(bluetooth.getRemoteDevice("66:77:88:99:AA:BB"), null, -60, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        String available = pairing.getString(R.string.ac_hrm_pairing_subheader_available_hrms);
        assertEquals(List.of(available, "Chest strap"), rows(list));
        View availableHeader = list.getAdapter().getView(0, null, list);
        // The progress bar on the available header stays visible, showing that scanning is still
        // running after results arrive.
        assertEquals(View.VISIBLE, availableHeader.findViewById(R.id.row_settings_progress_bar).getVisibility());

        // Tapping the named monitor pairs it: both keys are stored and it moves under a paired
        // header placed above the available section.
        tapRow(list, "Chest strap");
        assertEquals("00:11:22:33:44:55", Settings2.getInstance().prefs.getString("heart_rate_monitor_mac_address", null));
        assertEquals("Chest strap", Settings2.getInstance().getHeartRateMonitorName());
        assertEquals(List.of(pairing.getString(R.string.ac_hrm_pairing_subheader_paired_hrms), "Chest strap", available), rows(list));

        // Pausing the screen must stop every active scan; until() waits because the stop may
        // happen off the main thread.
        screen.pause();
        Launch.until(() -> scanner.getActiveScans().isEmpty());
    }

    @Test
    public void forgetClearsThePairedMonitorAfterConfirmation() {
        pairMonitor();
        HrmPairingActivity pairing = Robolectric.buildActivity(HrmPairingActivity.class).setup().get();
        ListView list = pairing.findViewById(R.id.ac_interval_advanced_listview);
        String paired = pairing.getString(R.string.ac_hrm_pairing_subheader_paired_hrms);
        String available = pairing.getString(R.string.ac_hrm_pairing_subheader_available_hrms);
        // With a monitor already paired, the list opens with it under the paired header.
        assertEquals(List.of(paired, "Chest strap", available), rows(list));

        // Row 1 is the paired monitor; its extra button starts the monitor's settings for a
        // result.
        list.getAdapter().getView(1, null, list).findViewById(R.id.row_settings_additional_button).performClick();
        Intent sent = shadowOf(pairing).getNextStartedActivityForResult().intent;
        // Robolectric records started activities but does not launch them, so the settings screen
        // is built by hand from the recorded intent.
        HrmSettingsActivity hrmSettings = Robolectric.buildActivity(HrmSettingsActivity.class, sent).setup().get();
        assertEquals("Chest strap", ((TSPActionBar) hrmSettings.findViewById(R.id.action_bar)).titleView.getText().toString());
        tapRow(hrmSettings.findViewById(R.id.ac_interval_advanced_listview),
                hrmSettings.getString(R.string.ac_hrm_settings_row_title_forget));
        assertEquals(hrmSettings.getString(R.string.ac_hrm_settings_forget_dialog_message), dialogMessage());
        // Confirming the forget dialog must finish the monitor's settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hrmSettings.isFinishing());

        // The result code and intent that the settings screen set are handed back to the pairing
        // screen, as the system would on return.
        shadowOf(pairing).receiveResult(sent, shadowOf(hrmSettings).getResultCode(), shadowOf(hrmSettings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Settings2.getInstance().prefs.getString("heart_rate_monitor_mac_address", null));
        assertNull(Settings2.getInstance().prefs.getString("heart_rate_monitor_name", null));
        // Both keys are gone, and only the available header is left.
        assertEquals(List.of(available), rows(list));
    }

    @Test
    public void homeShowsTheLiveHeartRateAndItsErrors() throws Exception {
        pairMonitor();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice strap = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        // The measurement characteristic allows notifications and carries the client configuration
        // descriptor, through which notifications are switched on.
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(GattAttributes.HEART_RATE_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        measurement.addDescriptor(new BluetoothGattDescriptor(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService heartRate = new BluetoothGattService(GattAttributes.HEART_RATE_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        heartRate.addCharacteristic(measurement);
        // The interceptor adds the heart-rate service to each GATT connection to this device, so
        // service discovery finds it.
        shadowOf(strap).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(heartRate));

        // Bluetooth is off when the workout starts: Home asks to turn it on
        Activity home = Launch.fromLauncher().get();
        home.findViewById(R.id.play_button).performClick();
        // Two seconds of clock pass after play before the Bluetooth enable request is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent enable = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(bluetooth).setEnabled(true);
        // Answering RESULT_OK after the adapter is enabled lets Home go on to connect, which
        // creates the GATT read next.
        shadowOf(home).receiveResult(enable, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // the monitor connects and sends 72 bpm
        BluetoothGatt gatt = shadowOf(strap).getBluetoothGatts().get(0);
        // The connection must be reported as up before the measurement arrives through the
        // callback Home registered.
        shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The screen is expected to show the second byte, 72, as "72".
        measurement.setValue(new byte[]{0, 72});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
        // One second of clock passes so Home's display can update before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView bpm = home.findViewById(R.id.heart_rate_display_text_view);
        assertTrue(bpm.isShown());
        assertEquals("72", bpm.getText().toString());

        // it is lost, and connecting again fails
        shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // A lost link replaces the number with the error value text.
        assertEquals(home.getString(R.string.home_error_hrm_value), bpm.getText().toString());
        // A failed reconnect, GATT_FAILURE, raises the error dialog, whose message is the format
        // string filled with the stored monitor name.
        shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.dialog_error_connection_bluetooth_error_message_format, "Chest strap"), dialogMessage());
    }

    @Test
    public void fitSettingsConnectsStoresTheBirthYearAndTurnsOff() throws Exception {
        Activity settings = settings();
        tapRow(settings.findViewById(R.id.settings_listview), settings.getString(R.string.settings_share_google_fit));
        GoogleFitSettingsActivity fit = Launch.next(GoogleFitSettingsActivity.class).get();
        CompoundButton fitSwitch = fit.findViewById(R.id.row_settings_switch);
        View yearField = fit.findViewById(R.id.user_year_of_birth_input_layout);
        // Before sharing is on, the body fields stay hidden.
        assertFalse(yearField.isShown());

        // on: the connect dialog, then the local account signs in and the body fields show
        fitSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog connect = ShadowDialog.getLatestDialog();
        assertEquals(fit.getString(R.string.dialog_connect_google_fit_message),
                ((TextView) connect.findViewById(R.id.dialog_google_fit_message)).getText().toString());
        // The connect dialog is the app's own layout, so its buttons are found by id rather than
        // through AlertDialog.getButton.
        connect.findViewById(R.id.dialog_google_fit_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the sign-in, the stored setting, the switch, its On subtitle and the body fields
        // must all agree.
        assertTrue(Settings2.getInstance().shouldShareGoogleFit());
        assertTrue(fitSwitch.isChecked());
        assertEquals(fit.getString(R.string.On), ((TextView) fit.findViewById(R.id.row_settings_subtitle)).getText().toString());
        assertTrue(yearField.isShown());
        assertTrue(fit.findViewById(R.id.user_data_hint_text).isShown());

        // the birth year is picked and stored as it is
        TextView year = fit.findViewById(R.id.user_year_of_birth);
        year.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The year picker is an androidx AlertDialog; setting the NumberPicker directly and
        // pressing OK stores the value unchanged, 1990.
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(1990);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1990, Settings2.getInstance().getYearOfBirth());
        assertEquals("1990", year.getText().toString());

        // height and weight come from Google Fit
        fit.findViewById(R.id.user_height).performClick();
        // Height is not edited here: the tap only shows a toast naming Google Fit.
        assertEquals(fit.getString(R.string.update_in_google_fit_toast), ShadowToast.getTextOfLatestToast());

        // off: stored, the fields hidden, the birth year cleared
        fitSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings2.getInstance().shouldShareGoogleFit());
        assertFalse(yearField.isShown());
        // Turning sharing off also clears the stored birth year, which then reads as -1.
        assertEquals(-1, Settings2.getInstance().getYearOfBirth());
    }

    @Test
    public void homeOffersFitOnceAndAsksForTheBirthYear() throws Exception {
        // PackageInfo needs a matching ApplicationInfo for installPackage; installing it before
        // the launch lets Home's start see the Fit app.
        PackageInfo fitApp = new PackageInfo();
        fitApp.packageName = "com.google.android.apps.fitness";
        fitApp.applicationInfo = new ApplicationInfo();
        fitApp.applicationInfo.packageName = fitApp.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fitApp);

        Activity home = Launch.fromLauncher().get();
        Dialog connect = ShadowDialog.getLatestDialog();
        assertTrue(connect.isShowing());
        assertEquals(home.getString(R.string.dialog_connect_google_fit_message),
                ((TextView) connect.findViewById(R.id.dialog_google_fit_message)).getText().toString());
        // Accepting the offer turns sharing on and, because no birth year is stored, leads
        // straight to the prompt below.
        connect.findViewById(R.id.dialog_google_fit_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Settings2.getInstance().shouldShareGoogleFit());

        // no birth year is stored: the settings dialog opens the Fit settings
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.google_fit_setting_dialog_message),
                ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleFitSettingsActivity fit = Launch.next(GoogleFitSettingsActivity.class).get();

        // turned off there, Google Fit is not offered again
        fit.findViewById(R.id.row_settings_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is remembered before relaunching; assertSame then proves the new start
        // showed no dialog, so the offer is not repeated.
        Dialog last = ShadowDialog.getLatestDialog();
        Launch.fromLauncher();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFinishedWorkoutGoesToFitWithTheCaloriesItBurned() throws Exception {
        // sharing is on, the user was born in 1986 and Fit knows 80 kg and 1.80 m
        Settings2.getInstance().setShareGoogleFit(true);
        // The birth year is written straight to its preference key, as the year picker would store
        // it.
        Settings2.getInstance().prefs.edit().putInt("user_year_of_birth", 1986).commit();
        // FitHistory hands these readings to the app as Fit's latest weight in kilograms and
        // height in metres.
        FitHistory.record(DataType.TYPE_WEIGHT, Field.FIELD_WEIGHT, 80f);
        FitHistory.record(DataType.TYPE_HEIGHT, Field.FIELD_HEIGHT, 1.8f);
        // a short workout: 30 s of exercise after a 1 s countdown
        ContentValues shortWorkout = new ContentValues();
        shortWorkout.put("initial_countdown_time", 1);
        shortWorkout.put("initial_warmup_time", 0);
        shortWorkout.put("initial_exercise_time", 30);
        shortWorkout.put("initial_rest_time", 0);
        shortWorkout.put("initial_recovery_time", 0);
        shortWorkout.put("cooldown_time", 0);
        shortWorkout.put("sets", 1);
        shortWorkout.put("cycles", 1);
        // An update with no selection changes every preset, so whichever one Home loads runs a 1 s
        // countdown and 30 s of exercise in one set and one cycle.
        RuntimeEnvironment.getApplication().getContentResolver().update(PresetsContentProvider.CONTENT_URI, shortWorkout, null, null);

        Activity home = Launch.fromLauncher().get();
        home.findViewById(R.id.play_button).performClick();
        // Forty seconds of clock cover the 31 s workout with room for the session to end and the
        // sharing popup to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        SharingPopupView popup = home.findViewById(R.id.sharing_popup_view);
        assertTrue(popup.isShown());
        // the segments it shows got their calories from the insert: (10 * 80 + 625 * 1.8 - 5 * age + 5)
        // kcal a day (80 kg counts as male) at the segment's MET, for its (here wall-clock) length
        float perDay = 10 * 80 + 625 * 1.8f - 5 * (Calendar.getInstance().get(Calendar.YEAR) - 1986) + 5;
        // perDay works out as 800 + 1125 - 5 × age + 5; for an age of 38 that is 1740 kcal. Since
        // 8.64e7 is the milliseconds in a day, a 30,000 ms segment gets 1740 × MET × 30000 /
        // 8.64e7, about 0.604 × MET kcal.
        List<SessionSegment.ActivityLevel> levels = new ArrayList<>();
        for (SessionSegment segment : popup.session.segments) {
            levels.add(segment.activityLevel);
            assertEquals(perDay * SessionService.MET_VALUES.get(segment.activityLevel) * segment.getDuration() / 8.64e7f,
                    segment.calories, 1e-6);
        }
        // Exactly two segments, in this order; a third level or a split segment would fail here.
        assertEquals(List.of(SessionSegment.ActivityLevel.STILL, SessionSegment.ActivityLevel.WORKOUT_INTENSE), levels);
        // The session total must be positive, so at least one segment's calories reach it.
        assertTrue(popup.session.getCaloriesExpended() > 0);
    }
}
