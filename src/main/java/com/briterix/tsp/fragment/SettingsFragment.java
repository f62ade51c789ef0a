/*
 * Builds and runs a settings screen as one flat list of SettingsEntry rows grouped under
 * subheaders. Each row carries a click listener that opens a picker activity, a dialog, an
 * external page or the purchase flow. Every subtitle and every preselected picker value is
 * captured when the list is built, so reinitSettings rebuilds the whole list whenever a value
 * changes. The edited Preset comes first from saved state or the launching intent, then from the
 * row a CursorLoader reads, and that loader is restarted on every resume. Picker results return
 * through onActivityResult keyed by request code, are written to AppSettings, the preset store or
 * a service, and then trigger a rebuild.
 */
package com.briterix.tsp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.ArrangeSongsActivity;
import com.briterix.tsp.activity.BeepPickerActivity;
import com.briterix.tsp.activity.BooleanPickerActivity;
import com.briterix.tsp.activity.GoogleFitSettingsActivity;
import com.briterix.tsp.activity.HrmPairingActivity;
import com.briterix.tsp.activity.MainActivity;
import com.briterix.tsp.activity.MeasureActivity;
import com.briterix.tsp.activity.PresetsActivity;
import com.briterix.tsp.activity.ProUpgradeActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.activity.SettingsListValuePickerActivity;
import com.briterix.tsp.activity.ThemePickerActivity;
import com.briterix.tsp.activity.VoiceAssistOptionsActivity;
import com.briterix.tsp.activity.VoiceAssistSpeakerActivity;
import com.briterix.tsp.adapter.SettingsAdapter;
import com.briterix.tsp.app.BackgroundWorkService;
import com.briterix.tsp.app.TspApplication;
import com.briterix.tsp.billing.helper.InAppBillingHelper;
import com.briterix.tsp.billing.ui.ProStatusUiHelper;
import com.briterix.tsp.billing.util.InAppBillingUtils;
import com.briterix.tsp.dialog.AlertDialogFragment;
import com.briterix.tsp.dialog.SavePresetDialogFragment;
import com.briterix.tsp.model.Interval;
import com.briterix.tsp.model.Preset;
import com.briterix.tsp.model.SettingsEntry;
import com.briterix.tsp.model.SettingsSubheaderEntry;
import com.briterix.tsp.model.settings.MusicInterruptionsMode;
import com.briterix.tsp.model.settings.ShuffleMode;
import com.briterix.tsp.model.settings.TimerDisplayMode;
import com.briterix.tsp.model.settings.VoiceAssistMode;
import com.briterix.tsp.model.settings.VoiceAssistOptions;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.provider.SongsContentProvider;
import com.briterix.tsp.sound.Sound;
import com.briterix.tsp.sound.SoundManager;
import com.briterix.tsp.util.AdsHelper;
import com.briterix.tsp.util.AnalyticsTracker;
import com.briterix.tsp.util.AppSettings;
import com.briterix.tsp.util.DialogUtils;
import com.briterix.tsp.util.IntentExtra;
import com.briterix.tsp.util.SettingsSubtitleHelper;
import com.briterix.tsp.util.TspUtils;
import com.briterix.tsp.util.Utils;
import com.briterix.tsp.widget.TSPActionBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements the loader callbacks to receive the current preset row, and
 * AlertDialogFragment.OnClickListener to receive button presses from the two upgrade dialogs,
 * which it tells apart by fragment tag.
 */
