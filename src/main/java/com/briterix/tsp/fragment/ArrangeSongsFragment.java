/*
 * Shows the user's saved songs in a reorderable list and lets the user add songs through a picker,
 * delete one song or all of them, and persist the order. The songs are loaded from the songs
 * content provider, sorted by user order. The single songs list is shared by the list view, the
 * adapter and every handler: onLoadFinished refills it, deleteSong removes from it, and onPause
 * renumbers it and hands it to a background service. Additions and bulk deletion are not applied
 * to the list directly but sent to that service as intents. On each resume an asynchronous
 * validity check reports missing songs by toast and restarts the loader when any were found.
 */
package com.briterix.tsp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.MusicPickerActivity;
import com.briterix.tsp.app.BackgroundWorkService;
import com.briterix.tsp.dialog.AlertDialogFragment;
import com.briterix.tsp.model.Song;
import com.briterix.tsp.provider.SongsContentProvider;
import com.briterix.tsp.sound.SongValidityChecker;
import com.briterix.tsp.util.TspUtils;
import com.briterix.tsp.util.Utils;
import com.briterix.tsp.widget.DynamicListView;
import com.briterix.tsp.widget.TSPActionBar;
import com.briterix.util.FontStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the cursor loader callbacks for the saved songs and as the click listener of the
 * delete-all confirmation dialog.
 */
public class ArrangeSongsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AlertDialogFragment.OnClickListener {

    /**
     * The permission is named by its string; it is checked before the music picker is opened.
     */
    private static final String READ_EXTERNAL_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";

    /**
     * Tag under which the delete-all dialog is shown; onDialogFragmentClick switches on it to tell
     * that dialog apart.
     */
    private static final String DIALOG_FRAGMENT_DELETE_ALL_SONGS = "Delete All Songs";
    /**
     * These request codes are the values matched in onActivityResult and
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PICK_MUSIC = 21;
    private static final int REQUEST_CODE_REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 55;

    /**
     * DeleteSongDialog looks this fragment up by this tag, so the fragment must be added under
     * this exact string for a single-song deletion to reach it.
     */
    public static final String DEFAULT_FRAGMENT_TAG = PresetsFragment.class.getSimpleName();

