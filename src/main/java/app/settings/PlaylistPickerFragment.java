/*
 * Lists the device's audio playlists from MediaStore and lets the user select several. The cursor
 * built by onCreateLoader feeds PlaylistAdapter, which draws one row per playlist and marks those
 * held in selectedPlaylists. Tapping a row adds or removes its Playlist through the add and remove
 * click listeners; adding also runs a PlaylistTask on a new single-thread executor. loadTracks
 * turns a cursor of playlist members into Song objects for a playlist. Playlists compare by id
 * alone, and the selection survives recreation through onSaveInstanceState and onCreate.
 */
package app.settings;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.content.res.ResourcesCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import ui.fonts.AppTypefaces;
import ui.listeners.PlaylistTask;
import workout.Song;

public class PlaylistPickerFragment extends BasicListSettingsFragment {

    public static final Uri PLAYLIST_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    /**
     * Filled in onCreate; onCreateLoader, getView and loadTracks read it, so none of them may run
     * before onCreate.
     */
    public QueryColumns columns;
    /**
     * Membership is decided by Playlist id, so a fresh Playlist built from a row's id matches the
     * selected entry with that id.
     */
    public HashSet<Playlist> selectedPlaylists = new HashSet<>();

    /**
     * Parcelable so the selection can go into the saved-state Bundle; two instances with the same
     * id but different tracks count as one set entry.
     */
    public static final class Playlist implements Parcelable {

        public final String id;
        /**
         * Empty until loadTracks assigns a new list; that method replaces the list rather than
         * adding to it.
         */
        public ArrayList<Song> tracks = new ArrayList<>();

        public Playlist(String id) {
            this.id = id;
        }

