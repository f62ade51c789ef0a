/*
 * Builds the settings screen as one list of rows grouped under section headers; each row shows a
 * stored preference or a value of the current workout preset and carries its own click listener.
 * The preset is restored from saved state or arguments in onCreate, then read again through a
 * cursor loader each time the fragment resumes. Each finished load, accepted picker result or ad
 * refresh clears and rebuilds the whole list through refreshItems. Picker screens report back
 * through onActivityResult with an int request code: the chosen position is mapped to a beep, mode
 * or rule, committed to the preferences, and the list is rebuilt. refreshItems uses the adapter,
 * which onCreateView creates, so results and loads are only handled correctly once the view
 * exists.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.MeasureActivity;
import com.briterix.tsp.activity.ProUpgradeActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.provider.SongsContentProvider;
import com.briterix.tsp.widget.TSPActionBar;

import adapters.DeviceListAdapter;
import app.ads.AdBanner;
import voice.AlertRuleRegistry;
import app.beep.BeepRegistry;
import app.beep.BeepSound;
import app.core.AppTracker;
import app.core.Settings2;
import app.core.Utils;
import dialogs.AlertDialogFragment;
import dialogs.PresetSaveDialogFragment;
import voice.AlertRule;
import com.briterix.tsp.model.settings.MusicInterruptionsMode;
import com.briterix.tsp.model.settings.ShuffleMode;
import com.briterix.tsp.model.settings.TimerDisplayMode;
import com.briterix.tsp.model.settings.VoiceAssistMode;
import app.ui.ShowViewRunnable;
import workout.Interval;
import workout.ListItem;
import workout.ToggleItem;
import workout.Workout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SettingsFragment extends BaseProStatusFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AlertDialogFragment.ButtonListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * The workout whose values fill the first section. It is null until onCreate restores it or
     * the loader delivers one, and buildSettingsItems adds no rows at all while it is null.
     * onSaveInstanceState stores it under "preset".
     */
    public Workout preset;

    /**
     * Backing list for the adapter. refreshItems clears and refills this same list in place, so
     * the adapter created in onCreateView keeps seeing current rows without being replaced.
     */
    public final ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Created in onCreateView over items; refreshItems calls notifyDataSetChanged on it, so it
     * must be set before any rebuild.
     */
    public DeviceListAdapter adapter;
    /**
     * Bound to the main looper so delayed view work posted from onCreateView runs on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cached from Settings2.getInstance() in onCreate. Some code below reads this field and some
     * calls getInstance() again.
     */
    public Settings2 prefs;
    /**
     * Looked up by tag in the child fragment manager first, so a dialog that the system recreated
     * gets its listener attached again instead of a second instance being made.
     */
    public PresetSaveDialogFragment pickerDialog;
    public SubtitleFormatter formatter;
    public AppTracker analytics;
    public TSPActionBar actionBar;

    /**
     * Both launchers are registered in onCreate, because the AndroidX result API requires
     * registration before the fragment reaches the started state.
     */
    public ActivityResultLauncher<Intent> presetLoadLauncher;
    public ActivityResultLauncher<Intent> upgradeLauncher;

    /**
     * Dispatches picker results by request code. Each case acts only on RESULT_OK with non-null
     * data, so a cancelled picker leaves preferences untouched, and an unknown code falls through
     * to default and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the base fragment and any child fragments see the result before it is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Single-choice pickers return a one-element array, and only element 0 is
                    // read. The position is an index into BeepRegistry.getSortedBeeps(), so the
                    // picker must list beeps in that same order, as getBeepNames() does.
                    int position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
                    BeepSound beep = BeepRegistry.getInstance().getSortedBeeps().get(position);
                    // The beep is stored by its key, not by position, so a later change in the
                    // sort order does not change the saved choice. commit updates the in-memory
                    // preferences before returning, so the refreshItems call below already reads
                    // the new key.
                    Settings2.getInstance().editor.putString("interval_beep", beep.key).commit();
                    // The first argument names which of the four beep slots changed, matching the
                    // key written on the line above.
                    analytics.logBeepSelected("interval", beep.key);
                    refreshItems();
                }
                break;
            case 12:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing extra counts as false, so a result without the flag switches
                    // interval vibration off.
                    boolean enabled = data.getBooleanExtra("EXTRA_RESULT_ENABLED", false);
                    Settings2.getInstance().editor.putBoolean("interval_vibration", enabled).commit();
                    refreshItems();
                }
                break;
            case 13:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Same flow as request 11, but the chosen beep goes to the continuous_beep
                    // key.
                    int position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
                    BeepSound beep = BeepRegistry.getInstance().getSortedBeeps().get(position);
                    Settings2.getInstance().editor.putString("continuous_beep", beep.key).commit();
                    analytics.logBeepSelected("continuous", beep.key);
                    refreshItems();
                }
                break;
            case 14:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Same flow as request 11, writing three_second_beep.
                    int position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
                    BeepSound beep = BeepRegistry.getInstance().getSortedBeeps().get(position);
                    Settings2.getInstance().editor.putString("three_second_beep", beep.key).commit();
                    analytics.logBeepSelected("three second", beep.key);
                    refreshItems();
                }
                break;
            case 15:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Same flow as request 11, writing halfway_beep.
                    int position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
                    BeepSound beep = BeepRegistry.getInstance().getSortedBeeps().get(position);
                    Settings2.getInstance().editor.putString("halfway_beep", beep.key).commit();
                    analytics.logBeepSelected("halfway", beep.key);
                    refreshItems();
                }
                break;
            case 32:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
                    // The position indexes ShuffleMode.getAllModes(), the same list
                    // buildSettingsItems uses to build the picker labels, so label i and mode i
                    // stay paired as long as getAllModes keeps a fixed order.
                    ShuffleMode shuffleMode = ShuffleMode.getAllModes().get(position);
                    // A fresh editor from prefs.edit() is used here rather than the shared
                    // Settings2 editor field.
                    SharedPreferences.Editor editor = Settings2.getInstance().prefs.edit();
                    // The mode is stored as its constant name; a mode not listed in the switch
                    // stores an empty string.
                    String shuffleValue = "";
                    switch (shuffleMode) {
                        case OFF:
                            shuffleValue = "OFF";
                            break;
                        case SONGS:
                            shuffleValue = "SONGS";
                            break;
                        case ALBUMS:
                            shuffleValue = "ALBUMS";
                            break;
                        default:
                            break;
                    }
                    editor.putString("shuffle", shuffleValue).commit();
                    refreshItems();
                }
                break;
            case 33:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
                    // The position indexes MusicInterruptionsMode.getAllModes(), matching the
                    // label order built for the interruptions picker.
                    MusicInterruptionsMode interruptionsMode = MusicInterruptionsMode.getAllModes().get(position);
                    SharedPreferences.Editor editor = Settings2.getInstance().prefs.edit();
                    // Stored as "IGNORE" or "PAUSE"; any other mode leaves an empty string.
                    String interruptionsValue = "";
                    switch (interruptionsMode) {
                        case IGNORE:
                            interruptionsValue = "IGNORE";
                            break;
                        case PAUSE:
                            interruptionsValue = "PAUSE";
                            break;
                        default:
                            break;
                    }
                    editor.putString("music_interruptions", interruptionsValue).commit();
                    refreshItems();
                }
                break;
            case 51:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
                    // The position indexes VoiceAssistMode.getAll(), and the mode is stored through
                    // Settings2 rather than written as a raw key.
                    VoiceAssistMode voiceMode = VoiceAssistMode.getAll().get(position);
                    Settings2.getInstance().setVoiceAssistMode(voiceMode);
                    refreshItems();
                }
                break;
            case 52:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A multi-choice picker returns every checked position. An empty array stores
                    // an empty set below, which switches off all voice options.
                    int[] positions = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS");
                    // Each position indexes AlertRuleRegistry.getAll(), so the picker must list
                    // rules in that order.
                    List<AlertRule> allRules = AlertRuleRegistry.getAll();
                    List<AlertRule> selectedRules = new ArrayList<>();
                    for (int position : positions) {
                        selectedRules.add(allRules.get(position));
                    }
                    Settings2 settings = Settings2.getInstance();
                    // A set collapses duplicates, so picking both the type 2 and type 3 rules
                    // still stores "NAMES" only once.
                    HashSet<String> options = new HashSet<>();
                    for (AlertRule rule : selectedRules) {
                        String option;
                        // The rule types are the ones VoiceAssistant.hasAlert reads. Types 2 and 3
                        // both store "NAMES", so selecting either rule turns on the same option.
                        // Any type above 10 throws, so a new rule type needs a case here before
                        // it can be picked.
                        switch (rule.type) {
                            case 1:
                                option = "WORKOUT";
                                break;
                            case 2:
                            case 3:
                                option = "NAMES";
                                break;
                            case 4:
                                option = "DURATIONS";
                                break;
                            case 5:
                                option = "COMING_UP";
                                break;
                            case 6:
                                option = "ENCOURAGEMENT";
                                break;
                            case 7:
                                option = "HALFWAY";
                                break;
                            case 8:
                                option = "SETS";
                                break;
                            case 9:
                                option = "CYCLES";
                                break;
                            case 10:
                                option = "HEART_RATE_MONITOR";
                                break;
                            default:
                                throw new RuntimeException("No shared pref for this type");
                        }
                        options.add(option);
                    }
                    // putStringSet replaces the whole stored set, so options that were unchecked
                    // are dropped rather than kept from before.
                    settings.editor.putStringSet("voice_assist_options", options).commit();
                    refreshItems();
                }
                break;
            case 61:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The choice is read from the "selected_theme" preference, not from the result
                    // intent; only 0 and 1 are valid indices into themeValues.
                    int selectedTheme = Settings2.getInstance().prefs.getInt("selected_theme", 0);
                    // The stored selection maps to the opposite app_theme value
                    int[] themeValues = {1, 0};
                    // Worked case: selected_theme 0 stores app_theme 1, and selected_theme 1
                    // stores app_theme 0.
                    Settings2.getInstance().editor.putInt("app_theme", themeValues[selectedTheme]).commit();
                    ((SettingsActivity) getActivity()).recreateIfThemeChanged();
                    refreshItems();
                }
                break;
            case 62:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int position = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS")[0];
                    // The position indexes TimerDisplayMode.getAllModes(), the same list
                    // buildSettingsItems uses for the timer labels.
                    TimerDisplayMode timerMode = TimerDisplayMode.getAllModes().get(position);
                    SharedPreferences.Editor editor = Settings2.getInstance().prefs.edit();
                    // Stored as "COUNT_DOWN" or "COUNT_UP"; any other mode stores an empty string.
                    String timerValue = "";
                    switch (timerMode) {
                        case COUNT_DOWN:
                            timerValue = "COUNT_DOWN";
                            break;
                        case COUNT_UP:
                            timerValue = "COUNT_UP";
                            break;
                        default:
                            break;
                    }
                    editor.putString("timer_display_mode", timerValue).commit();
                    refreshItems();
                }
                break;
            case 71:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing extra counts as false and turns sharing after a workout off.
                    boolean enabled = data.getBooleanExtra("EXTRA_RESULT_ENABLED", false);
                    Settings2.getInstance().prefs.edit().putBoolean("share_after_workout", enabled).commit();
                    refreshItems();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restores the preset, registers result launchers, caches shared helpers and reattaches the
     * save dialog listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state takes precedence over arguments, so after recreation the preset that was
        // current when state was saved is used, not the one originally passed in.
        super.onCreate(savedInstanceState);
        // Restore last chosen preset
        if (savedInstanceState != null && savedInstanceState.containsKey("preset")) {
            this.preset = savedInstanceState.getParcelable("preset");
        } else if (getArguments() != null && getArguments().containsKey("preset")) {
            this.preset = getArguments().getParcelable("preset");
        }

        // Both launchers hand their results to listener objects built from this fragment and the
        // value 2; the same classes built with 0 or 1 are row listeners in buildSettingsItems.
        presetLoadLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PresetLoadClickListener(this, 2));
        upgradeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PresetSaveClickListener(this, 2));

        prefs = Settings2.getInstance();
        analytics = AppTracker.getInstance();
        // The formatter needs the activity as a context and turns preset durations and counts into
        // row subtitles.
        formatter = new SubtitleFormatter(getActivity());

        // Restore dialog from FragmentManager or create a new one.
        pickerDialog = (PresetSaveDialogFragment) getChildFragmentManager().findFragmentByTag("x7.f");

        // A newly created dialog is only prepared here and not shown.
        if (pickerDialog == null) {
            pickerDialog = new PresetSaveDialogFragment();
        }
        // The listener is set on both paths, so a dialog restored by the fragment manager is not
        // left without one.
        pickerDialog.setListener(new PresetEditorHolder(this, 2));
    }


    // -------------------------------------------------------------------------------------------------------
    // Lifecycle methods
    // -------------------------------------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="Lifecycle methods">


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the screen, configures the action bar and ad banner, builds the list, and
        // starts the preset loader after the adapter exists.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        actionBar = (TSPActionBar) view.findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.activity_name_settings);
        actionBar.showBackButton();

        // Only users who are not pro see the upgrade button; refreshAds hides it again once the
        // user becomes pro.
        if (!prefs.isProUser()) {
            ImageView upgradeButton = actionBar.imageButton;
            upgradeButton.setVisibility(View.VISIBLE);
            upgradeButton.setImageResource(R.drawable.icon_get_pro);
            upgradeButton.setOnClickListener(new ActionClickListener2(this, 1));
            ((LinearLayout.LayoutParams) upgradeButton.getLayoutParams()).setMargins(0, 0, -8, 0);
        }

        // proBanner is inherited; refreshAds loads it again later.
        proBanner = new AdBanner(getActivity(), (AdView)view.findViewById(R.id.ad_view));
        proBanner.load();

        // Rows are built before the adapter is attached. If the preset is still null here, the
        // list starts empty and fills when onLoadFinished calls refreshItems.
        buildSettingsItems();

        ListView lv = (ListView) view.findViewById(R.id.settings_listview);
        // The adapter wraps the same items list that refreshItems clears and refills.
        adapter = new DeviceListAdapter(getActivity(), items);
        lv.setAdapter(adapter);

        // A new tracker is created with each view, so its record of sections already reached
        // starts empty each time.
        lv.setOnScrollListener(new ScrollTracker());

        View clicksStubView = view.findViewById(R.id.clicks_stub_view);
        // Posts ShowViewRunnable with the value 1 and the stub view to run on the main thread 300
        // ms later.
        handler.postDelayed(new ShowViewRunnable(1, clicksStubView), 300L);

        // Loader id 0 with this fragment as callbacks; onResume restarts the same id.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        return view;
    }

    @Override
    public String label() {
        return "Settings screen";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarting on every resume queries the preset again, so changes made while this screen
        // was hidden show on return.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the preset, even when it is null, under the key that onCreate checks first.
        outState.putParcelable("preset", preset);
    }

    // -------------------------------------------------------------------------------------------------------
    // LoaderManager.LoaderCallbacks<Cursor> implementation
    // -------------------------------------------------------------------------------------------------------
    // <editor-fold defaultstate="collapsed" desc="LoaderManager.LoaderCallbacks<Cursor> implementation">

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor keeps the current preset and list unchanged; otherwise only the first
        // row becomes the preset.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            preset = new Workout(cursor);
            refreshItems();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the single preset URI with Workout.COLUMNS and no selection or sort order, which
        // gives the column layout that the Workout cursor constructor reads in onLoadFinished.
        return new CursorLoader(getActivity(), PresetsContentProvider.PRESET_ITEM_URI, Workout.COLUMNS, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Reloads the banner, rebuilds rows so the remove-ads row drops out for a pro user, and hides
     * the upgrade button once the user is pro.
     */
    @Override
    public void refreshAds() {
        AdBanner banner = this.proBanner;
        // The banner is only created in onCreateView, so it can still be null if this runs before
        // the view exists.
        if (banner != null) {
            banner.load();
        }

        refreshItems();

        if (prefs.isProUser()) {
            actionBar.imageButton.setVisibility(View.GONE);
        }
    }



    // <editor-fold defaultstate="collapsed" desc="Datastore, data retrieval methods">


    public void buildSettingsItems() {
        // The value 1 goes to the listener objects of the measures and presets rows; the same
        // listener classes built with 0 handle rows in the last section.
        int type = 1;
        ListItem item;
        // Without a preset the measures cannot be shown, so the list stays empty until
        // onLoadFinished supplies one.
        if (preset == null) return;

        // Each section opens with a ToggleItem built from its heading string.
        items.add(new ToggleItem(getString(R.string.settings_subheader_measures)));
        item = new ListItem();
        item.listener = new SettingsItemClickHandler(this, type);
        // The icon for this row is resolved from a theme attribute, so it follows the current
        // theme; the other rows use fixed drawables.
        item.iconRes = Utils.resolveThemeAttribute(getActivity(), R.attr.settingsListInitialCountdownIcon);
        item.title = getActivity().getString(R.string.settings_measures_initial_countdown);
        // durationText turns the preset's countdown value into the subtitle; the other interval
        // rows do the same with their own fields.
        item.subtitle = formatter.durationText(preset.countdown);
        items.add(item);
        item = new ListItem();
        item.listener = new SettingsRowCallback(this, type);
        item.iconRes = R.drawable.icon_measures_warmup_time;
        item.title = getActivity().getString(R.string.settings_measures_warmup_interval);
        item.subtitle = formatter.durationText(preset.warmup);
        items.add(item);
        item = new ListItem();
        item.listener = new ExerciseTabataCallback(this, type);
        item.iconRes = R.drawable.icon_measures_exercise_interval;
        item.title = getActivity().getString(R.string.settings_measures_exercise_interval);
        item.subtitle = formatter.durationText(preset.exercise);
        items.add(item);
        item = new ListItem();
        item.listener = new DeveloperPageCallback(this, type);
        item.iconRes = R.drawable.icon_measures_rest_interval;
        item.title = getActivity().getString(R.string.settings_measures_rest_interval);
        item.subtitle = formatter.durationText(preset.rest);
        items.add(item);
        item = new ListItem();
        item.listener = new TermsOrSetsListener(this, type);
        item.iconRes = R.drawable.icon_number_of_sets;
        item.title = getActivity().getString(R.string.settings_measures_number_of_sets);
        // countText picks the plural form of the given resource for the count, so one set and
        // several sets read differently.
        item.subtitle = formatter.countText(R.plurals.capital_sets_ph, preset.sets);
        items.add(item);
        item = new ListItem();
        item.listener = new PreferenceChangeListener(this, type);
        item.iconRes = R.drawable.icon_measures_recovery_interval;
        item.title = getActivity().getString(R.string.settings_measures_recovery_interval);
        item.subtitle = formatter.durationText(preset.recovery);
        items.add(item);
        item = new ListItem();
        item.listener = new CyclesPickerListener(this);
        item.iconRes = R.drawable.icon_number_of_sets;
        item.title = getActivity().getString(R.string.settings_measures_number_of_cycles);
        item.subtitle = formatter.countText(R.plurals.cycles_ph, preset.cycles);
        items.add(item);
        item = new ListItem();
        item.listener = new HrmOrCooldownListener(this, type);
        item.iconRes = R.drawable.icon_measures_cooldown_interval;
        item.title = getActivity().getString(R.string.settings_measures_cooldown_interval);
        item.subtitle = formatter.durationText(preset.cooldown);
        items.add(item);

        items.add(new ToggleItem(getString(R.string.settings_subheader_presets)));
        item = new ListItem();
        item.listener = new PresetLoadClickListener(this, type);
        item.iconRes = R.drawable.icon_presets_load;
        item.title = getActivity().getString(R.string.settings_presets_load);
        item.subtitle = getActivity().getString(R.string.settings_presets_load_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new PresetSaveClickListener(this, type);
        item.iconRes = R.drawable.icon_presets_save;
        item.title = getActivity().getString(R.string.settings_presets_save);
        item.subtitle = getActivity().getString(R.string.settings_presets_save_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new PresetEditorHolder(this, type);
        item.iconRes = R.drawable.icon_presets_arrange;
        item.title = getActivity().getString(R.string.settings_presets_arrange);
        item.subtitle = getActivity().getString(R.string.settings_presets_arrange_subtitle);
        items.add(item);

        items.add(new ToggleItem(getString(R.string.settings_subheader_music)));
        String musicSubtitle;
        // An aggregate "count(*) AS count" query returns one row holding the number of songs. A
        // null cursor is treated as zero songs.
        Cursor cursor = getActivity().getContentResolver().query(SongsContentProvider.CONTENT_URI, new String[]{"count(*) AS count"}, null, null, null);
        try {
            int count;
            if (cursor != null) {
                cursor.moveToFirst();
                // Column 0 is the only column in the projection.
                count = cursor.getInt(0);
            } else {
                count = 0;
            }
            // The count is used both to choose the plural form and as its format argument; with 3
            // songs, quantity 3 selects the plural and 3 is inserted.
            musicSubtitle = getResources().getQuantityString(R.plurals.settings_music_select_songs_subtitle, count, Integer.valueOf(count));
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        item = new ListItem();
        item.listener = new MiscActionListener(2, this);
        item.iconRes = R.drawable.icon_music_select_tracks;
        item.title = getActivity().getString(R.string.settings_music_select_songs);
        item.subtitle = musicSubtitle;
        items.add(item);
        // getAllModes is called twice: one list goes to the row listener and the other names the
        // labels. Index i in both lists refers to the same mode, and onActivityResult request 32
        // relies on that order.
        List<ShuffleMode> shuffleModes = ShuffleMode.getAllModes();
        List<ShuffleMode> shuffleLabelModes = ShuffleMode.getAllModes();
        String[] shuffleLabels = new String[shuffleLabelModes.size()];
        for (int i = 0; i < shuffleLabelModes.size(); i++) {
            switch(shuffleLabelModes.get(i)) {
                case OFF:
                    shuffleLabels[i] = getActivity().getString(R.string.shuffle_picker_off);
                    break;
                case SONGS:
                    shuffleLabels[i] = getActivity().getString(R.string.shuffle_picker_songs);
                    break;
                case ALBUMS:
                    shuffleLabels[i] = getActivity().getString(R.string.shuffle_picker_albums);
                    break;
                default:
                    // A mode without a case gets an empty label, so the label array always has one
                    // entry per mode.
                    shuffleLabels[i] = "";
            }
        }
        ShuffleMode shuffle = prefs.getShuffleMode();
        item = new ListItem();
        item.listener = new ShuffleModePickerListener(this, shuffleLabels, shuffleModes, shuffle);
        item.iconRes = R.drawable.icon_music_shuffle;
        item.title = getActivity().getString(R.string.settings_music_shuffle_music);
        // The subtitle text comes from separate subtitle strings, not from the picker labels; any
        // other mode shows an empty subtitle.
        item.subtitle = shuffle == ShuffleMode.OFF ? getActivity().getString(R.string.shuffle_subtitle_off) : shuffle == ShuffleMode.SONGS ? getActivity().getString(R.string.shuffle_subtitle_songs) : shuffle == ShuffleMode.ALBUMS ? getActivity().getString(R.string.shuffle_subtitle_albums) : "";
        items.add(item);
        List<MusicInterruptionsMode> interruptionsModes = MusicInterruptionsMode.getAllModes();
        // Same pairing as for shuffle: label i names mode i, which request 33 relies on.
        List<MusicInterruptionsMode> interruptionsLabelModes = MusicInterruptionsMode.getAllModes();
        String[] interruptionsLabels = new String[interruptionsLabelModes.size()];
        for (int i = 0; i < interruptionsLabelModes.size(); i++) {
            switch(interruptionsLabelModes.get(i)) {
                case IGNORE:
                    interruptionsLabels[i] = getActivity().getString(R.string.music_interruptions_picker_ignore);
                    break;
                case PAUSE:
                    interruptionsLabels[i] = getActivity().getString(R.string.music_interruptions_picker_pause);
                    break;
                default:
                    interruptionsLabels[i] = "";
            }
        }
        MusicInterruptionsMode interruptionsMode = prefs.getMusicInterruptions();
        item = new ListItem();
        item.listener = new InterruptionsPickerListener(this, interruptionsLabels, interruptionsModes, interruptionsMode);
        item.iconRes = R.drawable.icon_music_interruptions;
        item.title = getActivity().getString(R.string.settings_music_mixing);
        // Subtitle strings for the two known modes; anything else shows empty.
        item.subtitle = interruptionsMode == MusicInterruptionsMode.IGNORE ? getActivity().getString(R.string.music_interruptions_subtitle_ignore) : interruptionsMode == MusicInterruptionsMode.PAUSE ? getActivity().getString(R.string.music_interruptions_subtitle_pause) : "";
        items.add(item);

        items.add(new ToggleItem(getString(R.string.settings_subheader_sounds)));
        BeepRegistry registry = BeepRegistry.getInstance();
        // Reads the stored interval beep key, falling back to Settings2.defaultTickSound when
        // nothing is stored.
        String defaultTickBeep = prefs.prefs.getString("interval_beep", Settings2.defaultTickSound);
        BeepSound tickBeep = registry.findBeep(defaultTickBeep);
        // The stored key is checked through findBeep before indexOfBeep is called, passing null
        // when no beep matches. The resulting index selects the subtitle from getBeepNames() and
        // is given to the row listener.
        int beepIndex = registry.indexOfBeep(tickBeep == null ? null : tickBeep.key);
        item = new ListItem();
        item.listener = new BeepPickerResultListener(this, beepIndex, registry);
        item.iconRes = R.drawable.icon_interval_beep;
        item.title = getActivity().getString(R.string.settings_sounds_interval_beep);
        item.subtitle = registry.getBeepNames()[beepIndex];
        items.add(item);
        // The vibration row only appears on devices that report a vibrator, so the number of rows
        // differs between devices. Each row carries its own listener, so nothing depends on row
        // positions.
        if(((Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator()) {
            item = new ListItem();
            item.listener = new PreferenceChangeListener(this, 0);
            // An unset preference shows the row as unchecked.
            item.checked = prefs.prefs.getBoolean("interval_vibration", false);
            item.iconRes = R.drawable.icon_interval_vibration;
            item.title = getActivity().getString(R.string.settings_sounds_interval_vibration);
            items.add(item);
        }
        // One local is reused for the continuous, three-second and halfway keys, each read with
        // its own default from Settings2.
        String defaultEndSound = prefs.prefs.getString("continuous_beep", Settings2.defaultEndSound);
        // Unlike the interval beep, the stored key goes straight to indexOfBeep without a findBeep
        // check.
        beepIndex = registry.indexOfBeep(defaultEndSound);
        item = new ListItem();
        item.listener = new ChoicePickerLauncher(this, beepIndex, registry);
        item.iconRes = R.drawable.icon_continuous_beep;
        item.title = getActivity().getString(R.string.settings_sounds_continuous_beep);
        item.subtitle = registry.getBeepNames()[beepIndex];
        items.add(item);
        defaultEndSound = prefs.prefs.getString("three_second_beep", Settings2.defaultBeepSound);
        beepIndex = registry.indexOfBeep(defaultEndSound);
        item = new ListItem();
        item.listener = new ThreeSecondBeepLauncher(this, beepIndex, registry);
        item.iconRes = R.drawable.icon_three_second_beep;
        item.title = getActivity().getString(R.string.settings_sounds_three_seconds_beep);
        item.subtitle = registry.getBeepNames()[beepIndex];
        items.add(item);
        defaultEndSound = prefs.prefs.getString("halfway_beep", Settings2.defaultSetSound);
        beepIndex = registry.indexOfBeep(defaultEndSound);
        item = new ListItem();
        item.listener = new HalfwayBeepLauncher(this, beepIndex, registry);
        item.iconRes = R.drawable.icon_halfway_beep;
        item.title = getActivity().getString(R.string.settings_sounds_halfway_beep);
        item.subtitle = registry.getBeepNames()[beepIndex];
        items.add(item);

        items.add(new ToggleItem(getString(R.string.settings_subheader_voice_assist)));
        // The row listener receives the current mode so the picker can open with it selected; the
        // subtitle comes from the mode's label resource.
        VoiceAssistMode voiceMode = prefs.getVoiceAssistMode();
        item = new ListItem();
        item.listener = new VoiceAssistPickerListener(this, voiceMode);
        item.iconRes = R.drawable.icon_voice_assist;
        item.title = getActivity().getString(R.string.settings_voice_assist_speaker);
        item.subtitle = getActivity().getString(voiceMode.labelRes);
        items.add(item);
        item = new ListItem();
        // This row and two later rows all use SettingsActionListener, told apart only by the
        // values 2, 1 and 0.
        item.listener = new SettingsActionListener(this, 2);
        item.iconRes = R.drawable.icon_voice_assist_announce;
        item.title = getActivity().getString(R.string.settings_what_to_say);
        item.subtitle = getActivity().getString(R.string.settings_what_to_say_subtitle);
        items.add(item);

        items.add(new ToggleItem(getString(R.string.settings_subheader_display)));
        // Label order is white then black, so themeSelection 0 means the white theme.
        String[] themeLabels = new String[] {
                getString(R.string.settings_app_theme_white),
                getString(R.string.settings_app_theme_black)
        };
        // Any theme other than AppThemeWhite counts as selection 1 (black).
        int themeSelection = prefs.getAppTheme() == R.style.AppThemeWhite ? 0 : 1;
        String theme = themeLabels[themeSelection];
        item = new ListItem();
        item.listener = new ThemePickerLauncher(this, themeLabels, themeSelection);
        item.iconRes = R.drawable.icon_display_theme;
        item.title = getActivity().getString(R.string.settings_display_display_theme);
        item.subtitle = theme;
        items.add(item);
        List<TimerDisplayMode> timerModes = TimerDisplayMode.getAllModes();
        String[] timerLabels = new String[timerModes.size()];
        for (int i = 0; i < timerModes.size(); i++) {
            switch(timerModes.get(i)) {
                case COUNT_DOWN:
                    timerLabels[i] = getActivity().getString(R.string.timer_displays_count_down);
                    break;
                case COUNT_UP:
                    timerLabels[i] = getActivity().getString(R.string.timer_displays_count_up);
                    break;
                default:
                    timerLabels[i] = "";
            }
        }
        TimerDisplayMode timerMode = prefs.getTimerDisplayMode();
        // indexOf returns -1 when the stored mode is not in the list; that value is passed to the
        // listener unchanged.
        int timerModeSelection = TimerDisplayMode.getAllModes().indexOf(timerMode);
        item = new ListItem();
        item.listener = new ChoicePickerLauncher(this, timerLabels, timerModeSelection);
        item.iconRes = R.drawable.icon_display_count_direction;
        item.title = getActivity().getString(R.string.settings_display_timer_displays);
        // The subtitle is built from the same strings as the picker labels; an unlisted mode shows
        // empty.
        item.subtitle = timerMode == TimerDisplayMode.COUNT_DOWN ? getActivity().getString(R.string.timer_displays_count_down) : timerMode == TimerDisplayMode.COUNT_UP ? getActivity().getString(R.string.timer_displays_count_up) : "";
        items.add(item);
        // With no stored monitor address the row shows "Off"; otherwise it shows the monitor name
        // held in Settings2.
        String heartRateMonitorName = prefs.prefs.getString("heart_rate_monitor_mac_address", null) == null ? getString(R.string.Off) : prefs.getHeartRateMonitorName();
        item = new ListItem();
        // The same listener class as the cooldown row, built with 0 instead of 1.
        item.listener = new HrmOrCooldownListener(this, 0);
        item.iconRes = R.drawable.icon_selection_heart_rate;
        item.title = getActivity().getString(R.string.settings_display_heart_rate);
        item.subtitle = heartRateMonitorName;
        items.add(item);
        item = new ListItem();
        item.listener = new ShareSettingsListener(this);
        item.iconRes = R.drawable.icon_quotes;
        item.title = getActivity().getString(R.string.settings_display_quotes);
        // An unset preference counts as enabled, so quotes show "On" by default.
        item.subtitle = prefs.prefs.getBoolean("display_quotes_enabled", true) ? getString(R.string.On) : getString(R.string.Off);
        items.add(item);
        // The ads consent row only appears once a consent status other than UNKNOWN has been
        // recorded.
        if (!ConsentInformation.getInstance(getActivity()).getConsentStatus().equals(ConsentStatus.UNKNOWN)) {
            String[] themeLabel = {getString(R.string.settings_app_ads_not_show), getString(R.string.settings_app_ads_show_non_person)};
            String appAds = !ConsentInformation.getInstance(getActivity()).getConsentStatus().equals(ConsentStatus.UNKNOWN) ? themeLabel[1] : themeLabel[0];
            item = new ListItem();
            item.listener = new SettingsActionListener(this, 1);
            item.iconRes = R.drawable.icon_ads_consent;
            item.title = getActivity().getString(R.string.settings_app_ads_title);
            item.subtitle = appAds;
            items.add(item);
        }

        items.add(new ToggleItem(getString(R.string.settings_subheader_share)));
        item = new ListItem();
        item.listener = new MiscActionListener(1, this);
        item.iconRes = R.drawable.icon_mail;
        item.title = getActivity().getString(R.string.settings_share_tell_a_friend);
        item.subtitle = getActivity().getString(R.string.settings_share_tell_a_friend_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new SharePickerListener(this, 1);
        item.iconRes = R.drawable.icon_share_post_workout;
        item.title = getActivity().getString(R.string.settings_share_share_after_workout);
        item.subtitle = getActivity().getString(R.string.settings_share_share_after_workout_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new FitSettingsActionHandler(1, this);
        item.iconRes = R.drawable.icon_google_fit;
        item.title = getActivity().getString(R.string.settings_share_google_fit);
        // The subtitle shows On or Off according to prefs.shouldShareGoogleFit().
        item.subtitle = getActivity().getString(prefs.shouldShareGoogleFit() ? R.string.On : R.string.Off);
        items.add(item);

        items.add(new ToggleItem(getString(R.string.settings_subheader_sundries)));
        // Pro users never see the remove-ads row; refreshAds rebuilds the list so it disappears
        // once the user upgrades.
        if (!prefs.isProUser()) {
            item = new ListItem();
            item.listener = new SettingsActionListener(this, 0);
            item.iconRes = R.drawable.icon_remove_ads;
            item.title = getActivity().getString(R.string.settings_sundries_remove_ads);
            item.subtitle = getActivity().getString(R.string.settings_sundries_remove_ads_subtitle);
            items.add(item);
        }
        item = new ListItem();
        item.listener = new PresetEditorHolder(this, 0);
        item.iconRes = R.drawable.icon_manage_purchases;
        item.title = getActivity().getString(R.string.settings_sundries_manage_purchases);
        item.subtitle = getActivity().getString(R.string.settings_sundries_manage_purchases_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new MiscActionListener(0, this);
        item.iconRes = R.drawable.icon_help;
        item.title = getActivity().getString(R.string.settings_sundries_help);
        item.subtitle = getActivity().getString(R.string.settings_sundries_help_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new SharePickerListener(this, 0);
        item.iconRes = R.drawable.icon_mail;
        item.title = getActivity().getString(R.string.settings_sundries_support);
        item.subtitle = getActivity().getString(R.string.settings_sundries_support_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new FitSettingsActionHandler(0, this);
        item.iconRes = R.drawable.icon_rate;
        item.title = getActivity().getString(R.string.settings_sundries_rate);
        item.subtitle = getActivity().getString(R.string.settings_sundries_rate_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new SettingsItemClickHandler(this, 0);
        item.iconRes = R.drawable.icon_display_theme;
        item.title = getActivity().getString(R.string.settings_sundries_our_apps);
        item.subtitle = getActivity().getString(R.string.settings_sundries_our_apps_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new SettingsRowCallback(this, 0);
        item.iconRes = R.drawable.icon_voice_assist_announce;
        item.title = getActivity().getString(R.string.settings_sundries_follow_on_twitter);
        item.subtitle = getActivity().getString(R.string.settings_sundries_follow_on_twitter_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new ExerciseTabataCallback(this, 0);
        item.iconRes = R.drawable.icon_selection_heart_rate;
        item.title = getActivity().getString(R.string.settings_sundries_like_tsp);
        item.subtitle = getActivity().getString(R.string.settings_sundries_like_tsp_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new DeveloperPageCallback(this, 0);
        item.iconRes = R.drawable.icon_selection_heart_rate;
        item.title = getActivity().getString(R.string.settings_sundries_like_us);
        item.subtitle = getActivity().getString(R.string.settings_sundries_like_us_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new TermsOrSetsListener(this, 0);
        item.iconRes = R.drawable.icon_terms_and_privacy;
        item.title = getActivity().getString(R.string.settings_sundries_terms_and_conditions);
        item.subtitle = getActivity().getString(R.string.settings_sundries_terms_and_conditions_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new PresetLoadClickListener(this, 0);
        item.iconRes = R.drawable.icon_terms_and_privacy;
        item.title = getActivity().getString(R.string.settings_sundries_privacy_policy);
        item.subtitle = getActivity().getString(R.string.settings_sundries_privacy_policy_subtitle);
        items.add(item);
        item = new ListItem();
        item.listener = new PresetSaveClickListener(this, 0);
        item.iconRes = R.drawable.icon_about_us;
        item.title = getActivity().getString(R.string.settings_sundries_about_us);
        item.subtitle = getActivity().getString(R.string.settings_sundries_about_us_subtitle);
        items.add(item);
    }

    /**
     * Clears, rebuilds and notifies in that order so the adapter never reports rows that are no
     * longer in the list. adapter must already be set, so this depends on onCreateView having run.
     */
    public void refreshItems() {
        items.clear();
        buildSettingsItems();
        adapter.notifyDataSetChanged();
    }

    // </editor-fold>



    @Override
    public void onDialogButton(AlertDialogFragment dialog, DialogInterface dialogInterface, int which) {
        // Dispatches on the tag passed to showUpgradeDialog. For both upgrade tags the positive
        // button opens the upgrade screen; a dialog with any other tag is ignored.
        switch (dialog.getTag()) {
            case "TAG_DIALOG_UPGRADE_HRM":
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    launchUpgrade();
                    AppTracker.getInstance();
                }
                else if(which == DialogInterface.BUTTON_NEUTRAL) {
                    AppTracker.getInstance();
                }
                break;
            case "TAG_DIALOG_UPGRADE_SAVE_PRESETS":
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    launchUpgrade();
                    AppTracker.getInstance();
                }
                else if(which == DialogInterface.BUTTON_NEUTRAL) {
                    AppTracker.getInstance();
                }
                break;
        }
    }

    /**
     * Shows a non-cancelable upgrade dialog with a neutral OK button and a positive learn-more
     * button. The tag decides which branch of onDialogButton handles its buttons, so a new tag
     * needs a matching case there.
     */
    public void showUpgradeDialog(int message, String tag) {
        Bundle args = new Bundle();
        args.putInt("ARG_TITLE_RES", R.string.dialog_upgrade_title);
        args.putInt("ARG_MESSAGE_RES", message);
        args.putInt("ARG_NEUTRAL_BUTTON_RES", R.string.dialog_upgrade_ok_button);
        args.putInt("ARG_POS_BUTTON_RES", R.string.dialog_upgrade_learn_more_button);
        args.putBoolean("ARG_CANCELABLE", false);

        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        dialog.show(getChildFragmentManager(), tag);
        // The dialog is kept in the inherited progressDialog field.
        progressDialog = dialog;

        AppTracker.getInstance();
    }

    public void launchUpgrade() {
        // Started through upgradeLauncher, so the result goes to the listener registered for it in
        // onCreate.
        upgradeLauncher.launch(new Intent(getActivity(), ProUpgradeActivity.class));
    }

    public void startMeasure(MeasureFragment.IntervalData data, Interval interval) {
        Intent i = new Intent(getActivity(), MeasureActivity.class);
        // Writes the current preset's id into the data before sending it, so preset must be
        // non-null when this is called.
        data.presetId = preset.workoutId;
        i.putExtra("EXTRA_DATA", data);
        // The interval extra is only added when one is given, so the receiving screen sees no
        // EXTRA_INTERVAL key otherwise.
        if(interval != null)
            i.putExtra("EXTRA_INTERVAL", interval);
        startActivity(i);
    }



    // </editor-fold>


    /**
     * Records which sections of the Settings screen have been scrolled into view.
     */
    public final class ScrollTracker implements AbsListView.OnScrollListener {
        /**
         * Lowercased titles already handled; the set makes each title count once for the life of
         * this tracker.
         */
        public final HashSet<String> trackedNames = new HashSet<>();

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        /**
         * Walks every visible position from the first visible one through getLastVisiblePosition,
         * inclusive. For example, start 3 and end 7 checks items 3, 4, 5, 6 and 7.
         */
        @Override
        public void onScroll(AbsListView absListView, int start, int i1, int count) {
            int end = absListView.getLastVisiblePosition();
            // getLastVisiblePosition is negative when nothing is laid out yet, so the loop is
            // skipped entirely in that case.
            if(end >= 0)
            {
                for(int index = start; index <= end; index++) {
                    ListItem item = adapter.getItem(index);
                    String title = item.title.toLowerCase();
                    // Only items whose type is 1 are recorded, and a title is added to the set the
                    // first time it is seen, so scrolling back over a row does nothing.
                    if (item.type == 1 && !trackedNames.contains(title)) {
                        String.format("Scrolled to %s settings", title);
                        trackedNames.add(title);
                        AppTracker.getInstance();
                    }
                }
            }
        }
    }
}
