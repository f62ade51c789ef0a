/*
 * Shows the stored songs as a reorderable list and lets the user add, delete and reorder them. A
 * cursor loader reads songs sorted by user_order into the songs list, which the list view and the
 * adapter share, so each reload refills that same list and then rebuilds the adapter's id map.
 * Picked additions, bulk deletion and the new order are handed to BackgroundWorkService as
 * intents, while single deletions go straight to the content provider. Pausing writes back the
 * on-screen order, and resuming runs a song validity check that reports missing songs and reloads
 * when any were found.
 */
package com.briterix.tsp.fragment;

import android.app.Activity;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class ArrangeTracksFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                                   AlertDialogFragment.OnClickListener {

    public static final String DEFAULT_FRAGMENT_TAG = PresetsFragment.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to pick out the music picker's result.
     */
    private static final int    REQUEST_CODE_PICK_MUSIC            = 21;
    /**
     * Also used as the dialog's tag, so onDialogFragmentClick can tell which dialog was answered.
     */
    private static final String DIALOG_FRAGMENT_DELETE_ALL_SONGS   = "Delete All Songs";

    private ArrangeTracksAdapter adapter;
    private TextView             emptyView;
    private DynamicListView      listView;
    /**
     * The fragment changes this list object in place and never replaces it, because the list view
     * and the adapter both hold it.
     */
    private ArrayList<Song>      songs                              = new ArrayList<Song>();

    /**
     * Removes the song from storage by its id, then from the list by the position the row had when
     * it was bound. It then rebuilds the id map and updates the empty-state view.
     */
    private void deleteSong(Song song, int position) {
        Uri uri = Uri.withAppendedPath(SongsContentProvider.CONTENT_URI, String.valueOf(song.getId()));
        getActivity().getContentResolver().delete(uri, null, null);
        songs.remove(position);
        adapter.rebuildMapAndNotifyDatasetChanged();

        checkIfNeedToShotEmptyView();
    }

    private void saveNewOrderOfSongs() {
        // User orders are 1-based list positions: three songs in on-screen order get 1, 2 and 3.
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            song.setUserOrder(i + 1);
        }

        Intent intent = new Intent(getActivity(), BackgroundWorkService.class);
        intent.setAction("ACTION_UPDATE_SONGS_USER_ORDER");
        // The whole list, with the new orders, goes to the service under EXTRA_PRESETS.
        intent.putParcelableArrayListExtra("EXTRA_PRESETS", songs);
        getActivity().startService(intent);
    }

    /**
     * Switches between the empty text and the list depending on whether songs holds anything; it
     * is called after every load and every single deletion.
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

        // Cancelled picks and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_MUSIC:
                    ArrayList<Song> pickedSongs = data.getParcelableArrayListExtra("EXTRA_SONGS");
                    ArrayList<Song> pickedNewSongs = new ArrayList<Song>();

                    // Drops any picked song whose URI matches a song already listed, so picking a
                    // track again does not add it twice. The check is a nested scan, one pass over
                    // the list for each picked song.
                    for (Song newSong : pickedSongs) {
                        boolean exists = false;

                        for (Song existingSong : songs) {
                            if (existingSong.getUri().equals(newSong.getUri())) {
                                exists = true;
                                break;
                            }
                        }

                        if (!exists) {
                            pickedNewSongs.add(newSong);
                        }
                    }

                    // Numbering starts from the last listed song's user order, or from 0 for an
                    // empty list, and rises by one for each new song.
                    int userOrder;
                    if (songs.isEmpty()) {
                        userOrder = 0;
                    } else {
                        userOrder = songs.get(songs.size() - 1).getUserOrder();
                    }

                    for (Song newSong : pickedNewSongs) {
                        newSong.setUserOrder(userOrder);
                        userOrder++;
                    }

                    // Only the new songs are sent for saving; the on-screen list is left unchanged
                    // here.
                    Intent musicPickerIntent = new Intent(getActivity(), BackgroundWorkService.class);
                    musicPickerIntent.setAction("ACTION_SAVE_SONGS");
                    musicPickerIntent.putParcelableArrayListExtra("EXTRA_PRESETS", pickedNewSongs);
                    getActivity().startService(musicPickerIntent);
                    break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Rows are sorted by the user_order column, so the list shows the songs in their stored
        // order.
        CursorLoader loader = new CursorLoader(getActivity(), SongsContentProvider.CONTENT_URI,
                                               Song.ALL_COLUMNS, null, null,
                                               "user_order");
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_arrange_tracks, container, false);

        TSPActionBar actionBar = (TSPActionBar) view.findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.activity_name_arrange_tracks));
        actionBar.setImageButton(R.drawable.selector_btn_add_song, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MusicPickerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PICK_MUSIC);
            }
        });
        actionBar.enableBackButton();

        listView = (DynamicListView) view.findViewById(R.id.fragment_arrange_tracks_listview);
        // The list view gets the same songs list that the adapter wraps.
        listView.setList(songs);

        Button btnDeleteAll = (Button) view.findViewById(R.id.fragment_arrange_tracks_delete_all_button);
        btnDeleteAll.setTypeface(FontStorage.getInstance(getActivity()).getRobotoLight());
        btnDeleteAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When there are no songs, the button does nothing and no dialog is shown.
                if (!songs.isEmpty()) {
                    new AlertDialogFragment.Builder().setMessage(R.string.arrange_tracks_dialog_songs_deletion)
                                                     .setNeutralButton(R.string.Cancel)
                                                     .setPositiveButton(R.string.Remove)
                                                     .create()
                                                     .show(getFragmentManager(), DIALOG_FRAGMENT_DELETE_ALL_SONGS);
                }
            }
        });

        adapter = new ArrangeTracksAdapter(getActivity(), songs);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setTypeface(FontStorage.getInstance(getActivity()).getRobotoRegular());

        // Loader 0 is the only loader; onResume restarts it by the same id after invalid songs are
        // found.
        getLoaderManager().initLoader(0, null, this);

        return view;
    }

    @Override
    public void onDialogFragmentClick(AlertDialogFragment alertDialogFragment, DialogInterface dialogInterface, int which) {

        // Dialogs are told apart by the tag they were shown with, and only the delete-all dialog
        // is acted on.
        switch (alertDialogFragment.getTag()) {
            case DIALOG_FRAGMENT_DELETE_ALL_SONGS:
                // Only the positive Remove button starts deletion; the neutral Cancel button leads
                // to no action.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent deleteIntent = new Intent(getActivity(), BackgroundWorkService.class);
                    deleteIntent.setAction("ACTION_DELETE_SONGS");
                    // The full list goes to the service, and the list itself is not cleared here.
                    deleteIntent.putExtra("EXTRA_PRESETS", songs);
                    getActivity().startService(deleteIntent);
                }
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The list is cleared and refilled in place, so the list view and the adapter keep
        // pointing at the same list.
        songs.clear();

        // moveToFirst is called only on a non-empty cursor, so the do-while never reads a row that
        // is not there.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                Song song = new Song();
                song.inflateFromCursor(cursor);
                songs.add(song);

            } while (cursor.moveToNext());
        }

        // The id map has to be rebuilt after the list changes, because ids are looked up by song.
        adapter.rebuildMapAndNotifyDatasetChanged();
        checkIfNeedToShotEmptyView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onPause() {
        // Each pause renumbers and saves the current list order, so a reorder is kept when the
        // screen is left.
        saveNewOrderOfSongs();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        SongValidityChecker.getInstance(getActivity()).checkAsync(new SongValidityChecker.ValidityListener() {
            @Override
            public void onNotValidSongsFound(int notValidCount) {
                // A check that ends after the screen is left has no activity to tell.
                if (!isAdded()) {
                    return;
                }
                SongValidityChecker songValidityChecker = SongValidityChecker.getInstance(getActivity());
                // Missing songs recorded earlier are added to this check's count: 2 earlier plus 1
                // now gives 3, which picks the plural message.
                int onLastPlayNotValidCount = songValidityChecker.pollNotFoundPreviouslySongsCount();
                int totalNotValidCount = onLastPlayNotValidCount + notValidCount;
                showNotFoundSongsMessageIfNeeded(totalNotValidCount);

                // The loader is restarted only when the current check found invalid songs; songs
                // found missing earlier produce a message but no reload.
                if (notValidCount > 0) {
                    getLoaderManager().restartLoader(0, null, ArrangeTracksFragment.this);
                }
            }
        });
    }

    public void showNotFoundSongsMessageIfNeeded(int notFoundSongsCount) {
        if (notFoundSongsCount != 0) {
            // A count of exactly 1 picks the singular text, and any other non-zero count picks the
            // plural one. Each text is formatted with the count.
            int messageResourceId = notFoundSongsCount == 1 ? R.string.arrange_tracks_toast_track_not_found : R.string.arrange_tracks_toast_tracks_not_found;
            String message = String.format(getString(messageResourceId), notFoundSongsCount);

            Utils.showToast(getActivity(), message);
        }
    }

    public class ArrangeTracksAdapter extends ArrayAdapter<Song> {

        final int         INVALID_ID = -1;
        /**
         * Maps each song to its list index at the last rebuild. getItemId reads ids from here, so
         * the map has to be rebuilt whenever the list changes, and lookups depend on Song's equals
         * and hashCode.
         */
        HashMap<Song, Integer> mIdMap     = new HashMap<Song, Integer>();

        public ArrangeTracksAdapter(Context context, List<Song> objects) {
            super(context, 0, objects);
            rebuildMap(objects);
        }

        private void rebuildMap(List<Song> objects) {
            mIdMap.clear();
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            // Positions outside the map's size return INVALID_ID, which is -1, instead of doing a
            // lookup.
            if (position < 0 || position >= mIdMap.size()) {
                return INVALID_ID;
            }

            Song item = getItem(position);
            // The id is the song's index at the last map rebuild, so it stays with the song while
            // rows move, until the next rebuild.
            return mIdMap.get(item);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            final Song song = getItem(position);

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.row_settings_title_and_subtitle, null);

                viewHolder = new ViewHolder();

                viewHolder.deleteImageView = (ImageView) view.findViewById(R.id.row_settings_icon);
                viewHolder.deleteImageView.setImageResource(R.drawable.selector_btn_delete);

                viewHolder.titleTextView = (TextView) view.findViewById(R.id.row_settings_title);
                viewHolder.titleTextView.setTypeface(FontStorage.getInstance(getContext()).getRobotoRegular());

                viewHolder.descriptionTextView = (TextView) view.findViewById(R.id.row_settings_subtitle);
                viewHolder.descriptionTextView.setTypeface(FontStorage.getInstance(getContext()).getRobotoLight());
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The listener is attached again on every bind, so a recycled row deletes the song and
            // position it shows now.
            viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteSongDialog deleteSongDialog = DeleteSongDialog.newInstance(song, position);
                    deleteSongDialog.show(getFragmentManager(), "deleteSongDialog");
                }
            });

            viewHolder.titleTextView.setText(TspUtils.formatSongName(getActivity(), song.getArtist(), song.getTitle()));
            viewHolder.descriptionTextView.setText(TspUtils.formatAlbumName(getActivity(), song.getAlbum()));

            // The holder is stored on every bind, including the first, so recycled views can skip
            // the findViewById lookups.
            view.setTag(viewHolder);

            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids are reported only on API levels below KITKAT_WATCH; on newer levels the
            // adapter reports none.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
        }

        public void rebuildMapAndNotifyDatasetChanged() {
            rebuildMap(songs);
            super.notifyDataSetChanged();
        }
    }

    private static class ViewHolder {

        public ImageView deleteImageView;
        public TextView  descriptionTextView;

        public TextView titleTextView;
    }

    public static class DeleteSongDialog extends DialogFragment {

        /**
         * The song and position are kept in the arguments bundle, so they survive the dialog being
         * recreated.
         */
        public static DeleteSongDialog newInstance(Song song, int position) {
            Bundle args = new Bundle();
            args.putParcelable("song", song);
            args.putInt("position", position);

            DeleteSongDialog deleteSongDialog = new DeleteSongDialog();
            deleteSongDialog.setArguments(args);
            return deleteSongDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Song song = getArguments().getParcelable("song");
            final int position = getArguments().getInt("position");
            String message = String.format(getString(R.string.arrange_tracks_dialog_song_deletion),
                                           song.getTitle());

            return new AlertDialog.Builder(getActivity()).setMessage(message)
                                                         .setPositiveButton(R.string.Remove,
                                                                            new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    // The fragment is found through the activity's
                                                                                    // fragment manager, under the same tag the activity
                                                                                    // used to add it.
                                                                                    ArrangeTracksFragment parentFragment = (ArrangeTracksFragment) getActivity().getFragmentManager()
                                                                                                                                                                .findFragmentByTag(ArrangeTracksFragment.DEFAULT_FRAGMENT_TAG);
                                                                                    // deleteSong is private but can be called from this
                                                                                    // nested class; it uses the position captured when
                                                                                    // the row was bound.
                                                                                    parentFragment.deleteSong(song, position);
                                                                                }
                                                                            })
                                                         .setNeutralButton(R.string.Cancel, null)
                                                         .show();
        }
    }
}