        /**
         * Reads fields in the order writeToParcel writes them: id, then tracks.
         */
        public Playlist(Parcel in) {
            this.id = in.readString();
            this.tracks = in.createTypedArrayList(Song.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(id);
            out.writeTypedList(tracks);
        }

        public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
            public Playlist createFromParcel(Parcel in) {
                return new Playlist(in);
            }

            public Playlist[] newArray(int size) {
                return new Playlist[size];
            }
        };

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Playlist)) {
                return false;
            }
            Playlist other = (Playlist) obj;
            return other.id.equals(id);
        }

    }

    /**
     * A row's child views, kept as the view's tag so recycled rows skip findViewById.
     */
    public static final class RowViewHolder {
        public TextView titleView;
        public ImageView checkView;
    }

    /* URI and column names used to query the device playlists */
    public final class QueryColumns {
        public Uri uri;
        public String idColumn;
        public String nameColumn;
        public String audioIdColumn;

        public QueryColumns() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the selection saved by onSaveInstanceState; on a first start, or if the key is
        // absent, the set stays empty.
        if (savedInstanceState != null) {
            String persistanceKey = "INSTANCE_STATE_SELECTED_PLAYLISTS";
            if (savedInstanceState.containsKey(persistanceKey)) {
                ArrayList<Playlist> selectedList = savedInstanceState.getParcelableArrayList(persistanceKey);
                selectedPlaylists = new HashSet<>(selectedList);
            }
        }
        // Columns are set on every create, restored or not; audioIdColumn is used only by
        // loadTracks on member cursors.
        columns = new QueryColumns();
        columns.uri = PLAYLIST_URI;
        columns.idColumn = MediaStore.Audio.Playlists._ID;
        columns.nameColumn = MediaStore.Audio.Playlists.NAME;
        columns.audioIdColumn = MediaStore.Audio.Playlists.Members.AUDIO_ID;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A Bundle holds Parcelable lists, not sets, so the set is copied into an ArrayList under
        // the key onCreate reads back.
        outState.putParcelableArrayList("INSTANCE_STATE_SELECTED_PLAYLISTS", new ArrayList<>(selectedPlaylists));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection holds only id and name, with no selection or sort order; getView reads
        // both columns by name.
        return new CursorLoader(requireActivity(), columns.uri, new String[] {
                columns.idColumn, columns.nameColumn
        }, null, null, null);
    }

    @Override
    public BaseAdapter createAdapter() {
        return new PlaylistAdapter();
    }

    @Override
    public int getEmptyTextResId() {
        return com.briterix.tsp.R.string.music_picker_no_playlists;
    }

    public final class PlaylistAdapter extends BaseAdapter {

        public int leftMargin;
        public int rightMargin;
        /**
         * -1 means not computed yet; it is set when the first row is inflated and reused for all
         * rows after that.
         */
        public int checkedOffset = -1;
        // Owning fragment, reached by the track loading task
        public final PlaylistPickerFragment picker = PlaylistPickerFragment.this;

        public PlaylistAdapter() {

        }

        @Override
        public int getCount() {
            // Zero rows while the cursor is null, so the list is empty until one is present.
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from the cursor in getView, so no item object or stable id is
            // offered.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Cursor cursor = PlaylistPickerFragment.this.cursor;
            // The shared cursor is moved to this row before any column is read.
            cursor.moveToPosition(position);
            String name = cursor.getString(cursor.getColumnIndex(columns.nameColumn));

            RowViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(requireActivity());
                convertView = inflater.inflate(com.briterix.tsp.R.layout.row_settings_title_and_subtitle, null);
                holder = new RowViewHolder();
                convertView.setTag(holder);
                holder.titleView = (TextView) convertView.findViewById(com.briterix.tsp.R.id.row_settings_title);
                holder.titleView.setTypeface(AppTypefaces.getInstance(requireActivity()).robotoRegular);
                TextView subtitleView = (TextView) convertView.findViewById(com.briterix.tsp.R.id.row_settings_subtitle);
                subtitleView.setVisibility(View.GONE);
                View iconView = convertView.findViewById(com.briterix.tsp.R.id.row_settings_icon);
                iconView.setVisibility(View.GONE);
                holder.checkView = (ImageView) convertView.findViewById(com.briterix.tsp.R.id.row_settings_additional_button);
                holder.checkView.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.checkView.getLayoutParams();
                // Margins as inflated, recorded so checked rows can add checkedOffset to them and
                // unchecked rows can return to them.
                leftMargin = marginLayoutParams.leftMargin;
                rightMargin = marginLayoutParams.rightMargin;
                if (checkedOffset == -1) {
                    Drawable checkedIcon = ResourcesCompat.getDrawable(getResources(), com.briterix.tsp.R.drawable.selector_btn_add_song, requireActivity().getTheme());
                    int dotsize = getResources().getDimensionPixelSize(com.briterix.tsp.R.dimen.selection_dot_width_height);
                    // Half the width gap between the add icon and the selection dot. For example,
                    // a 48 px icon and a 24 px dot give 12 px, which is added to both margins so
                    // the smaller dot sits centred where the icon was.
                    checkedOffset = (checkedIcon.getIntrinsicWidth() - dotsize) / 2;
                }
            }
            else {
                holder = (RowViewHolder) convertView.getTag();
            }
            holder.titleView.setText(name);

            cursor = PlaylistPickerFragment.this.cursor;
            String playlistId = cursor.getString(cursor.getColumnIndex(columns.idColumn));
            Playlist playlist = new Playlist(playlistId);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.checkView.getLayoutParams();
            // The click listener is replaced on every bind, so a recycled row always acts on its
            // current playlist and state.
            if (selectedPlaylists.contains(playlist)) {
                holder.checkView.setBackgroundResource(com.briterix.tsp.R.drawable.shape_value_picker_checked);
                marginLayoutParams.setMargins(leftMargin + checkedOffset, marginLayoutParams.topMargin, rightMargin + checkedOffset, marginLayoutParams.bottomMargin);
                convertView.setOnClickListener(new PlaylistRemoveClickListener(this, playlist));
            }
            else {
                holder.checkView.setBackgroundResource(com.briterix.tsp.R.drawable.selector_btn_add_song);
                marginLayoutParams.setMargins(leftMargin, marginLayoutParams.topMargin, rightMargin, marginLayoutParams.bottomMargin);
                convertView.setOnClickListener(new PlaylistAddClickListener(this, position, playlist));
            }

            return convertView;
        }

        /**
         * Removes the set entry equal to playlist and refreshes the list only when one was found;
         * a miss changes nothing.
         */
        public void removePlaylist(Playlist playlist) {
            try {
                Iterator<Playlist> iterator = selectedPlaylists.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().equals(playlist)) {
                        iterator.remove();
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
            catch (Throwable e) {
                // A failed change leaves the selection as it was
            }
        }

        /**
         * The set ignores a playlist whose id is already in it, but the list is still refreshed
         * and a PlaylistTask started on every call.
         */
        public void addPlaylist(int position, Playlist playlist) {
            try {
                PlaylistPickerFragment.this.cursor.moveToPosition(position);
                selectedPlaylists.add(playlist);
                notifyDataSetChanged();
                // The playlist's tracks are loaded off the main thread
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new PlaylistTask(this, 1, playlist));
                // shutdown lets the queued task finish and then ends the thread, so each add uses
                // its own short-lived thread.
                executor.shutdown();
            }
            catch (Throwable e) {
                // A failed change leaves the selection as it was
            }
        }
    }

    public void loadTracks(Playlist playlist, Cursor cursor) {
        // A null or empty cursor leaves playlist.tracks unchanged.
        if (cursor != null && cursor.getCount() > 0) {
            ArrayList<Song> tracks = new ArrayList<>();
            cursor.moveToFirst();
            do {
                Song song = new Song();
                long audioId = cursor.getLong(cursor.getColumnIndex(columns.audioIdColumn));
                // The song URI is the media content URI with the member's audio id appended, so
                // audio id 42 gives a URI ending in /42.
                song.uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(audioId));
                // Title, album and artist come from the same row, so the cursor must carry these
                // media columns as well as the audio id.
                song.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                song.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                song.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                tracks.add(song);

            }
            while (cursor.moveToNext());
            // The list is assigned only after every row is read, so an exception midway leaves the
            // old tracks in place.
            playlist.tracks = tracks;
        }
    }

}
