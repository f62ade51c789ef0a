/*
 * Loads the saved presets from the presets provider through a cursor loader and shows them in a
 * drag-capable list. onCreateView reads the mode, gives one presets list to both the adapter and
 * the list view, and starts the loader. onLoadFinished refills that list, rebuilds the adapter's
 * ids and switches between list and empty view. In load mode a row tap leads to returnPreset. In
 * arrange mode the delete icon opens OwnerFragment, and onPause turns the list's current order
 * into user order values for a background service.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.briterix.tsp.R;
import com.briterix.tsp.app.BackgroundWorkService;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.widget.DynamicListView;
import com.briterix.tsp.widget.TSPActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.core.AppTracker;
import app.core.Utils;
import ui.fonts.AppTypefaces;
import workout.Workout;

/**
 * The saved presets in user order, without the current preset (row 1). The activity's
 * "EXTRA_MODE" picks the mode: 1 (load) returns the tapped preset to the caller as "EXTRA_PRESET";
 * 2 (arrange) lets the user drag rows to a new order, saved on pause, and delete a preset after a
 * confirmation.
 */
public class PresetsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AppTracker.LabelSource {

    public static final int defaultSelection = 0;
    public static final int MODE_LOAD = 1;
    public static final int MODE_ARRANGE = 2;