    private DynamicListView listView;
    private TextView emptyView;
    private ArrangeSongsAdapter adapter;
    private Resources resources;
    /**
     * One list is shared with the list view and the adapter, so changes made here show once the
     * adapter is notified; it is created once and only cleared and refilled, never replaced.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    /**
     * Opens the picker at once when read access is already granted; otherwise it asks for it, and
     * on a grant onRequestPermissionsResult starts the picker.
     */
    private void checkPermissionAndStartMusicPickerActivity() {
        if (ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE_PERMISSION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{READ_EXTERNAL_STORAGE_PERMISSION},
                    REQUEST_CODE_REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);

        } else {
            startMusicPickerActivity();
        }
    }

    /**
     * Deletes the song's row through the content URI with the song id appended, then removes the
     * entry at position and rebuilds the adapter's id map. The position is the one captured when
     * the row was bound, so it must still index the same song in songs.
     */
    private void deleteSong(Song song, int position) {
        final String songIdAsString = String.valueOf(song.getId());
        Uri uri = Uri.withAppendedPath(SongsContentProvider.CONTENT_URI, songIdAsString);
        getActivity().getContentResolver().delete(uri, null, null);
        songs.remove(position);
        adapter.rebuildMapAndNotifyDatasetChanged();

        checkIfNeedToShotEmptyView();
    }

    /**
     * Rewrites every song's user order as its 1-based place in the list, then sends the whole list
     * to the background service to store. The pre-increment in the loop body both advances the
     * index and supplies the order: with three songs, index 0 gets 1, index 1 gets 2 and index 2
     * gets 3, after which index is 3 and the loop ends.
     */
    private void saveNewOrderOfSongs() {
        for (int index = 0; index < songs.size();) {
            Song song = songs.get(index);
            song.setUserOrder(++index);
        }

        Intent intent = new Intent(getActivity(), BackgroundWorkService.class);
        intent.setAction("ACTION_UPDATE_SONGS_USER_ORDER");
        intent.putParcelableArrayListExtra("EXTRA_PRESETS", songs);
        getActivity().startService(intent);
    }

    private void startMusicPickerActivity() {
        startActivityForResult(new Intent(getActivity(), MusicPickerActivity.class), REQUEST_CODE_PICK_MUSIC);
    }

    /**
     * With no songs, shows the empty text and hides the list, and does the reverse otherwise; it
     * runs after every load and deletion and on resume.
     */
    public void checkIfNeedToShotEmptyView() {
        if (songs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getViewTrackingLabel() {
        return "Arrange tracks screen";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are dropped before the request code is
        // checked.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == REQUEST_CODE_PICK_MUSIC) {
            ArrayList<Song> songsParcelable = data.getParcelableArrayListExtra("EXTRA_SONGS");

            ArrayList<Song> selectedNewSongs = new ArrayList<>();

            // Keeps only those picked songs whose URI matches no song already in the list; each
            // picked song is compared against every current one.
            for (Song songParcelable : songsParcelable) {
                boolean alreadyExists = false;

                for (Song song: songs) {
                    if (song.getUri().equals(songParcelable.getUri())) {
                        alreadyExists = true;
                        break;
                    }
                }

                if (!alreadyExists) {
                    selectedNewSongs.add(songParcelable);
                }
            }

            // New songs continue from the last listed song's user order, or from 0 when the list
            // is empty. For example, with a last user order of 4, two new songs get 4 and 5.
            int order = 0;

            // Get user order of the last saved song.
            if (!songs.isEmpty()) {
                order = songs.get(songs.size() - 1).getUserOrder();
            }

            // Assign user order to new songs.
            for (Song song : selectedNewSongs) {
                song.setUserOrder(order);
                ++order;
            }

            // Save new songs.
            Intent intent = new Intent(getActivity(), BackgroundWorkService.class);
            // The new songs are only sent to the service here; this method does not add them to
            // songs.
            intent.setAction("ACTION_SAVE_SONGS");
            intent.putParcelableArrayListExtra("EXTRA_PRESETS", selectedNewSongs);
            getActivity().startService(intent);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries all song columns with no filter, sorted by the user_order column, so the list
        // starts in the saved order.
        return new CursorLoader(getActivity(),
                SongsContentProvider.CONTENT_URI,
                Song.ALL_COLUMNS,
                null,
                null,
                "user_order");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_arrange_songs, container, false);

        TSPActionBar actionBar = (TSPActionBar) mainView.findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.activity_name_arrange_songs));
        actionBar.setImageButton(R.drawable.selector_btn_add_song, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissionAndStartMusicPickerActivity();
            }
        });
        actionBar.enableBackButton();

        resources = getActivity().getResources();

        listView = (DynamicListView) mainView.findViewById(R.id.fragment_arrange_songs_listview);
        // The drag-enabled list gets the same list object that the adapter uses.
        listView.setList(songs);

        Button deleteAllSongsButton = (Button) mainView.findViewById(R.id.fragment_arrange_songs_delete_all_button);
        deleteAllSongsButton.setTypeface(FontStorage.getInstance(getActivity()).getRobotoLight());
        deleteAllSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation is shown only when there is something to delete, and its answer
                // comes back through onDialogFragmentClick.
                if (!songs.isEmpty()) {
                    AlertDialogFragment.Builder alertDialogFragmentBuilder = new AlertDialogFragment.Builder();
                    alertDialogFragmentBuilder.setMessage(R.string.arrange_songs_dialog_songs_deletion)
                            .setNeutralButton(R.string.Cancel)
                            .setPositiveButton(R.string.Remove)
                            .create()
                            .show(getFragmentManager(), DIALOG_FRAGMENT_DELETE_ALL_SONGS);
                }
            }
        });

        adapter = new ArrangeSongsAdapter(getActivity(), songs);
        listView.setAdapter(adapter);
        listView.setChoiceMode(DynamicListView.CHOICE_MODE_SINGLE);

        emptyView = (TextView) mainView.findViewById(R.id.empty_view);
        emptyView.setTypeface(FontStorage.getInstance(getActivity()).getRobotoRegular());

        // Starts loader 0 with this fragment as its callbacks; onLoadFinished fills songs once the
        // query returns.
        getLoaderManager().initLoader(0, null, this);

        return mainView;
    }

    @Override
    public void onDialogFragmentClick(AlertDialogFragment fragment, DialogInterface dialog, int which) {
        final String tag = fragment.getTag();

        // Dialogs are told apart by their fragment tag. Only the delete-all tag is handled, and
        // only its positive button acts, sending the whole current list to the service for
        // deletion.
        switch (tag) {
            case DIALOG_FRAGMENT_DELETE_ALL_SONGS:
                if (which == DialogInterface.BUTTON_POSITIVE) { // Remove
                    Intent intent = new Intent(getActivity(), BackgroundWorkService.class);
                    intent.setAction("ACTION_DELETE_SONGS");
                    intent.putExtra("EXTRA_PRESETS", songs);
                    getActivity().startService(intent);
                }
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Clearing before refilling makes a reload replace the list rather than append to it.
        songs.clear();

        // The count is checked before moving to the first row, so the do-while loop never reads
        // from an empty cursor.
        if (data.getCount() > 0) {
            data.moveToFirst();

            do {
                Song song = new Song();
                song.inflateFromCursor(data);
                songs.add(song);
            } while (data.moveToNext());
        }

        // The id map is rebuilt from the refilled list before notifying, so item ids match the new
        // positions.
        adapter.rebuildMapAndNotifyDatasetChanged();

        checkIfNeedToShotEmptyView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onPause() {
        // The order is saved before the base class pauses, so each time the screen is left,
        // whatever order the list then holds is sent for storage.
        saveNewOrderOfSongs();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant starts the picker. A denial, or an empty result array, which Android delivers
        // when the request is interrupted, does nothing.
        if (requestCode == REQUEST_CODE_REQUEST_READ_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startMusicPickerActivity();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty view is refreshed first, before the asynchronous validity check is started.
        checkIfNeedToShotEmptyView();

        SongValidityChecker.getInstance(getActivity()).checkAsync(new SongValidityChecker.ValidityListener() {
            @Override
            public void onNotValidSongsFound(int songsCount) {
                // A check that ends after the screen is left has no activity to tell.
                if (!isAdded()) {
                    return;
                }
                // The toast count adds the songs found missing now to whatever count the checker
                // returns for songs missing earlier; for example, 2 now and 1 before gives a toast
                // for 3.
                int notFoundBefore = SongValidityChecker.getInstance(getActivity()).pollNotFoundPreviouslySongsCount();
                showNotFoundSongsMessageIfNeeded(songsCount + notFoundBefore);

                // Only a nonzero current count reloads the list from the provider.
                if (songsCount > 0) {
                    getLoaderManager().restartLoader(0, null, ArrangeSongsFragment.this);
                }
            }
        });
    }

    /**
     * Zero shows nothing. Exactly one song picks the singular template and any other count the
     * plural one, and the count is filled in, so 1 gives the singular text and 3 the plural.
     */
    public void showNotFoundSongsMessageIfNeeded(int songsCount) {
        if (songsCount == 0) {
            return;
        }

        String messageTemplate = songsCount == 1 ?
                getString(R.string.arrange_songs_toast_song_not_found) :
                getString(R.string.arrange_songs_toast_songs_not_found);

        String message = String.format(messageTemplate, songsCount);
        Utils.showToast(getActivity(), message);
    }

    /**
     * Confirmation dialog for deleting one song. The song and its list position travel in the
     * arguments bundle, so they survive re-creation of the dialog. On Remove it looks up the
     * hosting ArrangeSongsFragment by DEFAULT_FRAGMENT_TAG and calls its deleteSong.
     */
    public static class DeleteSongDialog extends DialogFragment {
        public static DeleteSongDialog newInstance(Song song, int position) {
            Bundle args = new Bundle();
            args.putParcelable("song", song);
            args.putInt("position", position);

            DeleteSongDialog dialog = new DeleteSongDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Song song = getArguments().getParcelable("song");
            final int position = getArguments().getInt("position");

            // The song title is filled into the deletion message template.
            String message = String.format(getString(R.string.arrange_songs_dialog_song_deletion), song.getTitle());

            return new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.Remove, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ArrangeSongsFragment object = (ArrangeSongsFragment)
                                    getActivity().getFragmentManager().findFragmentByTag(DEFAULT_FRAGMENT_TAG);

                            object.deleteSong(song, position);
                        }
                    })
                    .setNeutralButton(R.string.Cancel, null)
                    .show();
        }
    }

    /*
      ****************************************************************
      ********************************************************************
      ********************************************************** ADAPTER
      ***********************************************************************
     */
    public class ArrangeSongsAdapter extends ArrayAdapter<Song> {

        /**
         * Id that getItemId returns for positions outside the map.
         */
        private static final int INVALID_ID = -1;

        /**
         * Maps each song to its index in the list. getItemId answers from this map, so it has to
         * be rebuilt whenever the list changes.
         */
        HashMap<Song, Integer> mIdMap = new HashMap<>();

        /**
         * Passes the list itself to ArrayAdapter, which reads from that list, and builds the id
         * map from it once.
         */
        public ArrangeSongsAdapter(Context context, List<Song> presets) {
            super(context, 0, presets);

            rebuildMap(presets);
        }

        private void rebuildMap(List<Song> presets) {
            mIdMap.clear();
            for (int i = 0; i < presets.size(); ++i) {
                mIdMap.put(presets.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            // Positions outside 0 to size minus one return INVALID_ID instead of touching the
            // list.
            if (position < 0 || position >= mIdMap.size()) {
                return INVALID_ID;
            }

            Song item = getItem(position);
            return mIdMap.get(item);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Song song = getItem(position);
            ViewHolder holder;

            // A new row is inflated only when there is no view to reuse; otherwise the holder
            // stored in the reused view's tag is taken back.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_settings_title_and_subtitle, null);

                holder = new ViewHolder();

                holder.deleteImageView = (ImageView) convertView.findViewById(R.id.row_settings_icon);
                holder.deleteImageView.setImageResource(R.drawable.selector_btn_delete);

                holder.titleTextView = (TextView) convertView.findViewById(R.id.row_settings_title);
                holder.titleTextView.setTypeface(FontStorage.getInstance(getContext()).getRobotoRegular());

                holder.descriptionTextView = (TextView) convertView.findViewById(R.id.row_settings_subtitle);
                holder.descriptionTextView.setTypeface(FontStorage.getInstance(getContext()).getRobotoLight());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The delete listener is set on every bind, not only on inflation, because a reused
            // row may now show another song at another position.
            holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteSongDialog.newInstance(song, position)
                            .show(getFragmentManager(), "deleteSongDialog");
                }
            });

            holder.titleTextView.setText(
                    TspUtils.formatSongName(
                            getActivity(),
                            song.getArtist(),
                            song.getTitle()));

            holder.descriptionTextView.setText(
                    TspUtils.formatAlbumName(
                            getActivity(),
                            song.getAlbum()));

            // The holder is stored on both paths, which is what lets the else branch above read it
            // from a reused row.
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are reported as stable only on platform versions below KITKAT_WATCH; from that
            // version on the adapter says they are not.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
        }

        /**
         * Rebuilds the map from the fragment's songs list, which is the same list the adapter
         * holds, and then tells the views to redraw.
         */
        public void rebuildMapAndNotifyDatasetChanged() {
            rebuildMap(songs);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's three views so that a reused row needs no new lookups.
     */
    private static class ViewHolder {
        public ImageView deleteImageView;
        public TextView titleTextView;
        public TextView descriptionTextView;
    }
}
