/*
 * Shows advanced settings for one workout interval: a beep picker row and, for REST intervals
 * only, a toggle to skip the last rest in a cycle. The interval and its display name come from the
 * hosting activity's intent; the current beep and flag are loaded from the current user preset by
 * a CursorLoader whose beep column depends on the interval type. Each finished load rebuilds the
 * list. Picker activities return through onActivityResult, which updates the model, writes the
 * column back to the preset and tracks an analytics event. The interval must be read before the
 * loader starts, since building the query needs its type.
 */
package com.briterix.tsp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.BeepPickerActivity;
import com.briterix.tsp.activity.BooleanPickerActivity;
import com.briterix.tsp.activity.SettingsListValuePickerActivity;
import com.briterix.tsp.adapter.SettingsAdapter;
import com.briterix.tsp.db.DatabaseUtils;
import com.briterix.tsp.model.Interval;
import com.briterix.tsp.model.SettingsEntry;
import com.briterix.tsp.model.SettingsSubheaderEntry;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.sound.Sound;
import com.briterix.tsp.sound.SoundManager;
import com.briterix.tsp.util.AnalyticsTracker;
import com.briterix.tsp.util.TspUtils;
import com.briterix.tsp.util.Utils;
import com.briterix.tsp.widget.TSPActionBar;
import com.briterix.util.FontStorage;

import java.util.ArrayList;

public class IntervalSettingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AnalyticsTracker.AnalyticsAppView {

    /**
     * Keys under which the hosting activity's intent carries the interval and its display name.
     */
    public static final String EXTRA_INTERVAL = "EXTRA_INTERVAL";
    public static final String EXTRA_UINAME = "EXTRA_UINAME";

    /**
     * Distinct codes let onActivityResult tell the beep picker result from the skip-last-rest
     * picker result.
     */
    private static final int REQUEST_CODE_PICK_BEEP = 21;
    private static final int REQUEST_CODE_SKIP_LAST_REST_IN_CYCLE = 22;

    private TextView headerTextView;
    private Interval interval;
    private String intervalName;
    private ListView listView;
    /**
     * Reused list: initSettingsListView clears and refills it on each rebuild.
     */
    private ArrayList<SettingsEntry> settingsEntries = new ArrayList<>();

    /**
     * Mirrors the preset's skip_last_rest_in_cycle column; loaded in onLoadFinished and replaced
     * by the picker result.
     */
    private boolean skipLastRestInCycle;

    /**
     * Maps the interval type to its preset column; used for loading, saving and the loader
     * projection, so all three use the same column. RECOVERY maps to initial_recovery_beep; any
     * type not listed throws.
     */
    private String getBeepColumn() {
        switch (interval.getType()) {
            case INITIAL_COUNTDOWN:
                return "initial_countdown_beep";
            case WARMUP:
                return "warmup_beep";
            case EXERCISE:
                return "exercise_beep";
            case REST:
                return "rest_beep";
            case RECOVERY:
                return "initial_recovery_beep";
            case COOLDOWN:
                return "cooldown_beep";
        }
        throw new IllegalStateException("No view tracking label for this interval type");
    }

    /**
     * Gives the label sent with the beep-set analytics event; any type not listed throws.
     */
    private String getBeepPopupClosedTrackingEventLabel() {
        switch (interval.getType()) {
            case INITIAL_COUNTDOWN:
                return "initial countdown interval";
            case WARMUP:
                return "warmup interval";
            case EXERCISE:
                return "exercise interval";
            case REST:
                return "rest interval";
            case RECOVERY:
                return "recovery interval";
            case COOLDOWN:
                return "cooldown interval";
        }
        throw new IllegalStateException("No view tracking label for this interval type");
    }

    /**
     * Only the INITIAL_COUNTDOWN icon is resolved from a theme attribute, so it varies with the
     * theme; the others are fixed drawables.
     */
    private int getIntervalBeepIcon() {
        switch (interval.getType()) {
            case INITIAL_COUNTDOWN:
                return Utils.getResFromAttr(getActivity(), R.attr.intervalSettingsInitialCountdownIcon);
            case WARMUP:
                return R.drawable.icon_warmup_interval_beep;
            case REST:
                return R.drawable.icon_rest_interval_beep;
            case EXERCISE:
                return R.drawable.icon_exercise_interval_beep;
            case RECOVERY:
                return R.drawable.icon_recovery_interval_beep;
            case COOLDOWN:
                return R.drawable.icon_cooldown_interval_beep;
        }
        throw new IllegalStateException("No beep icon for this interval type");
    }