    /**
     * Any value other than MODE_LOAD gets the arrange title and the arrange row layout, since both
     * checks compare only against MODE_LOAD.
     */
    public int mode;
    public TextView emptyView;
    public DynamicListView listView;
    /**
     * Shared with the adapter and the list view, so it is changed in place and never replaced.
     */
    public ArrayList<Workout> presets = new ArrayList<>();
    public PresetsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_presets, container, false);
        TSPActionBar actionBar = (TSPActionBar) view.findViewById(R.id.action_bar);
        actionBar.showBackButton();
        // A missing "EXTRA_MODE" extra falls back to MODE_LOAD.
        mode = requireActivity().getIntent().getIntExtra("EXTRA_MODE", MODE_LOAD);
        actionBar.setTitle(mode == MODE_LOAD ? R.string.activity_name_presets_load : R.string.activity_name_presets_arrange);

        listView = (DynamicListView) view.findViewById(R.id.fragment_presets_listview);
        adapter = new PresetsAdapter(requireActivity(), presets);
        listView.setAdapter(adapter);
        listView.setList(presets);
        // Single choice mode lets at most one row be checked at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setTypeface(AppTypefaces.getInstance(requireActivity()).robotoRegular);

        // Loader id 0 with this fragment as callbacks, so results arrive in onLoadFinished and the
        // list stays empty until then.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return view;
    }

    @Override
    public String label() {
        // Screen label reported through AppTracker.LabelSource.
        return "Presets screen";
    }

    /**
     * Selection and its arguments are null, so every preset row is loaded, including row 1, which
     * onLoadFinished skips.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorted by user_order, the value onPause writes.
        return new CursorLoader(requireActivity(), PresetsContentProvider.CONTENT_URI, Workout.COLUMNS, null, null, "user_order");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each load replaces the whole list.
        presets.clear();
        // An empty cursor skips the do-while, which would otherwise read a row before moveToNext
        // is checked; the list then stays empty and the empty view is shown.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Each Workout is built from the cursor's current row, whose columns come from
                // Workout.COLUMNS.
                Workout preset = new Workout(cursor);
                // Row 1 is the current preset, not a saved one.
                if (preset.workoutId != 1) {
                    presets.add(preset);
                }
            } while (cursor.moveToNext());
        }
        // The ids must be rebuilt before notifyDataSetChanged, or rows would be bound with ids
        // from the previous load; three loaded presets get ids 0, 1 and 2.
        adapter.setPresets(presets);
        adapter.notifyDataSetChanged();
        onPresetsChanged();
    }

    /**
     * Rows are copied into Workout objects, so no cursor reference is kept here to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Each preset's user order becomes its index in the list as it stands, and the order is saved
     * in the background.
     */
    @Override
    public void onPause() {
        // If the user dragged the rows into the order C, A, B, they get user orders 0, 1 and 2;
        // row 1 is not in the list and keeps its value.
        for (int i = 0; i < presets.size(); i++) {
            presets.get(i).userOrder = i;
        }
        Intent intent = new Intent(requireContext(), BackgroundWorkService.class);
        intent.setAction("ACTION_UPDATE_PRESETS_USER_ORDER");
        intent.putParcelableArrayListExtra("EXTRA_PRESETS", presets);
        // The whole list travels as a parcelable extra, and the write happens in
        // BackgroundWorkService rather than on the main thread.
        BackgroundWorkService.enqueueWork(requireContext(), intent);
        super.onPause();
    }

    /**
     * Shows the empty view instead of the list when no preset is left.
     */
    public void onPresetsChanged() {
        // Called after every load so the visible view matches the list size.
        if (presets.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Load mode: the preset goes back to the caller, which makes it the current one.
     */
    public void returnPreset(Workout preset) {
        // The result carries the whole parceled preset, not only its id.
        Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_PRESET", preset));
        activity.finish();
    }

    /**
     * Asks before a preset is deleted; the arguments "preset" and "position" keep the choice
     * through a recreation.
     */
    public static class OwnerFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Values are read from the arguments, not from fields, so a recreated dialog still has
            // them.
            Workout preset = requireArguments().getParcelable("preset");
            int position = requireArguments().getInt("position");
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            // The preset name fills the format slot of the deletion message.
            builder.setMessage(String.format(getString(R.string.dialog_preset_deletion_message), preset.name));
            // The deletion is left to PresetDeleteClickListener, which is given this dialog, the
            // preset and its list position; Cancel only dismisses.
            builder.setPositiveButton(R.string.Delete, new PresetDeleteClickListener(this, preset, position));
            builder.setNeutralButton(R.string.Cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogButtonColorListener(dialog, 0));
            return dialog;
        }
    }

    /**
     * Kept as the row's tag so a recycled row skips the findViewById lookups.
     */
    public static final class RowViewHolder {
        public ImageView deleteView;
        public View dragHandle;
        public TextView titleView;
        public TextView descriptionView;
    }

    public final class PresetsAdapter extends ArrayAdapter<Workout> {

        /**
         * Each preset's index at the last setPresets call: a preset keeps its id while it is
         * dragged to another row.
         */
        public final HashMap<Workout, Integer> idMap = new HashMap<>();
        /**
         * Built once in the constructor: four %s slots, each after its label, for exercise time,
         * rest time, sets and cycles.
         */
        public final String descriptionFormat;

        public PresetsAdapter(Context context, List<Workout> presets) {
            super(context, 0, presets);
            descriptionFormat = context.getString(R.string.Exercise) + " %s, "
                    + context.getString(R.string.Rest) + " %s, "
                    + context.getString(R.string.Sets) + " %s, "
                    + context.getString(R.string.Cycles) + " %s";
            // Ids are filled here too so getItemId works before the first load arrives.
            setPresets(presets);
        }

        public void setPresets(List<Workout> presets) {
            // Cleared first so presets dropped by a reload leave no stale index behind.
            idMap.clear();
            for (int i = 0; i < presets.size(); i++) {
                idMap.put(presets.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            // A position outside 0 to idMap.size() - 1 returns -1 instead of looking up a missing
            // key.
            if (position < 0 || position >= idMap.size()) {
                return -1;
            }
            // After preset A is dragged from row 0 to row 2, getItem(2) is A and its id is still
            // 0, which is why the ids stay stable.
            return idMap.get(getItem(position));
        }

        @Override
        public boolean hasStableIds() {
            // Tells the list view that an id follows its preset, which the index-based idMap
            // provides between loads.
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Workout preset = getItem(position);
            RowViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the root layout params of the row layout are not
                // applied from a parent.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_draggable_title_and_subtitle, null);
                holder = new RowViewHolder();
                holder.deleteView = (ImageView) convertView.findViewById(R.id.row_settings_icon);
                // The delete image is set once at inflation and reused by every bind of this row.
                holder.deleteView.setImageResource(R.drawable.selector_btn_delete);
                holder.dragHandle = convertView.findViewById(R.id.icon_draggable);
                holder.titleView = (TextView) convertView.findViewById(R.id.row_settings_title);
                holder.titleView.setTypeface(AppTypefaces.getInstance(getContext()).robotoRegular);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.row_settings_subtitle);
                holder.descriptionView.setTypeface(AppTypefaces.getInstance(getContext()).robotoLight);
                convertView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
            }

            // Load mode hides both delete and drag controls, so the whole row becomes a single tap
            // target.
            if (mode == MODE_LOAD) {
                holder.deleteView.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preset captured for this bind is returned, not whatever the row
                        // shows later.
                        returnPreset(preset);
                    }
                });
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.dragHandle.setVisibility(View.VISIBLE);
                // Replaced on every bind, as a recycled row shows another preset and position.
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putParcelable("preset", preset);
                        // The position is captured at bind time and travels with the dialog
                        // arguments.
                        args.putInt("position", position);
                        OwnerFragment dialog = new OwnerFragment();
                        dialog.setArguments(args);
                        // The adapter has no fragment manager of its own, so this is
                        // PresetsFragment's parent manager.
                        dialog.show(getParentFragmentManager(), "deletePresetDialog");
                    }
                });
            }

            holder.titleView.setText(preset.name);
            // Exercise and rest times are formatted as durations; sets and cycles fill the last
            // two slots through their string form.
            holder.descriptionView.setText(String.format(Locale.US, descriptionFormat,
                    Utils.formatDuration(getContext(), preset.exercise.time, 6),
                    Utils.formatDuration(getContext(), preset.rest.time, 6),
                    preset.sets,
                    preset.cycles));
            return convertView;
        }
    }
}
