/*
 * Shows stored presets from PresetsContentProvider in a DynamicListView, in a load or arrange mode
 * read from the activity intent. The loader fills the presets list, sorted by user_order, and that
 * same list object is given to both PresetsAdapter and the list view. In load mode tapping a row
 * reports the preset to PresetsActivity; otherwise each row's delete icon opens
 * DeletePresetDialog, which finds this fragment by DEFAULT_FRAGMENT_TAG and calls deletePreset. On
 * each pause the list's current order is written into the presets' user order and sent to
 * BackgroundWorkService to persist.
 */
package com.briterix.tsp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.PresetsActivity;
import com.briterix.tsp.app.BackgroundWorkService;
import com.briterix.tsp.model.Preset;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.util.Utils;
import com.briterix.tsp.widget.DynamicListView;
import com.briterix.tsp.widget.TSPActionBar;
import com.briterix.util.FontStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PresetsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String DEFAULT_FRAGMENT_TAG =
            "PresetsFragment";
    public static final String EXTRA_MODE =
            "EXTRA_MODE";
    public static final int MODE_LOAD = 1;
    public static final int MODE_ARRANGE = 2;
    public static final int PRESETS_LOADER_ID = 0;
    private static final String TAG = "PresetsFragment";
    private TSPActionBar actionBar;
    /**
     * Stays 0 when the intent has no EXTRA_MODE; then no title is set and rows behave as in
     * arrange mode.
     */
    private int mode;
    private TextView emptyView;
    private DynamicListView listView;
    /**
     * Cleared and refilled in place, never reassigned, so the adapter and list view keep referring
     * to the same list.
     */
    private ArrayList<Preset> presets = new ArrayList<Preset>();
    private PresetsAdapter presetsAdapter;

    /**
     * Requires the host activity to be a PresetsActivity.
     */
    private void onPresetSelectionClick(Preset preset) {
        ((PresetsActivity) getActivity()).reportPresetLoaded(preset);
    }

    /**
     * Each preset's user order becomes its current index, e.g. list [A, C, B] gives A = 0, C = 1,
     * B = 2; the whole list is then handed to the service.
     */
    private void saveNewOrderOfPresets() {
        for (int i = 0; i < presets.size(); i++) {
            presets.get(i).setUserOrder(i);
        }
        Intent updatePresetsUserOrderIntent = new Intent(getActivity(), BackgroundWorkService.class);
        updatePresetsUserOrderIntent.setAction("ACTION_UPDATE_PRESETS_USER_ORDER");
        updatePresetsUserOrderIntent.putParcelableArrayListExtra("EXTRA_PRESETS", presets);
        getActivity().startService(updatePresetsUserOrderIntent);
    }

    public void checkIfNeedToShowEmptyView() {
        if (presets.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the row whose id is appended to the provider URI, then removes the entry at the
     * position captured when the dialog was created, and refreshes the id map and empty view.
     */
    public void deletePreset(Preset selectedPreset, int positionInArray) {
        String selectedKey = String.valueOf(selectedPreset.getId());
        Uri uri = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, selectedKey);
        getActivity().getContentResolver().delete(uri, null, null);
        presets.remove(positionInArray);
        presetsAdapter.rebuildMapAndNotifyDatasetChanged();
        checkIfNeedToShowEmptyView();
    }

    @Override
    public String getViewTrackingLabel() {
        return "Presets screen";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // Sorted by user_order so the saved arrangement is restored.
        return new CursorLoader(getActivity(), PresetsContentProvider.CONTENT_URI,
                Preset.ALL_COLUMNS, null, null, "user_order");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_presets, container, false);
        actionBar = (TSPActionBar) rootView.findViewById(R.id.action_bar);
        actionBar.enableBackButton();
        Intent activityIntent = getActivity().getIntent();
        // mode changes only when the extra is present, with MODE_LOAD as the fallback value.
        if (activityIntent != null && activityIntent.hasExtra(EXTRA_MODE)) {
            mode = activityIntent.getIntExtra(EXTRA_MODE, MODE_LOAD);
        }
        if (mode == MODE_LOAD) {
            actionBar.setTitle(R.string.activity_name_presets_load);
        } else if (mode == MODE_ARRANGE) {
            actionBar.setTitle(R.string.activity_name_presets_arrange);
        }

        //Setup list view with presets
        listView = (DynamicListView) rootView.findViewById(R.id.fragment_presets_listview);
        presetsAdapter = new PresetsAdapter(getActivity(), presets);
        listView.setAdapter(presetsAdapter);
        listView.setList(presets);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //Configure empty view (for if presets list is empty)
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        Typeface font = FontStorage.getInstance(getActivity()).getRobotoRegular();
        emptyView.setTypeface(font);

        //Load presets from database
        getLoaderManager().initLoader(PRESETS_LOADER_ID, null, this);
        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        presets.clear();
        if (data.getCount() > 0) {
            data.moveToFirst();
            do {
                Preset preset = new Preset(data);
                // preset with id 1 is not listed
                if (preset.getId() != 1) {
                    presets.add(preset);
                }
            } while (data.moveToNext());
        }
        // The id map must be rebuilt after every refill so getItemId matches the new positions.
        presetsAdapter.rebuildMapAndNotifyDatasetChanged();
        checkIfNeedToShowEmptyView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onPause() {
        // Runs on every pause, in load mode too, so the order is sent even if nothing moved.
        saveNewOrderOfPresets();
        super.onPause();
    }

    public static class DeletePresetDialog extends DialogFragment {
        /**
         * The preset and its list position travel in the arguments.
         */
        public static DeletePresetDialog newInstance(Preset preset, int positionInArray) {
            //Store passed preset in bundle
            Bundle args = new Bundle();
            args.putParcelable("preset", preset);
            args.putInt("position", positionInArray);

            //Create instance of DeletePresetDialog
            DeletePresetDialog frag = new DeletePresetDialog();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //Get passed arguments
            final Preset preset = getArguments().getParcelable("preset");
            final int position = getArguments().getInt("position");

            String dialogMessage =
                    String.format(getString(R.string.dialog_preset_deletion_message), preset.getName());
            return new AlertDialog.Builder(getActivity())
                    .setMessage(dialogMessage)
                    .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Works only if this fragment was added under DEFAULT_FRAGMENT_TAG.
                            PresetsFragment fragmentPresets = ((PresetsFragment) getActivity().
                                    getFragmentManager().findFragmentByTag(DEFAULT_FRAGMENT_TAG));
                            fragmentPresets.deletePreset(preset, position);
                        }
                    })
                    .setNeutralButton(R.string.Cancel, null)
                    .show();
        }
    }

    private static class ViewHolder {
        public TextView titleTextView;
        public TextView descriptionTextView;
        public ImageView deleteImageView;
    }

    public class PresetsAdapter extends ArrayAdapter<Preset> {

        /**
         * Returned by getItemId for positions outside the map.
         */
        final int INVALID_ID = -1;
        /**
         * Maps each preset to its index at the last rebuild, using Preset equals/hashCode as keys.
         */
        HashMap<Preset, Integer> mIdMap = new HashMap<Preset, Integer>();
        private String descriptionFormat;

        public PresetsAdapter(Context context, List<Preset> objects) {
            super(context, 0, objects);
            descriptionFormat = context.getString(R.string.Exercise) + " %s, " +
                    context.getString(R.string.Rest) + " %s, " +
                    context.getString(R.string.Sets) + " %s, " +
                    context.getString(R.string.Cycles) + " %s";
            rebuildMap(objects);
        }

        private void rebuildMap(List<Preset> objects) {
            mIdMap.clear();
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            // Positions outside the range of the last rebuild return INVALID_ID.
            if (position < 0 || position >= mIdMap.size()) {
                return INVALID_ID;
            }
            Preset item = getItem(position);
            return mIdMap.get(item);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Preset preset = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_settings_title_and_subtitle, null);
                viewHolder = new ViewHolder();
                viewHolder.deleteImageView = (ImageView) convertView.findViewById(R.id.row_settings_icon);
                viewHolder.deleteImageView.setImageResource(R.drawable.selector_btn_delete);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.row_settings_title);
                viewHolder.titleTextView.setTypeface(FontStorage.getInstance(getContext()).getRobotoRegular());
                viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.row_settings_subtitle);
                viewHolder.descriptionTextView.setTypeface(FontStorage.getInstance(getContext()).getRobotoLight());
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Load mode hides the delete icon and makes the whole row load the preset; any other
            // mode wires the icon to the delete dialog.
            if (mode == MODE_LOAD) {
                viewHolder.deleteImageView.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPresetSelectionClick(preset);
                    }
                });
            } else {
                viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeletePresetDialog.newInstance(preset, position)
                                .show(getFragmentManager(), "deletePresetDialog");
                    }
                });
            }

            viewHolder.titleTextView.setText(preset.getName());

            // Fills the four %s slots in order: exercise time, rest time, sets, cycles. Example: 3
            // sets and 2 cycles end the text with the Sets label followed by "3" and the Cycles
            // label followed by "2"; Locale.US keeps the formatting independent of the device
            // locale.
            String description = String.format(Locale.US, descriptionFormat,
                    Utils.formatTimeForSixDigits(getContext(), preset.getExercise().getTotalTime()),
                    Utils.formatTimeForSixDigits(getContext(), preset.getRest().getTotalTime()),
                    preset.getNumberOfSets(),
                    preset.getNumberOfCycles());

            viewHolder.descriptionTextView.setText(description);
            // The holder is stored on every bind, which is what the recycled-view branch reads
            // back.
            convertView.setTag(viewHolder);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids are reported only on SDK 20 and above.
            if (Build.VERSION.SDK_INT < 20) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Rebuilds from the fragment's own list so ids match its current order before the views
         * refresh.
         */
        public void rebuildMapAndNotifyDatasetChanged() {
            rebuildMap(PresetsFragment.this.presets);
            super.notifyDataSetChanged();
        }
    }
}