    /**
     * Appends rows without clearing, so it depends on initSettingsListView clearing
     * settingsEntries first.
     */
    private void initBeepSettings() {
        SettingsSubheaderEntry entry = new SettingsSubheaderEntry(getString(R.string.ac_interval_settings_subheader));
        settingsEntries.add(entry);
        SoundManager soundManager = SoundManager.getInstance(getActivity());
        // The index of the current beep serves both as the picker's checked item and to choose the
        // row subtitle from the localized names.
        final int beepSelectedPosition = soundManager.getIndexOfSound(interval.getBeep());
        final String beepPickerTitle = String.format(getString(R.string.ac_interval_settings_picker_title_pattern), intervalName);
        final SoundManager soundManager1 = soundManager;
        SettingsEntry beep = new SettingsEntry.Builder(getActivity())
                .setOnClickListener(new SettingsEntry.OnClickListener() {
                    @Override
                    public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
                        // The checked position and names are captured when the list is built,
                        // which happens after each load, so they reflect the beep read from the
                        // preset.
                        new SettingsListValuePickerActivity
                                .LaunchBuilder(getActivity(), BeepPickerActivity.class, REQUEST_CODE_PICK_BEEP)
                                .setTitle(beepPickerTitle)
                                .setCheckedItems(new int[]{beepSelectedPosition})
                                .setItemsNames(soundManager1.getLocalizedSoundNames())
                                .setViewedTrackingLabel(getViewTrackingLabelForBeepPicker())
                                .setSelectionDotColorRef(TspUtils.getThemeDependentIntervalColorRef(getActivity(), interval))
                                .launch();
                    }
                })
                .setIcon(getIntervalBeepIcon())
                .setTitle(R.string.ac_interval_settings_beep_row_title)
                .setSubtitle(soundManager.getLocalizedSoundNames()[beepSelectedPosition]).build();
        settingsEntries.add(beep);
        // The skip-last-rest row exists only for REST intervals.
        if (interval.getType() == Interval.Type.REST) {
            SettingsSubheaderEntry intervalsSubheader = new SettingsSubheaderEntry(getString(R.string.ac_interval_settings_intervals_subheader));
            settingsEntries.add(intervalsSubheader);
            SettingsEntry skipLastIntervalInCycle = new SettingsEntry.Builder(getActivity())
                    .setOnClickListener(new SettingsEntry.OnClickListener() {
                        @Override
                        public void onSettingClicked(SettingsEntry settingsEntry, Object data) {
                            new BooleanPickerActivity
                                    .LaunchBuilder(getActivity(), REQUEST_CODE_SKIP_LAST_REST_IN_CYCLE)
                                    .setTitle(getString(R.string.ac_interval_settings_intervals_skip_last_title))
                                    .setEnabled(skipLastRestInCycle)
                                    .setItemsNames(BooleanPickerActivity.ITEM_NAMES_YES_NO)
                                    .setViewedTrackingLabel(getViewTrackingLabelForSkipLastRestInCycle())
                                    .launch();
                        }
                    })
                    .setIcon(R.drawable.icon_skip_rest_interval)
                    .setTitle(R.string.ac_interval_settings_intervals_skip_last_title)
                    .setSubtitle(skipLastRestInCycle ? R.string.ac_interval_settings_intervals_skip_last_subtitle_skip : R.string.ac_interval_settings_intervals_skip_last_subtitle_do_not_skip)
                    .build();

            settingsEntries.add(skipLastIntervalInCycle);
        }

    }

    /**
     * Clears first so a rebuild replaces rows instead of appending duplicates; each call sets a
     * new adapter.
     */
    private void initSettingsListView() {
        settingsEntries.clear();
        initBeepSettings();
        listView.setAdapter(new SettingsAdapter(getActivity(), settingsEntries));
    }

    @Override
    public String getViewTrackingLabel() {
        // Every tracking label embeds the analytics name of the current interval.
        return String.format("%s advanced interval picker", AnalyticsTracker.getInstance(getActivity()).getAnalyticsIntervalName(interval));
    }

    public String getViewTrackingLabelForBeepPicker() {
        return String.format("%s advanced interval beep picker", AnalyticsTracker.getInstance(getActivity()).getAnalyticsIntervalName(interval));
    }

    public String getViewTrackingLabelForSkipLastRestInCycle() {
        return String.format("%s advanced skip last interval picker", AnalyticsTracker.getInstance(getActivity()).getAnalyticsIntervalName(interval));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int position;
        switch (requestCode) {
            case REQUEST_CODE_PICK_BEEP:
                // Only an OK result with data is applied; a cancelled picker leaves the beep
                // unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only the first checked position is used, as an index into getAllBeeps.
                    position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
                    Sound sound = SoundManager.getInstance(getActivity()).getAllBeeps().get(position);
                    reportBeepPicked(interval, sound);
                }
                break;
            case REQUEST_CODE_SKIP_LAST_REST_IN_CYCLE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Defaults to false when the extra is absent.
                    skipLastRestInCycle = data.getBooleanExtra("EXTRA_RESULT_ENABLED", false);
                    reportSkipLastRestIntervalPicked();
                }
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the current user preset for just the beep column of this interval type and the
        // skip flag; selection and sort are null, so the URI alone decides the rows.
        return new CursorLoader(
                getActivity(),
                PresetsContentProvider.CONTENT_URI_CURRENT_USER_PRESET,
                new String[]{
                        getBeepColumn(),
                        "skip_last_rest_in_cycle"
                },
                null,
                null,
                null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interval_settings, container, false);
        // Read before initLoader below, because onCreateLoader calls getBeepColumn, which
        // dereferences interval.
        interval = getActivity().getIntent().getParcelableExtra(EXTRA_INTERVAL);
        headerTextView = (TextView) rootView.findViewById(R.id.ac_interval_settings_header_text_view);
        headerTextView.setTypeface(FontStorage.getInstance(getActivity()).getRobotoRegular());
        listView = (ListView) rootView.findViewById(R.id.ac_interval_advanced_listview);
        TSPActionBar actionBar = (TSPActionBar) rootView.findViewById(R.id.action_bar);
        intervalName = getActivity().getIntent().getStringExtra(EXTRA_UINAME);
        actionBar.setTitle(String.format(getString(R.string.ac_interval_settings_action_bar_title_pattern), intervalName));
        actionBar.enableBackButton();
        // Loader id 0 with no arguments; results arrive in onLoadFinished, which builds the list.
        getLoaderManager().initLoader(0, null, this);
        AnalyticsTracker.getInstance(getActivity()).trackAppView(this);
        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A preset row must exist: on an empty cursor moveToFirst returns false and the reads that
        // follow throw.
        data.moveToFirst();
        String beepId = data.getString(data.getColumnIndex(getBeepColumn()));
        interval.setBeep(beepId);
        // Any stored integer above zero counts as true, e.g. 1 gives true and 0 gives false.
        skipLastRestInCycle = data.getInt(data.getColumnIndex("skip_last_rest_in_cycle")) > 0;
        initSettingsListView();
    }

    /**
     * Nothing from the cursor is kept after onLoadFinished, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Sets the beep on the interval passed in, then saves through the interval field; the caller
     * passes that same field.
     */
    public void reportBeepPicked(Interval interval, Sound sound) {
        interval.setBeep(sound.getId());
        saveIntervalBeepToDatabase();
        AnalyticsTracker.getInstance(getActivity()).trackBeepSet(getBeepPopupClosedTrackingEventLabel(), sound.getId());
    }

    /**
     * Saves first, then tracks "Skip last rest interval on" or "off".
     */
    public void reportSkipLastRestIntervalPicked() {
        saveSkipLastRestIntervalToDatabase();
        String eventLabel = String.format("Skip last rest interval %s", skipLastRestInCycle ? "on" : "off");
        AnalyticsTracker.getInstance(getActivity()).trackEvent(eventLabel);
    }

    /**
     * Writes the beep id into this interval type's column of the interval's preset.
     */
    public void saveIntervalBeepToDatabase() {
        DatabaseUtils.savePresetColumnToDatabase(getActivity(), interval.getPresetId(), getBeepColumn(), interval.getBeep());
    }

    /**
     * Writes the flag as a boolean into the skip_last_rest_in_cycle column of the interval's
     * preset.
     */
    public void saveSkipLastRestIntervalToDatabase() {
        DatabaseUtils.saveBooleanColumnToDatabase(getActivity(), interval.getPresetId(), "skip_last_rest_in_cycle", skipLastRestInCycle);
    }
}
