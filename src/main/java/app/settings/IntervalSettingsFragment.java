/*
 * Shows and edits the advanced settings of one workout interval: its beep and, for one interval
 * type, whether the last rest of a cycle is skipped. onCreateView takes the Interval and its name
 * from the activity Intent and starts loader 0. onCreateLoader queries the beep column for the
 * interval's type and the skip flag, and onLoadFinished copies both in and rebuilds the rows.
 * onActivityResult saves picker results to the preset row addressed by the interval index.
 * getBeepColumnName maps the type to its column for both loading and saving.
 */
package app.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.widget.TSPActionBar;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import adapters.DeviceListAdapter;
import app.beep.BeepRegistry;
import app.beep.BeepSound;
import app.core.AppTracker;
import app.core.Utils;
import eventstore.SettingsCallbacks;
import ui.fonts.AppTypefaces;
import app.util.IntervalTypeUtil;
import workout.Interval;
import workout.ListItem;
import workout.ToggleItem;

public class IntervalSettingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AppTracker.LabelSource {

    public static final int DEFAULT_VALUE = 0;
    public ListView listView;
    /**
     * The list is reused: onLoadFinished clears and refills it on every load, and the adapter is
     * given this same list.
     */
    public final ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Mirrors the stored skip flag; it is set from the cursor on load and from the result under
     * request code 22.
     */
    public boolean skipLastRest;
    /**
     * Set from the Intent in onCreateView; every type switch and every row update reads it, so it
     * must be set before the loader starts.
     */
    public Interval interval;
    public String uiName;


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only the first returned position is used, and it indexes BeepRegistry's
                    // sorted beep list. A missing extra or an out-of-range position throws.
                    int[] newItems = data.getIntArrayExtra("EXTRA_CHECKED_ITEMS_POSITIONS");
                    int newItem = newItems[0];
                    BeepSound beepSound = BeepRegistry.getInstance().getSortedBeeps().get(newItem);
                    // The in-memory interval takes the new beep key first, so newBeep below is
                    // that key and the stored column matches what the screen holds.
                    interval.beep = beepSound.key;
                    Context context = requireActivity();
                    int intervalIndex = interval.index;
                    String beepColumn = getBeepColumnName();
                    String newBeep = interval.beep;
                    {
                        // The row is addressed by interval.index appended to CONTENT_URI.
                        Uri itemUri = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, String.valueOf(intervalIndex));
                        ContentValues values = new ContentValues();
                        values.put(beepColumn, newBeep);
                        context.getContentResolver().update(itemUri, values, null, null);
                        AppTracker tracker = AppTracker.getInstance();
                        String viewLabel;
                        // Maps the same type index as getBeepColumnName to a tracking label; for
                        // example index 2 logs "exercise interval" with the new key. An unknown
                        // type throws only after the database update has already been made.
                        switch (IntervalTypeUtil.typeIndex(interval.type)) {
                            case 0: {
                                viewLabel = "initial countdown interval";
                                break;
                            }
                            case 1: {
                                viewLabel = "warmup interval";
                                break;
                            }
                            case 2: {
                                viewLabel = "exercise interval";
                                break;
                            }
                            case 3: {
                                viewLabel = "rest interval";
                                break;
                            }
                            case 4: {
                                viewLabel = "recovery interval";
                                break;
                            }
                            case 5: {
                                viewLabel = "cooldown interval";
                                break;
                            }
                            default:
                                throw new IllegalStateException("No view tracking label for this interval type");
                        }
                        tracker.logBeep(viewLabel, newBeep);
                    }
                }
                break;
            case 22:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Defaults to false when the extra is absent, and that false is then written
                    // to the stored flag.
                    skipLastRest = data.getBooleanExtra("EXTRA_RESULT_ENABLED", false);

                    Context context = requireActivity();
                    int intervalIndex = interval.index;
                    {
                        Uri itemUri = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, String.valueOf(intervalIndex));
                        ContentValues values = new ContentValues();
                        // Written as a boolean value; onLoadFinished reads it back as an int and
                        // treats any value above 0 as on.
                        values.put("skip_last_rest_in_cycle", skipLastRest);
                        context.getContentResolver().update(itemUri, values, null, null);
                        String enabledText = skipLastRest ? "on" : "off";
                        String.format("Skip last rest interval %s", enabledText);
                        AppTracker.getInstance();
                    }
                }
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_interval_settings, container, false);

        // Must run before initLoader below, since onCreateLoader calls getBeepColumnName, which
        // reads interval.type.
        interval = requireActivity().getIntent().getParcelableExtra("EXTRA_INTERVAL");

        final TextView header = result.findViewById(R.id.ac_interval_settings_header_text_view);
        header.setTypeface(AppTypefaces.getInstance(requireActivity()).robotoRegular);

        listView = (ListView) result.findViewById(R.id.ac_interval_advanced_listview);

        final TSPActionBar actionBar = (TSPActionBar) result.findViewById(R.id.action_bar);
        // uiName is needed here for the title and later in onLoadFinished for the picker title, so
        // it is read before the loader starts.
        uiName = requireActivity().getIntent().getStringExtra("EXTRA_UINAME");
        actionBar.setTitle(String.format(getString(R.string.ac_interval_settings_action_bar_title_pattern), uiName));
        actionBar.showBackButton();

        // Loader id 0 with no arguments; LoaderManager calls onCreateLoader and later delivers the
        // query result to onLoadFinished.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        AppTracker.getInstance();
        label();

        return result;
    }

    @Override
    public final String label() {
        AppTracker tracker = AppTracker.getInstance();
        // Built from AppTracker's name for this interval; a name X becomes "X advanced interval
        // picker".
        String viewLabel = tracker.intervalLabel(interval);
        return String.format("%s advanced interval picker", viewLabel);
    }

    public final String getBeepColumnName() {
        String result;
        // Type index 0 to 5 selects the column; for example index 3 gives "rest_beep" and index 4
        // gives "initial_recovery_beep". Any other index throws IllegalStateException, which stops
        // both loading and saving.
        switch (IntervalTypeUtil.typeIndex(interval.type)) {
            case 0: {
                result = "initial_countdown_beep";
                break;
            }
            case 1: {
                result = "warmup_beep";
                break;
            }
            case 2: {
                result = "exercise_beep";
                break;
            }
            case 3: {
                result = "rest_beep";
                break;
            }
            case 4: {
                result = "initial_recovery_beep";
                break;
            }
            case 5: {
                result = "cooldown_beep";
                break;
            }
            default:
                throw new IllegalStateException("No view tracking label for this interval type");
        }
        return result;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Expects at least one row; only the first row is read.
        data.moveToFirst();
        String beepColumn = getBeepColumnName();
        String beep = data.getString(data.getColumnIndex(beepColumn));
        interval.beep = beep;
        // The flag is stored as an integer, and any positive value counts as on.
        boolean skipRest = data.getInt(data.getColumnIndex("skip_last_rest_in_cycle")) > 0;
        skipLastRest = skipRest;
        // Clearing first keeps repeated loads from appending duplicate rows.
        items.clear();
        final ArrayList<ListItem> mutableItems = items;

        // Beep section subheader
        mutableItems.add(new ToggleItem(getString(R.string.ac_interval_settings_subheader)));

        // Open beep picker item
        {
            BeepRegistry picker = BeepRegistry.getInstance();
            String beep1 = interval.beep;
            // The stored beep key becomes its position in the picker. That position marks the
            // selection when the picker opens and picks the subtitle below from getBeepNames().
            int checkedPosition = picker.indexOfBeep(beep1);
            Object[] args = new Object[1];
            args[0] = uiName;
            String title = String.format(getString(R.string.ac_interval_settings_picker_title_pattern), args);
            Context context = requireActivity();
            ListItem beepItem = new ListItem();
            beepItem.listener = new BeepPickerCallback(this, title, checkedPosition, picker);
            int iconRes;
            // Each type index gets its own icon; index 0 takes a drawable from a theme attribute
            // instead of a fixed resource.
            switch (IntervalTypeUtil.typeIndex(interval.type)) {
                case 0: {
                    iconRes = Utils.resolveThemeAttribute(requireActivity(), R.attr.intervalSettingsInitialCountdownIcon);
                    break;
                }
                case 1: {
                    iconRes = R.drawable.icon_warmup_interval_beep;
                    break;
                }
                case 2: {
                    iconRes = R.drawable.icon_exercise_interval_beep;
                    break;
                }
                case 3: {
                    iconRes = R.drawable.icon_rest_interval_beep;
                    break;
                }
                case 4: {
                    iconRes = R.drawable.icon_recovery_interval_beep;
                    break;
                }
                case 5: {
                    iconRes = R.drawable.icon_cooldown_interval_beep;
                    break;
                }
                default: {
                    throw new IllegalStateException("No beep icon for this interval type");
                }
            }
            beepItem.iconRes = iconRes;
            beepItem.title = context.getString(R.string.ac_interval_settings_beep_row_title);
            beepItem.subtitle = picker.getBeepNames()[checkedPosition];
            mutableItems.add(beepItem);
        }

        // Skip last rest option, only for interval type 4
        if (interval.type == 4) {
            mutableItems.add(new ToggleItem(getString(R.string.ac_interval_settings_intervals_subheader)));
            Context context = requireActivity();
            ListItem item = new ListItem();
            item.listener = new SettingsCallbacks(this);
            item.iconRes = R.drawable.icon_skip_rest_interval;
            item.title = context.getString(R.string.ac_interval_settings_intervals_skip_last_title);
            // The subtitle reflects skipLastRest, which was just read from the cursor.
            item.subtitle = context.getString(skipLastRest ? R.string.ac_interval_settings_intervals_skip_last_subtitle_skip : R.string.ac_interval_settings_intervals_skip_last_subtitle_do_not_skip);
            mutableItems.add(item);
        }

        // A new adapter is set on every load so the list shows the rebuilt rows.
        listView.setAdapter(new DeviceListAdapter(requireActivity(), mutableItems));
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads only the beep column for this interval's type and the skip flag from the preset
        // item URI, with no selection.
        Uri uri = PresetsContentProvider.PRESET_ITEM_URI;
        String beepColumn = getBeepColumnName();
        String[] columns = new String[]{
                beepColumn, "skip_last_rest_in_cycle"
        };
        String whereClause = null;
        String[] whereValues = null;
        return new CursorLoader(requireActivity(), uri, columns, whereClause, whereValues, null);
    }

}