public class SettingsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AlertDialogFragment.OnClickListener {
	/**
	 * Sends one analytics event per subheader the first time that subheader scrolls into view.
	 * sentEvents holds the lowercased titles already reported, so scrolling back and forth reports
	 * each section only once for the life of this listener. onCreateView installs a new listener
	 * each time, so the set starts empty again with every new view.
	 */
	private class AnalyticsSectionHeadersTracker implements AbsListView.OnScrollListener {
		HashSet<String> sentEvents = new HashSet<String>();

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// getLastVisiblePosition returns a negative value while the list has no laid-out rows,
			// so there is nothing to inspect yet.
			int lastVisibleItem = view.getLastVisiblePosition();
			if (lastVisibleItem < 0) {
				return;
			}
			// Walks every visible position from firstVisibleItem through lastVisibleItem, reusing
			// the parameter as the loop cursor. With rows 3 to 7 on screen it checks five entries,
			// and only subheader entries can produce an event.
			while (firstVisibleItem <= lastVisibleItem) {
				SettingsEntry entry = (SettingsEntry) adapter.getItem(firstVisibleItem);
				// The lowercased title serves both as the deduplication key and as part of the
				// event name, so two subheaders whose titles differ only in case count as one
				// section.
				String title = entry.getTitle().toLowerCase();
				if (entry.getType() == SettingsEntry.Type.SUBHEADER && !sentEvents.contains(title)) {
					String eventName = String.format("Scrolled to %s settings", title);
					sentEvents.add(title);
					AnalyticsTracker.getInstance(getActivity()).trackEvent(eventName);
				}
				firstVisibleItem++;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Request codes passed to startActivityForResult and to the picker launch builders.
	 * onActivityResult dispatches on them, so each value must stay unique within this fragment.
	 */
	private static final int REQUEST_CODE_BUY_PRO = 101;
	private static final int REQUEST_CODE_LOAD_PRESET = 10;
	private static final int REQUEST_CODE_INTERVAL_BEEP = 11;
	private static final int REQUEST_CODE_INTERVAL_VIBRATION = 12;
	private static final int REQUEST_CODE_CONTINUOUS_BEEP = 13;
	private static final int REQUEST_CODE_THREE_SECOND_BEEP = 14;
	private static final int REQUEST_CODE_HALWAY_BEEP = 15;
	private static final int REQUEST_CODE_MUSIC_ARRANGE_TRACKS = 31;
	private static final int REQUEST_CODE_MUSIC_SHUFFLE = 32;
	private static final int REQUEST_CODE_MUSIC_MIXING = 33;
	private static final int REQUEST_CODE_VOICE_ASSIST_SPEAKER = 51;
	private static final int REQUEST_CODE_VOICE_ASSIST_OPTIONS = 52;
	private static final int REQUEST_CODE_DISPLAY_THEME = 61;
	private static final int REQUEST_CODE_TIMER_DISPLAY = 62;
	private static final int REQUEST_CODE_SHARE_AFTER_WORKOUT = 71;
	private static final int REQUEST_CODE_ENABLE_GOOGLE_FIT = 72;
	private static final String TAG = "SettingsFragment";
	/**
	 * Fragment tags for the two upgrade dialogs; onDialogFragmentClick switches on these to know
	 * which dialog a button belongs to.
	 */
	private static final String TAG_DIALOG_UPGRADE_HRM = "TAG_DIALOG_UPGRADE_HRM";
	private static final String TAG_DIALOG_UPGRADE_SAVE_PRESETS = "TAG_DIALOG_UPGRADE_SAVE_PRESETS";

	private TSPActionBar actionBar;
	/**
	 * Backing list shared with the adapter. reinitSettings clears and refills it in place, so the
	 * adapter keeps the same list reference and only needs notifyDataSetChanged.
	 */
	private ArrayList<SettingsEntry> settingsEntries = new ArrayList<SettingsEntry>();
	/**
	 * The preset whose measures the list shows. It is null until set from saved state, the
	 * launching intent or the loader. The measures section dereferences it, so the list is only
	 * built once it is set.
	 */
	private Preset preset;
	private SettingsAdapter adapter;
	private AppSettings appSettings;
	/**
	 * Kept as a field so that an instance restored by tag after recreation gets its listener
	 * attached again in onCreate.
	 */
	private SavePresetDialogFragment savePresetDialogFragment;
	private AnalyticsTracker analyticsTracker;
	private SettingsSubtitleHelper subtitleHelper;
	private ProStatusUiHelper proStatusUiHelper;
	/**
	 * Created lazily on the first restore-purchases tap and disposed in onDestroy.
	 */
	private InAppBillingHelper inAppBillingHelper;

	/**
	 * Adds the sounds section: four beep rows plus a vibration row on devices that have a
	 * vibrator. Each beep row looks up the index of the stored sound in SoundManager. It uses that
	 * one index both to pick the subtitle from getLocalizedSoundNames and as the preselected item
	 * in the picker, so the names array and the sound list must share their order.
	 */
	private void initBeepSettings() {
		SettingsSubheaderEntry header = new SettingsSubheaderEntry(
				getString(R.string.settings_subheader_sounds));
		settingsEntries.add(header);
		final SoundManager soundManager = SoundManager.getInstance(getActivity());
		SettingsEntry.OnClickListener clickListener;
		// Captured by the listener below, so the picker preselects the sound stored when the list
		// was last built. The reinitSettings call after a pick refreshes it along with the
		// subtitle.
		int intervalBeepId = soundManager.getIndexOfSound(appSettings.getIntervalBeep());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final SettingsListValuePickerActivity.LaunchBuilder launchBuilder = new SettingsListValuePickerActivity.LaunchBuilder(
						getActivity(), BeepPickerActivity.class, REQUEST_CODE_INTERVAL_BEEP);
				launchBuilder.setTitle(settingsEntry.getTitle())
						.setCheckedItems(new int[] { intervalBeepId })
						.setItemsNames(soundManager.getLocalizedSoundNames())
						.setViewedTrackingLabel("Interval beep picker").launch();
			}
		};
		// The subtitle indexes the localized names array directly with the looked-up index, so
		// that index must fall within the array for the row to build.
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_interval_beep).setTitle(R.string.settings_sounds_interval_beep)
				.setSubtitle(soundManager.getLocalizedSoundNames()[intervalBeepId]).build());
		// vibration entry only on devices that can vibrate
		Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Because this row is conditional, the rows after it sit at different positions on devices
		// with and without a vibrator. The scroll tracker reads each entry's type rather than
		// relying on fixed positions.
		if (v.hasVibrator()) {
			clickListener = new SettingsEntry.OnClickListener() {

				@Override
				public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
					// BooleanPickerActivity returns the choice as EXTRA_RESULT_ENABLED, which
					// onActivityResult handles under REQUEST_CODE_INTERVAL_VIBRATION.
					final BooleanPickerActivity.LaunchBuilder launchBuilder = new BooleanPickerActivity.LaunchBuilder(
							getActivity(), REQUEST_CODE_INTERVAL_VIBRATION);
					launchBuilder.setTitle(settingsEntry.getTitle())
							.setEnabled(appSettings.isIntervalVibrationEnabled())
							.setViewedTrackingLabel("Interval vibration picker").launch();
				}
			};
			settingsEntries.add(new SettingsEntry.Builder(getActivity())
					.setOnClickListener(clickListener).setIcon(R.drawable.icon_interval_vibration)
					.setTitle(R.string.settings_sounds_interval_vibration)
					.setSubtitle(Utils.stringResOnOrOffForBoolean(appSettings.isIntervalVibrationEnabled()))
					.build());
		}

		// Same pattern as the interval beep, with its own request code so that onActivityResult
		// stores the pick in the continuous-beep setting.
		int continuousBeepId = soundManager.getIndexOfSound(appSettings.getContinuousBeep());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final SettingsListValuePickerActivity.LaunchBuilder launchBuilder = new SettingsListValuePickerActivity.LaunchBuilder(
						getActivity(), BeepPickerActivity.class, REQUEST_CODE_CONTINUOUS_BEEP);
				launchBuilder.setTitle(settingsEntry.getTitle())
						.setCheckedItems(new int[] { continuousBeepId })
						.setItemsNames(soundManager.getLocalizedSoundNames())
						.setViewedTrackingLabel("Continuous beep picker").launch();
			}
		};
		settingsEntries
				.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
						.setIcon(R.drawable.icon_continuous_beep)
						.setTitle(R.string.settings_sounds_continuous_beep)
						.setSubtitle(soundManager.getLocalizedSoundNames()[continuousBeepId]).build());
		// Three-second beep row, following the same lookup-and-preselect pattern with
		// REQUEST_CODE_THREE_SECOND_BEEP.
		int threeSecondBeepId = soundManager.getIndexOfSound(appSettings.getThreeSecondBeep());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final SettingsListValuePickerActivity.LaunchBuilder launchBuilder = new SettingsListValuePickerActivity.LaunchBuilder(
						getActivity(), BeepPickerActivity.class, REQUEST_CODE_THREE_SECOND_BEEP);
				launchBuilder.setTitle(settingsEntry.getTitle())
						.setCheckedItems(new int[] { threeSecondBeepId })
						.setItemsNames(soundManager.getLocalizedSoundNames())
						.setViewedTrackingLabel("Three second beep picker").launch();
			}
		};
		settingsEntries
				.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
						.setIcon(R.drawable.icon_three_second_beep)
						.setTitle(R.string.settings_sounds_three_seconds_beep)
						.setSubtitle(soundManager.getLocalizedSoundNames()[threeSecondBeepId]).build());
		// Halfway beep row, following the same pattern with REQUEST_CODE_HALWAY_BEEP.
		int halfwayBeepId = soundManager.getIndexOfSound(appSettings.getHalfwayBeep());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final SettingsListValuePickerActivity.LaunchBuilder launchBuilder = new SettingsListValuePickerActivity.LaunchBuilder(
						getActivity(), BeepPickerActivity.class, REQUEST_CODE_HALWAY_BEEP);
				launchBuilder.setTitle(settingsEntry.getTitle()).setCheckedItems(new int[] { halfwayBeepId })
						.setItemsNames(soundManager.getLocalizedSoundNames())
						.setViewedTrackingLabel("Halfway beep picker").launch();
			}
		};
		settingsEntries
				.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
						.setIcon(R.drawable.icon_halfway_beep).setTitle(R.string.settings_sounds_halfway_beep)
						.setSubtitle(soundManager.getLocalizedSoundNames()[halfwayBeepId]).build());
	}

	/**
	 * Adds the display section: theme, timer display mode, heart rate monitor, and an ads consent
	 * row that appears only when a consent status is already known.
	 */
	private void initDisplaySettings() {
		SettingsSubheaderEntry header = new SettingsSubheaderEntry(getString(R.string.settings_subheader_display));
		settingsEntries.add(header);
		SettingsEntry.OnClickListener clickListener;
		final String[] appThemeNames = { getString(R.string.settings_app_theme_white),
				getString(R.string.settings_app_theme_black) };
		// The two themes map to picker positions: AppThemeWhite is 0 and any other theme resource
		// is 1. The same position picks the subtitle from appThemeNames.
		final int checkedItem = appSettings.getAppThemeRes() == R.style.AppThemeWhite ? 0 : 1;
		String subtitle = appThemeNames[checkedItem];
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final SettingsListValuePickerActivity.LaunchBuilder launchBuilder = new SettingsListValuePickerActivity.LaunchBuilder(
						getActivity(), ThemePickerActivity.class, REQUEST_CODE_DISPLAY_THEME);
				launchBuilder.setItemsNames(appThemeNames).setCheckedItems(new int[] { checkedItem })
						.setTitle(settingsEntry.getTitle()).setViewedTrackingLabel("Theme picker").launch();
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_display_theme).setTitle(R.string.settings_display_display_theme)
				.setSubtitle(subtitle).build());
		final String[] timerDisplayModesNames = TimerDisplayMode.getAllUiNames(getActivity());
		final TimerDisplayMode timerDisplayMode = appSettings.getTimerDisplayMode();
		// indexOf gives the stored mode's position in getAllModes. That list must be in the same
		// order as getAllUiNames so the preselected row matches the name shown. The value is -1 if
		// the stored mode is not in the list.
		final int checkedPosition = TimerDisplayMode.getAllModes().indexOf(timerDisplayMode);
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final SettingsListValuePickerActivity.LaunchBuilder launchBuilder = new SettingsListValuePickerActivity.LaunchBuilder(
						getActivity(), REQUEST_CODE_TIMER_DISPLAY);
				launchBuilder.setItemsNames(timerDisplayModesNames).setCheckedItems(new int[] { checkedPosition })
						.setTitle(settingsEntry.getTitle()).setViewedTrackingLabel("Timer display mode picker")
						.launch();
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_display_count_direction).setTitle(R.string.settings_display_timer_displays)
				.setSubtitle(timerDisplayMode.getUiName(getActivity())).build());
		// No stored monitor MAC address is shown as Off; otherwise the subtitle is the stored
		// device name.
		String summary = appSettings.getHeartRateMonitorMacAddress() == null ? getString(R.string.Off) : appSettings
				.getHeartRateMonitorName();
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				// The checks run in order. A free user only ever sees the upgrade dialog. Only a
				// pro user on a device without Bluetooth LE sees the not-supported dialog. Pairing
				// opens only when both checks pass.
				if (!AppSettings.getInstance(getActivity()).isProUser()) {
					showUpgradeDialog(R.string.dialog_upgrade_message_hrm, TAG_DIALOG_UPGRADE_HRM,
							"Upgrade HRM dialog shown");
					return;
				}
				// Use this check to determine whether BLE is supported on the device.
				if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					// An informational dialog with a single neutral button, shown under a random
					// tag so onDialogFragmentClick matches neither upgrade case and ignores its
					// press.
					new AlertDialogFragment.Builder()
							.setMessage(R.string.dialog_ble_message_not_supported).setNeutralButton(R.string.OK)
							.create().show(getFragmentManager(), randomFragmentTag());
					return;
				}
				Intent intent = new Intent(getActivity(), HrmPairingActivity.class);
				startActivity(intent);
			}
		};
		settingsEntries
				.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
						.setIcon(R.drawable.icon_selection_heart_rate).setTitle(R.string.settings_display_heart_rate)
						.setSubtitle(summary).build());
		// The ads row is added only when the consent status is something other than UNKNOWN, so a
		// user with an unknown status has no row for resetting consent.
		if (!ConsentInformation.getInstance(getActivity()).getConsentStatus().equals(ConsentStatus.UNKNOWN)) {
			final String[] adsSettingValues = { getString(R.string.settings_app_ads_not_show),
					getString(R.string.settings_app_ads_show_non_person) };
			String adsSettingValue;
			if (ConsentInformation.getInstance(getActivity()).getConsentStatus().equals(ConsentStatus.UNKNOWN)) {
				adsSettingValue = adsSettingValues[0];
			} else {
				adsSettingValue = adsSettingValues[1];
			}
			clickListener = new SettingsEntry.OnClickListener() {
				@Override
				public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
					// Confirming resets the consent status to UNKNOWN, starts MainActivity with an
					// Action extra, and finishes the host activity so the user leaves this screen.
					// Cancel only closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.settings_app_ads_dialog_title);
					builder.setMessage(R.string.settings_app_ads_dialog_message);
					builder.setPositiveButton(R.string.dialog_exit_postive_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ConsentInformation.getInstance(getActivity()).setConsentStatus(
											ConsentStatus.UNKNOWN);
									Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
									i.putExtra("Action", "restart consent");
									startActivity(i);
									getActivity().finish();
								}
							});
					builder.setNegativeButton(R.string.Cancel, null);
					builder.show();
				}
			};
			settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
					.setIcon(R.drawable.icon_ads_consent).setTitle(R.string.settings_app_ads_title)
					.setSubtitle(adsSettingValue).build());
		}
	}

	/**
	 * Adds the measures section for the current preset: six interval rows plus the set and cycle
	 * counts. Each row's listener builds a MeasureData with a title, two analytics labels, the
	 * database column to edit and the current value, then hands it to startMeasureActivity.
	 */
	private void initMeasuresSettings() {
		SettingsSubheaderEntry header = new SettingsSubheaderEntry(getString(R.string.settings_subheader_measures));
		settingsEntries.add(header);
		SettingsEntry.OnClickListener clickListener;
		// Initial Countdown
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				MeasureFragment.MeasureData measureData = new MeasureFragment.MeasureData();
				measureData.setActionBarTitleRef(R.string.Initial_Countdown);
				measureData.setValuePickerOpenedAnalyticsLabel("Initial countdown interval picker");
				measureData.setValuePickedAnalyticsLabel("Initial countdown");
				measureData.setMeasureDatabaseColumn("initial_countdown_time");
				// The starting value is read from the preset field when the row is clicked, not
				// when the list was built, so it follows the current preset even before a rebuild.
				measureData.setInitialValue(preset.getInitialCountdown().getTotalTime());
				startMeasureActivity(measureData, preset.getInitialCountdown());
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity())
				.setOnClickListener(clickListener)
				.setIcon(Utils.getResFromAttr(getActivity(), R.attr.settingsListInitialCountdownIcon))
				.setTitle(R.string.settings_measures_initial_countdown)
				.setSubtitle(subtitleHelper.getDurationSubtitle(preset.getInitialCountdown())).build());
		// Warmup Interval
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				MeasureFragment.MeasureData measureData = new MeasureFragment.MeasureData();
				measureData.setActionBarTitleRef(R.string.Warmup_Interval);
				measureData.setValuePickerOpenedAnalyticsLabel("Warmup interval picker");
				measureData.setValuePickedAnalyticsLabel("Warmup");
				measureData.setMeasureDatabaseColumn("initial_warmup_time");
				measureData.setInitialValue(preset.getWarmup().getTotalTime());
				startMeasureActivity(measureData, preset.getWarmup());
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity())
				.setOnClickListener(clickListener).setIcon(R.drawable.icon_measures_warmup_time)
				.setTitle(R.string.settings_measures_warmup_interval)
				.setSubtitle(subtitleHelper.getDurationSubtitle(preset.getWarmup())).build());
		// Exercise Interval
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				MeasureFragment.MeasureData measureData = new MeasureFragment.MeasureData();
				measureData.setActionBarTitleRef(R.string.Exercise_Interval);
				measureData.setValuePickerOpenedAnalyticsLabel("Exercise interval picker");
				measureData.setValuePickedAnalyticsLabel("Exercise");
				measureData.setMeasureDatabaseColumn("initial_exercise_time");
				measureData.setInitialValue(preset.getExercise().getTotalTime());
				startMeasureActivity(measureData, preset.getExercise());
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity())
				.setOnClickListener(clickListener).setIcon(R.drawable.icon_measures_exercise_interval)
				.setTitle(R.string.settings_measures_exercise_interval)
				.setSubtitle(subtitleHelper.getDurationSubtitle(preset.getExercise())).build());
		// Rest Interval
		clickListener = new SettingsEntry.OnClickListener() {
			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				MeasureFragment.MeasureData measureData = new MeasureFragment.MeasureData();
				measureData.setActionBarTitleRef(R.string.Rest_Interval);
				measureData.setValuePickerOpenedAnalyticsLabel("Rest interval picker");
				measureData.setValuePickedAnalyticsLabel("Rest");
				measureData.setMeasureDatabaseColumn("initial_rest_time");
				measureData.setInitialValue(preset.getRest().getTotalTime());
				startMeasureActivity(measureData, preset.getRest());
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_measures_rest_interval).setTitle(R.string.settings_measures_rest_interval)
				.setSubtitle(subtitleHelper.getDurationSubtitle(preset.getRest())).build());
		// Number Of Sets
		clickListener = new SettingsEntry.OnClickListener() {
			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				MeasureFragment.MeasureData measureData = new MeasureFragment.MeasureData();
				measureData.setActionBarTitleRef(R.string.Number_Of_Sets);
				measureData.setValuePickerOpenedAnalyticsLabel("Sets picker");
				measureData.setValuePickedAnalyticsLabel("Sets");
				measureData.setMeasureDatabaseColumn("sets");
				measureData.setInitialValue(preset.getNumberOfSets());
				// Sets is a plain count, so no Interval is passed and startMeasureActivity leaves
				// EXTRA_INTERVAL out. The cycles row below does the same.
				startMeasureActivity(measureData, null);
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_number_of_sets).setTitle(R.string.settings_measures_number_of_sets)
				.setSubtitle(subtitleHelper.getSetsSubtitle(preset)).build());
		// Recovery Interval
		clickListener = new SettingsEntry.OnClickListener() {
			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				MeasureFragment.MeasureData measureData = new MeasureFragment.MeasureData();
				measureData.setActionBarTitleRef(R.string.Recovery_Interval);
				measureData.setValuePickerOpenedAnalyticsLabel("Recovery interval picker");
				measureData.setValuePickedAnalyticsLabel("Recovery");
				measureData.setMeasureDatabaseColumn("initial_recovery_time");
				measureData.setInitialValue(preset.getRecovery().getTotalTime());
				startMeasureActivity(measureData, preset.getRecovery());
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_measures_recovery_interval)
				.setTitle(R.string.settings_measures_recovery_interval)
				.setSubtitle(subtitleHelper.getDurationSubtitle(preset.getRecovery())).build());
		// Number Of Cycles
		clickListener = new SettingsEntry.OnClickListener() {
			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				MeasureFragment.MeasureData measureData = new MeasureFragment.MeasureData();
				measureData.setActionBarTitleRef(R.string.Number_Of_Cycles);
				measureData.setValuePickerOpenedAnalyticsLabel("Cycles picker");
				measureData.setValuePickedAnalyticsLabel("Cycles");
				measureData.setMeasureDatabaseColumn("cycles");
				measureData.setInitialValue(preset.getNumberOfCycles());
				startMeasureActivity(measureData, null);
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_number_of_sets).setTitle(R.string.settings_measures_number_of_cycles)
				.setSubtitle(subtitleHelper.getCyclesSubtitle(preset)).build());
		// Cooldown Interval
		clickListener = new SettingsEntry.OnClickListener() {
			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				MeasureFragment.MeasureData measureData = new MeasureFragment.MeasureData();
				measureData.setActionBarTitleRef(R.string.Cooldown_Interval);
				measureData.setValuePickerOpenedAnalyticsLabel("Cooldown interval picker");
				measureData.setValuePickedAnalyticsLabel("Cooldown");
				measureData.setMeasureDatabaseColumn("cooldown_time");
				measureData.setInitialValue(preset.getCooldown().getTotalTime());
				startMeasureActivity(measureData, preset.getCooldown());
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_measures_cooldown_interval)
				.setTitle(R.string.settings_measures_cooldown_interval)
				.setSubtitle(subtitleHelper.getDurationSubtitle(preset.getCooldown())).build());
	}

	/**
	 * Adds the music section: song selection, shuffle mode and music interruptions mode.
	 */
	private void initMusicSettings() {
		SettingsSubheaderEntry header = new SettingsSubheaderEntry(getString(R.string.settings_subheader_music));
		settingsEntries.add(header);
		SettingsEntry.OnClickListener clickListener;
		// Counts the rows of the songs provider with a count(*) projection, which yields one row
		// whose first column is the count. One song takes the singular word; 0 or 3 songs take the
		// plural. Either form is formatted into the subtitle with the number.
		Cursor c = getActivity().getContentResolver().query(SongsContentProvider.CONTENT_URI,
				new String[] { "count(*) AS count" }, null, null, null);
		c.moveToFirst();
		int songCount = c.getInt(0);
		c.close();
		String songSubtitle = String.format(getString(R.string.settings_music_select_songs_subtitle), songCount,
				getString(songCount == 1 ? R.string.Song : R.string.Songs));
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				Intent i = new Intent(getActivity(), ArrangeSongsActivity.class);
				// The result of ArrangeSongsActivity has no case in onActivityResult. The song
				// count shown here is refreshed when the list is next rebuilt, for example after
				// the loader reruns on resume.
				startActivityForResult(i, REQUEST_CODE_MUSIC_ARRANGE_TRACKS);
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_music_select_tracks).setTitle(R.string.settings_music_select_songs)
				.setSubtitle(songSubtitle).build());
		// The mode list and the picker names are fetched together and must share their order,
		// because onActivityResult maps the picked position back through getAllModes.
		final List<ShuffleMode> shuffleModes = ShuffleMode.getAllModes();
		final String[] shuffleModesNames = ShuffleMode.getAllPickerNames(getActivity());
		final ShuffleMode shuffleMode = appSettings.getShuffleMode();
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final SettingsListValuePickerActivity.LaunchBuilder launchBuilder = new SettingsListValuePickerActivity.LaunchBuilder(
						getActivity(), REQUEST_CODE_MUSIC_SHUFFLE);
				launchBuilder
						.setItemsNames(shuffleModesNames)
						.setCheckedItems(new int[] { shuffleModes.indexOf(shuffleMode) })
						.setTitle(
								getString(R.string.settings_music_shuffle_music_picker_title))
						.setViewedTrackingLabel("Shuffle mode picker").launch();
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_music_shuffle).setTitle(R.string.settings_music_shuffle_music)
				.setSubtitle(shuffleMode.getSubtitleName(getActivity())).build());
		final List<MusicInterruptionsMode> musicInterruptionsModes = MusicInterruptionsMode.getAllModes();
		final String[] musicInterruptionsModesNames = MusicInterruptionsMode.getAllPickerNames(getActivity());
		final MusicInterruptionsMode musicInterruptionsMode = appSettings.getMusicInterruptionsMode();
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final SettingsListValuePickerActivity.LaunchBuilder launchBuilder = new SettingsListValuePickerActivity.LaunchBuilder(
						getActivity(), REQUEST_CODE_MUSIC_MIXING);
				launchBuilder
						.setItemsNames(musicInterruptionsModesNames)
						.setCheckedItems(
								new int[] { musicInterruptionsModes.indexOf(musicInterruptionsMode) })
						.setTitle(
								getString(R.string.settings_music_mixing_popup_title))
						.setViewedTrackingLabel("Interruptions picker").launch();
			}
		};
		settingsEntries
				.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
						.setIcon(R.drawable.icon_music_interruptions).setTitle(R.string.settings_music_mixing)
						.setSubtitle(musicInterruptionsMode.getSubtitleName(getActivity())).build());
	}

	/**
	 * Adds the presets section: load, save and arrange. Load and arrange both open PresetsActivity
	 * and are told apart by the EXTRA_MODE value. Only load waits for a result, which arrives
	 * under REQUEST_CODE_LOAD_PRESET.
	 */
	private void initPresetsSettings() {
		SettingsSubheaderEntry header = new SettingsSubheaderEntry(getString(R.string.settings_subheader_presets));
		settingsEntries.add(header);
		SettingsEntry.OnClickListener clickListener;
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final Intent i = new Intent(getActivity(), PresetsActivity.class);
				i.putExtra("EXTRA_MODE", 1);
				startActivityForResult(i, REQUEST_CODE_LOAD_PRESET);
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_presets_load).setTitle(R.string.settings_presets_load)
				.setSubtitle(R.string.settings_presets_load_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {
			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				// count the presets other than those with ids 1 to 4
				Cursor c = getActivity().getContentResolver().query(
						PresetsContentProvider.CONTENT_URI,
						new String[] { "count(*) AS count" },
						"_id<>'1' AND _id<>'2' AND _id<>'3' AND _id<>'4' ", null, null);
				c.moveToFirst();
				int presetsCount = c.getInt(0);
				c.close();
				// The count query excludes ids 1 to 4, so it covers only the other presets. A free
				// user may save while that count is 0 or 1; at 2 or more the upgrade dialog
				// appears instead. For example, a free user with one such preset gets the save
				// dialog, and with two gets the upgrade prompt. Pro users always get the save
				// dialog.
				boolean isFirstPresetBeingAdded = presetsCount < 2;
				if (!appSettings.isProUser() && !isFirstPresetBeingAdded) {
					showUpgradeDialog(R.string.dialog_upgrade_message_presets, TAG_DIALOG_UPGRADE_SAVE_PRESETS,
							"Upgrade presets dialog shown");
				} else {
					// The dialog's chosen title returns through the listener set in onCreate,
					// which calls savePresetToDatabase.
					savePresetDialogFragment.show(getFragmentManager(), SavePresetDialogFragment.DEFAULT_FRAGMENT_TAG);
				}
			}
		};
		settingsEntries
				.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
						.setIcon(R.drawable.icon_presets_save).setTitle(R.string.settings_presets_save)
						.setSubtitle(R.string.settings_presets_save_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final Intent i = new Intent(getActivity(), PresetsActivity.class);
				i.putExtra("EXTRA_MODE", 2);
				startActivity(i);
			}
		};
		settingsEntries
				.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
						.setIcon(R.drawable.icon_presets_arrange).setTitle(R.string.settings_presets_arrange)
						.setSubtitle(R.string.settings_presets_arrange_subtitle).build());
	}

	/**
	 * Fixes the section order of the list: measures, presets, music, sounds, voice assist,
	 * display, share, sundries. It only appends, so the list must be empty or cleared first. The
	 * measures section requires a non-null preset.
	 */
	private void initSettings() {
		initMeasuresSettings();
		initPresetsSettings();
		initMusicSettings();
		initBeepSettings();
		initVoiceAssistSettings();
		initDisplaySettings();
		initShareSettings();
		initSundriesSettings();
	}

	/**
	 * Adds the share section: tell a friend, share after workout, and the toggle backed by
	 * GoogleFitSettingsActivity.
	 */
	private void initShareSettings() {
		SettingsSubheaderEntry header = new SettingsSubheaderEntry(getString(R.string.settings_subheader_share));
		settingsEntries.add(header);
		SettingsEntry.OnClickListener clickListener;
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				TspUtils.shareAppInPlainText(getActivity());
				// Sends the analytics event after the share intent has been handed off, so a share
				// call that throws records nothing.
				analyticsTracker.trackEvent("settings share tell a friend pressed");
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_mail).setTitle(R.string.settings_share_tell_a_friend)
				.setSubtitle(R.string.settings_share_tell_a_friend_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final BooleanPickerActivity.LaunchBuilder launchBuilder = new BooleanPickerActivity.LaunchBuilder(
						getActivity(), REQUEST_CODE_SHARE_AFTER_WORKOUT);
				// Uses the yes/no item names instead of the picker's default labels; the choice
				// returns as EXTRA_RESULT_ENABLED under REQUEST_CODE_SHARE_AFTER_WORKOUT.
				launchBuilder
						.setTitle(
								getString(R.string.settings_share_share_after_workout_picker_title))
						.setItemsNames(BooleanPickerActivity.ITEM_NAMES_YES_NO)
						.setEnabled(appSettings.isShareAfterWorkoutEnabled()).launch();
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_share_post_workout).setTitle(R.string.settings_share_share_after_workout)
				.setSubtitle(R.string.settings_share_share_after_workout_subtitle).build());
		// Unlike the other boolean rows, this one launches GoogleFitSettingsActivity instead of
		// the plain picker. onActivityResult reads nothing from its result and only rebuilds, so
		// the subtitle re-reads isGoogleFitEnabled.
		clickListener = new SettingsEntry.OnClickListener() {
			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				final BooleanPickerActivity.LaunchBuilder launchBuilder = new BooleanPickerActivity.LaunchBuilder(
						getActivity(), GoogleFitSettingsActivity.class, REQUEST_CODE_ENABLE_GOOGLE_FIT)
						.setTitle(getString(R.string.settings_share_google_fit))
						.setEnabled(appSettings.isGoogleFitEnabled());
				launchBuilder.launch();
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_google_fit).setTitle(R.string.settings_share_google_fit)
				.setSubtitle(Utils.stringResOnOrOffForBoolean(appSettings.isGoogleFitEnabled())).build());
	}

	/**
	 * Adds the sundries section. The remove-ads row is added only for free users, so the rebuild
	 * in refreshGuiAccordingToProStatus drops it after an upgrade. The remaining rows run the
	 * purchase status check, open web pages, prefill a support email, open the store listing and
	 * open social pages.
	 */
	private void initSundriesSettings() {
		SettingsSubheaderEntry header = new SettingsSubheaderEntry(getString(R.string.settings_subheader_sundries));
		settingsEntries.add(header);
		SettingsEntry.OnClickListener clickListener;
		if (!appSettings.isProUser()) {
			clickListener = new SettingsEntry.OnClickListener() {
				@Override
				public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
					showUpgradeScreen();
				}
			};
			settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
					.setIcon(R.drawable.icon_remove_ads).setTitle(R.string.settings_sundries_remove_ads)
					.setSubtitle(R.string.settings_sundries_remove_ads_subtitle).build());
		}
		clickListener = new SettingsEntry.OnClickListener() {
			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				// The billing helper is built on the first tap and reused for later taps;
				// onDestroy disposes it.
				if (inAppBillingHelper == null) {
					inAppBillingHelper = new InAppBillingHelper(getActivity(),
							InAppBillingUtils.getAppKey());
				}
				proStatusUiHelper.checkStatus(inAppBillingHelper, new ProStatusUiHelper.UserStatusCheckListener() {
					@Override
					public void onShouldRefreshUiOnStatusCheckSuccess(boolean isProUser) {
						// The status check completes later, by which time the fragment may be
						// detached. getActivity() is then null, and the dialog and the rebuild are
						// skipped.
						if (getActivity() != null) {
							DialogUtils.showStatusCheckedDialog(getActivity(), randomFragmentTag());
							refreshGuiAccordingToProStatus();
						}
					}
				});
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_restore_purchases).setTitle(R.string.settings_sundries_restore_purchases)
				.setSubtitle(R.string.settings_sundries_restore_purchases_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				Utils.openInBrowser(getActivity(), "https://www.publisher.example/help/app/");
			}
		};
		settingsEntries
				.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
						.setIcon(R.drawable.icon_help).setTitle(R.string.settings_sundries_help)
						.setSubtitle(R.string.settings_sundries_help_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				// Collects the manufacturer and model, the app version, tablet or phone from a
				// resource flag, and the Android release into a prefilled email body. The subject
				// gets a suffix naming the free edition for non-pro users and none for pro users.
				final String device = Build.MANUFACTURER + " " + Build.MODEL;
				final String appVersion = Utils.getVersionName(getActivity());
				final String deviceType = getResources().getBoolean(R.bool.is_tablet) ? "tablet" : "phone";
				final String body = String
						.format("Hi,\n\nI am using your %s app on my %s %s. The app version is %s and my Android version is %s.\n\nI was hoping you could help me with ...",
								getString(R.string.app_name), device, deviceType, appVersion, Build.VERSION.RELEASE);
				final String subject = String.format("Help with Tabata Stopwatch Pro on Android%s",
						appSettings.isProUser() ? "" : " (" + getString(R.string.free) + ")");
				Utils.shareToEmail(getActivity(), "support@publisher.example", subject, body);
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_mail).setTitle(R.string.settings_sundries_support)
				.setSubtitle(R.string.settings_sundries_support_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				Utils.openAppInAppStore(getActivity());
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_rate).setTitle(R.string.settings_sundries_rate)
				.setSubtitle(R.string.settings_sundries_rate_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				// These link rows pass fixed identifiers to Utils helpers that open the matching
				// page; none of them affects stored settings or the list.
				Utils.openPublisherPage(getActivity(), "Example Publisher");
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_display_theme).setTitle(R.string.settings_sundries_our_apps)
				.setSubtitle(R.string.settings_sundries_our_apps_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				Utils.openTwitterAccount(getActivity(), "examplepublisher");
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_voice_assist_announce).setTitle(R.string.settings_sundries_follow_on_twitter)
				.setSubtitle(R.string.settings_sundries_follow_on_twitter_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				Utils.openFacebookPage(getActivity(), 100000000000001L, "exampleapp");
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_selection_heart_rate).setTitle(R.string.settings_sundries_like_tsp)
				.setSubtitle(R.string.settings_sundries_like_tsp_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				Utils.openFacebookPage(getActivity(), 100000000000002L, "examplepublisher");
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_selection_heart_rate).setTitle(R.string.settings_sundries_like_us)
				.setSubtitle(R.string.settings_sundries_like_us_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				Utils.openInBrowser(getActivity(), "https://publisher.example/help/termsandprivacy/");
			}
		};
		settingsEntries
				.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
						.setIcon(R.drawable.icon_terms_and_privacy)
						.setTitle(R.string.settings_sundries_terms_and_privacy)
						.setSubtitle(R.string.settings_sundries_terms_and_privacy_subtitle).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				Utils.openInBrowser(getActivity(), "https://www.publisher.example/aboutus/");
			}
		};
		settingsEntries
				.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
						.setIcon(R.drawable.icon_about_us).setTitle(R.string.settings_sundries_about_us)
						.setSubtitle(R.string.settings_sundries_about_us_subtitle).build());
	}

	/**
	 * Adds the voice assist section: a single-choice speaker mode picker and a multi-choice picker
	 * for what is announced.
	 */
	private void initVoiceAssistSettings() {
		SettingsSubheaderEntry header = new SettingsSubheaderEntry(
				getString(R.string.settings_subheader_voice_assist));
		settingsEntries.add(header);
		SettingsEntry.OnClickListener clickListener;
		final VoiceAssistMode currentMode = appSettings.getVoiceAssistMode();
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				// Linear search for the stored mode's position. If the mode is absent, the picker
				// falls back to preselecting position 0.
				int modeIndex = 0;
				for (int i = 0; i < VoiceAssistMode.getAllModes().size(); i++) {
					if (VoiceAssistMode.getAllModes().get(i).equals(currentMode)) {
						modeIndex = i;
						break;
					}
				}
				// launch activity
				final SettingsListValuePickerActivity.LaunchBuilder launchBuilder = new SettingsListValuePickerActivity.LaunchBuilder(
						getActivity(), VoiceAssistSpeakerActivity.class, REQUEST_CODE_VOICE_ASSIST_SPEAKER);
				launchBuilder.setItemsNames(VoiceAssistMode.getAllUiNames(getActivity()))
						.setCheckedItems(new int[] { modeIndex }).setTitle(settingsEntry.getTitle())
						.setViewedTrackingLabel("Voice assist speaker picker").launch();
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_voice_assist).setTitle(R.string.settings_voice_assist_speaker)
				.setSubtitle(currentMode.getUiName(getActivity())).build());
		clickListener = new SettingsEntry.OnClickListener() {

			@Override
			public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
				// In this multi-choice picker, the preselected positions come from
				// VoiceAssistOptions and all checked positions return as one array, which
				// saveSelectedOptions stores whole in onActivityResult.
				new SettingsListValuePickerActivity.LaunchBuilder(
						getActivity(), VoiceAssistOptionsActivity.class, REQUEST_CODE_VOICE_ASSIST_OPTIONS)
						.enableMultiChoice()
						.setItemsNames(VoiceAssistOptions.getAllOptionsUiNames(getActivity()))
						.setCheckedItems(
								VoiceAssistOptions.getSelectedOptionsPositions(getActivity()))
						.setTitle(settingsEntry.getTitle()).setViewedTrackingLabel("Voice assist what to say picker")
						.launch();
			}
		};
		settingsEntries.add(new SettingsEntry.Builder(getActivity()).setOnClickListener(clickListener)
				.setIcon(R.drawable.icon_voice_assist_announce).setTitle(R.string.settings_what_to_say)
				.setSubtitle(R.string.settings_what_to_say_subtitle).build());
	}

	/**
	 * Saves the current preset as a new row named by title, placed after every existing preset in
	 * user order. The save dialog listener set in onCreate calls it.
	 */
	private void savePresetToDatabase(String title) {
		Cursor c = getActivity().getContentResolver().query(
				PresetsContentProvider.CONTENT_URI,
				new String[] { "user_order" }, null, null,
				"user_order DESC");
		// The sort is by user_order descending, so the first row holds the highest order. An empty
		// table counts as 0.
		int maxOrder = c.moveToFirst() ? c.getInt(c.getColumnIndex("user_order")) : 0;
		c.close();
		// Stored orders of 1, 2 and 5 give maxOrder 5, so the new preset gets order 6; an empty
		// table gives order 1. The name and order are set on the fragment's own preset object
		// before the insert, so that object keeps them afterwards.
		preset.setUserOrder(maxOrder + 1);
		preset.setName(title);
		getActivity().getContentResolver().insert(PresetsContentProvider.CONTENT_URI,
				preset.toContentValues());
		// The confirmation toast and analytics event follow the insert without checking its
		// returned Uri.
		Utils.showToast(getActivity(), String.format(getString(R.string.toast_preset_saved), title));
		analyticsTracker.trackEvent("Presets owns");
	}

	/**
	 * Shows a non-cancelable upgrade dialog under the given tag so onDialogFragmentClick can route
	 * its buttons: positive opens the upgrade screen, and neutral only records the dismissal. The
	 * analytics event is sent as the dialog is shown, before any button is pressed.
	 */
	private void showUpgradeDialog(int message, String tag, String analytics) {
		new AlertDialogFragment.Builder().setTitle(R.string.dialog_upgrade_title)
				.setMessage(message)
				.setNeutralButton(R.string.dialog_upgrade_ok_button)
				.setPositiveButton(R.string.dialog_upgrade_learn_more_button)
				.setCancelable(false).create()
				.show(getFragmentManager(), tag);
		AnalyticsTracker.getInstance(getActivity()).trackEvent(analytics);
	}

	/**
	 * Opens the purchase screen for a result; REQUEST_CODE_BUY_PRO with RESULT_OK then refreshes
	 * the screen for the new status.
	 */
	private void showUpgradeScreen() {
		startActivityForResult(new Intent(getActivity(), ProUpgradeActivity.class), REQUEST_CODE_BUY_PRO);
	}

	/**
	 * Opens MeasureActivity with the row's MeasureData, stamped here with the current preset's id.
	 * The Interval is added only when the row edits one; count rows pass null and the extra is
	 * omitted.
	 */
	private void startMeasureActivity(MeasureFragment.MeasureData measureData, Interval interval) {
		Intent i = new Intent(SettingsFragment.this.getActivity(), MeasureActivity.class);
		measureData.setPresetId(preset.getId());
		i.putExtra("EXTRA_DATA", measureData);
		if (interval != null) {
			i.putExtra("EXTRA_INTERVAL", interval);
		}
		startActivity(i);
	}

	/**
	 * Hands the preset to BackgroundWorkService with ACTION_UPDATE_PRESET, so the write runs in
	 * the service and this call returns without waiting for it.
	 */
	private void updatePresetInDatabase(Preset preset) {
		Intent i = new Intent(getActivity(), BackgroundWorkService.class);
		i.setAction("ACTION_UPDATE_PRESET");
		i.putExtra("EXTRA_PRESET", preset);
		getActivity().startService(i);
	}

	/**
	 * Returns the preset currently shown, which is null until one arrives from saved state, the
	 * intent or the loader.
	 */
	public Preset getPreset() {
		return preset;
	}

	@Override
	public String getViewTrackingLabel() {
		return "Settings screen";
	}

	/**
	 * Applies each picker result by request code. Most cases ignore a cancelled result or missing
	 * data. They read the first entry of EXTRA_CHECKED_ITEMS_POSITIONS as an index into the same
	 * list that supplied the picker names, store the value and rebuild the list. For example,
	 * picking the third shuffle mode returns position 2, which maps to
	 * ShuffleMode.getAllModes().get(2).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_VOICE_ASSIST_SPEAKER:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				// position, sound, enabled and the mode locals are declared in the first case that
				// needs them and reused by later cases, because a switch body forms one scope.
				int position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
				VoiceAssistMode mode = (VoiceAssistMode) VoiceAssistMode.getAllModes().get(position);
				AppSettings.getInstance(getActivity()).setVoiceAssistMode(mode);
				reinitSettings();
				break;
			case REQUEST_CODE_VOICE_ASSIST_OPTIONS:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				VoiceAssistOptions.saveSelectedOptions(getActivity(),
						data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS"));
				reinitSettings();
				break;
			// This case returns only on a non-OK result code, and then reads the PRESET extra from
			// data.
			case REQUEST_CODE_LOAD_PRESET:
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				// replace this preset with the one chosen by user in
				// PresetsActivity
				preset = data.getParcelableExtra(IntentExtra.PRESET);
				// The chosen preset is given id 1 before the update, so the update sent to the
				// service carries id 1 rather than the id of the saved preset it came from. The
				// list is rebuilt from it at once, before the service write.
				preset.setId(1);
				reinitSettings();
				updatePresetInDatabase(preset);
				Utils.showToast(getActivity(),
						String.format(getString(R.string.toast_preset_loaded), preset.getName()));
				break;
			case REQUEST_CODE_BUY_PRO:
				if (resultCode == Activity.RESULT_OK) {
					refreshGuiAccordingToProStatus();
				}
				break;
			case REQUEST_CODE_INTERVAL_BEEP:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				// The position indexes SoundManager.getAllBeeps, which must keep the order of
				// getLocalizedSoundNames used to build the picker.
				position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
				Sound sound = (Sound) SoundManager.getInstance(getActivity()).getAllBeeps().get(position);
				AppSettings.getInstance(getActivity()).setIntervalBeep(sound);
				analyticsTracker.trackBeepSet("interval", sound.getId());
				reinitSettings();
				break;
			case REQUEST_CODE_INTERVAL_VIBRATION:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				boolean enabled = data.getBooleanExtra("EXTRA_RESULT_ENABLED", false);
				AppSettings.getInstance(getActivity()).setIntervalVibrationEnabled(enabled);
				reinitSettings();
				break;
			case REQUEST_CODE_CONTINUOUS_BEEP:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
				sound = (Sound) SoundManager.getInstance(getActivity()).getAllBeeps()
						.get(position);
				AppSettings.getInstance(getActivity()).setContinuousBeep(sound);
				analyticsTracker.trackBeepSet("continuous", sound.getId());
				reinitSettings();
				break;
			case REQUEST_CODE_THREE_SECOND_BEEP:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
				sound = (Sound) SoundManager.getInstance(getActivity()).getAllBeeps()
						.get(position);
				AppSettings.getInstance(getActivity()).setThreeSecondBeep(sound);
				analyticsTracker.trackBeepSet("three second", sound.getId());
				reinitSettings();
				break;
			case REQUEST_CODE_HALWAY_BEEP:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
				sound = (Sound) SoundManager.getInstance(getActivity()).getAllBeeps()
						.get(position);
				AppSettings.getInstance(getActivity()).setHalfwayBeep(sound.getId());
				analyticsTracker.trackBeepSet("halfway", sound.getId());
				reinitSettings();
				break;
			case REQUEST_CODE_MUSIC_SHUFFLE:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
				ShuffleMode shuffleMode = (ShuffleMode) ShuffleMode.getAllModes().get(position);
				AppSettings.getInstance(getActivity()).setShuffleMode(shuffleMode);
				reinitSettings();
				break;
			case REQUEST_CODE_MUSIC_MIXING:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
				MusicInterruptionsMode musicInterruptionsMode = (MusicInterruptionsMode) MusicInterruptionsMode
						.getAllModes().get(position);
				AppSettings.getInstance(getActivity()).setMusicInterruptionsMode(musicInterruptionsMode);
				reinitSettings();
				break;
			case REQUEST_CODE_DISPLAY_THEME:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				// The theme position is read from AppSettings.getSelectedTheme and mapped through
				// {1, 0}: position 0 gives 1 and position 1 gives 0. The host is cast to
				// SettingsActivity, so this fragment must live in that activity for checkTheme to
				// run.
				position = AppSettings.getInstance(getActivity()).getSelectedTheme();
				AppSettings.getInstance(TspApplication.getContext()).setAppTheme(
						new int[] { 1, 0 }[position]);
				((SettingsActivity) getActivity()).checkTheme();
				reinitSettings();
				break;
			case REQUEST_CODE_TIMER_DISPLAY:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
				// The mode is looked up in getAllModes, the list whose order set the preselected
				// position when the picker was launched.
				TimerDisplayMode mode2 = (TimerDisplayMode) TimerDisplayMode.getAllModes().get(position);
				AppSettings.getInstance(getActivity()).setTimerDisplayMode(mode2);
				reinitSettings();
				break;
			case REQUEST_CODE_SHARE_AFTER_WORKOUT:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				enabled = data.getBooleanExtra("EXTRA_RESULT_ENABLED", false);
				AppSettings.getInstance(getActivity()).setShareAfterWorkoutEnabled(enabled);
				reinitSettings();
				break;
			case REQUEST_CODE_ENABLE_GOOGLE_FIT:
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				// No value is taken from the result; the rebuild makes the subtitle re-read
				// isGoogleFitEnabled.
				reinitSettings();
				break;
		}
	}

	/**
	 * Restores the preset, preferring saved state over the launching intent so a recreated screen
	 * keeps the object it had before. It then obtains the shared helpers and wires up the save
	 * dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		// restore previously saved state if necessary,
		if (savedInstanceState != null && savedInstanceState.containsKey(IntentExtra.PRESET)) {
			preset = savedInstanceState.getParcelable(IntentExtra.PRESET);
		} else if (intent != null && intent.hasExtra(IntentExtra.PRESET)) {
			preset = intent.getParcelableExtra(IntentExtra.PRESET);
		}
		appSettings = AppSettings.getInstance(getActivity());
		analyticsTracker = AnalyticsTracker.getInstance(getActivity());
		subtitleHelper = new SettingsSubtitleHelper(getActivity());
		proStatusUiHelper = new ProStatusUiHelper(getActivity());
		// After recreation the save dialog may already exist under its tag. Reusing it and setting
		// the listener again ensures that the title it returns still reaches savePresetToDatabase.
		savePresetDialogFragment = (SavePresetDialogFragment) getFragmentManager().findFragmentByTag(
				SavePresetDialogFragment.DEFAULT_FRAGMENT_TAG);
		if (savePresetDialogFragment == null) {
			savePresetDialogFragment = new SavePresetDialogFragment();
		}
		savePresetDialogFragment.setListener(new SavePresetDialogFragment.SavePresetDialogListener() {
			@Override
			public void onTitlePicked(String title) {
				savePresetToDatabase(title);
			}
		});
	}

	/**
	 * Loader 0 reads the current user preset with all columns; the rows arrive in onLoadFinished.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), PresetsContentProvider.CONTENT_URI_CURRENT_USER_PRESET,
				Preset.ALL_COLUMNS, null, null, null);
	}

	/**
	 * Inflates the screen, adds the get-pro button for free users, starts ads, builds the list if
	 * a preset is already known, and starts the preset loader. With no preset yet the adapter
	 * wraps an empty list until the loader fills it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		actionBar = (TSPActionBar) rootView.findViewById(R.id.action_bar);
		actionBar.setTitle(R.string.activity_name_settings);
		actionBar.enableBackButton();
		if (!appSettings.isProUser()) {
			actionBar.setImageButton(R.drawable.icon_get_pro, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records the button press before opening the upgrade screen.
					analyticsTracker.trackEvent("Settings screen, go pro button pressed");
					showUpgradeScreen();
				}
			}, -8);
		}
		adsHelper = new AdsHelper(getActivity(), ((AdView) rootView.findViewById(R.id.ad_view)));
		adsHelper.initAds();
		if (preset != null) {
			initSettings();
		}
		final ListView listView = (ListView) rootView.findViewById(R.id.settings_listview);
		// The adapter is assigned inline here, and reinitSettings depends on it, so no rebuild may
		// run before this line.
		listView.setAdapter(adapter = new SettingsAdapter(getActivity(), settingsEntries));
		listView.setOnScrollListener(new AnalyticsSectionHeadersTracker());
		// initLoader reuses an existing loader; onResume then calls restartLoader to force a fresh
		// query.
		getLoaderManager().initLoader(0, null, this);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Releases the billing helper only if a restore-purchases tap created it.
		super.onDestroy();
		if (inAppBillingHelper != null) {
			inAppBillingHelper.dispose();
		}
	}

	/**
	 * Routes button presses of the two upgrade dialogs by the tag given in showUpgradeDialog.
	 * Positive opens the upgrade screen and logs a learn-more event, neutral only logs a cancel,
	 * and any other button or tag does nothing.
	 */
	@Override
	public void onDialogFragmentClick(AlertDialogFragment dialogFragment, DialogInterface dialog,
			int button) {
		switch (dialogFragment.getTag()) {
		case TAG_DIALOG_UPGRADE_HRM:
			if (button == DialogInterface.BUTTON_POSITIVE) {
				showUpgradeScreen();
				AnalyticsTracker.getInstance(getActivity())
						.trackEvent("Upgrade HRM dialog learn more");
			} else if (button == DialogInterface.BUTTON_NEUTRAL) {
				AnalyticsTracker.getInstance(getActivity()).trackEvent(
						"Upgrade HRM dialog cancelled");
			}
			break;
		case TAG_DIALOG_UPGRADE_SAVE_PRESETS:
			if (button == DialogInterface.BUTTON_POSITIVE) {
				showUpgradeScreen();
				AnalyticsTracker.getInstance(getActivity()).trackEvent(
						"Upgrade presets dialog learn more");
			} else if (button == DialogInterface.BUTTON_NEUTRAL) {
				AnalyticsTracker.getInstance(getActivity()).trackEvent(
						"Upgrade presets dialog cancelled");
			}
			break;
		}
	}

	/**
	 * An empty cursor leaves the current preset and list unchanged. Otherwise the first row
	 * replaces the preset, discarding any object restored from state or the intent, and the list
	 * is rebuilt.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor.getCount() == 0) {
			return;
		}
		cursor.moveToFirst();
		preset = new Preset(cursor);
		reinitSettings();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Restarting rather than initialising forces a new query on every resume, so values changed
	 * while another activity was in front are read back and shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the preset so onCreate can restore it before the loader returns.
		outState.putParcelable(IntentExtra.PRESET, preset);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds the list so the remove-ads row matches the new status, and hides the get-pro button
	 * once the user is pro. A free user keeps the button.
	 */
	@Override
	protected void refreshGuiAccordingToProStatus() {
		super.refreshGuiAccordingToProStatus();
		reinitSettings();
		if (appSettings.isProUser()) {
			actionBar.hideImageButton();
		}
	}

	/**
	 * Clears and refills the shared list in place, then notifies the adapter. This needs the
	 * adapter from onCreateView and a non-null preset, because the measures section reads the
	 * preset.
	 */
	public void reinitSettings() {
		settingsEntries.clear();
		initSettings();
		adapter.notifyDataSetChanged();
	}

}
