/*
 * Lists music playlists from one of two content providers and lets the user toggle playlists into
 * a selection whose songs are merged later. onCreate reads ARG_MODE and fills contentProviderInfo
 * with the provider URI and column names, so it must run before onCreateLoader and the adapter
 * read them. The adapter draws each row from the base class's cursor; tapping an unselected row
 * adds a PlaylistData to selectedPlaylists and starts ParsePlaylistTask, which queries that
 * playlist's members off the main thread and fills its songs. Tapping a selected row removes it.
 * getPickedSongs flattens the selection, and the selection, parsed songs included, is saved and
 * restored across recreation.
 */
package com.briterix.tsp.fragment;

import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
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

import com.briterix.tsp.R;
import com.briterix.tsp.model.Song;
import com.briterix.util.FontStorage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class PlaylistPickerFragment extends BaseListMusicFragment {

    public static final String CONTENT_PROVIDER_NAME_GOOGLE_MUSIC = "com.google.android.music.MusicContent";
    public static final String ARG_MODE = "ARG_MODE";
    public static final int MODE_ANDROID_PLAYLISTS = 1;
    public static final int MODE_GOOGLE_MUSIC_PLAYLISTS = 2;
    private static final String LOADER_COLUMNS_ANDROID_PLAYLIST_ID = MediaStore.Audio.Playlists._ID;
    /**
     * Both modes use the same _ID column for the playlist id.
     */
    private static final String LOADER_COLUMNS_GOOGLE_MUSIC_PLAYLIST_ID = MediaStore.Audio.Playlists._ID;
    private static final String LOADER_COLUMNS_ANDROID_PLAYLIST_NAME = MediaStore.Audio.Playlists.NAME;
    /**
     * Display-name column used instead of Playlists.NAME when googleMusicModeEnabled is true.
     */
    private static final String LOADER_DISPLAY_COLUMN_GOOGLE_MUSIC_PLAYLISTS = "playlist_name";
    private static final String LOADER_COLUMNS_ANDROID_SONG_ID_IN_PLAYLIST = MediaStore.Audio.Playlists.Members.AUDIO_ID;
    /**
     * Member column holding the audio id in googleMusicModeEnabled mode; its value is appended to
     * the media URI just like AUDIO_ID.
     */
    private static final String LOADER_COLUMNS_GOOGLE_MUSIC_SONG_ID_IN_PLAYLIST = "SourceId";
    /**
     * Read as an int in parseSongsCursor; a value of 1 makes the row be skipped.
     */
    private static final String LOADER_COLUMNS_GOOGLE_MUSIC_SONG_HAS_REMOTE = "hasRemote";
    private static final String INSTANCE_STATE_SELECTED_PLAYLISTS = "INSTANCE_STATE_SELECTED_PLAYLISTS";
    private static final Uri CONTENT_PROVIDER_URI_ANDROID = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    private static final Uri CONTENT_PROVIDER_URI_GOOGLE_PLAY_MUSIC = Uri.parse("content://" + CONTENT_PROVIDER_NAME_GOOGLE_MUSIC + "/playlists");
    /**
     * Set keyed by playlist id through PlaylistData.equals/hashCode, so selecting the same id
     * twice keeps one entry.
     */
    private HashSet<PlaylistData> selectedPlaylists = new HashSet<>();
    /**
     * Set once in onCreate and read by parseSongsCursor, getHeaderTitle and ContentProviderInfo to
     * switch URIs and columns.
     */
    private boolean googleMusicModeEnabled;
    private ContentProviderInfo contentProviderInfo;

    /**
     * Intentionally empty body, so calls to it have no effect.
     */
    private void log(String msg) {
    }

    /**
     * Builds playlistData.songs from a members cursor. With zero rows the existing songs list is
     * left as is; the cursor is closed in every case once this method is reached. A null cursor
     * throws here and is caught by processPlaylistPicked.
     */
    private void parseSongsCursor(PlaylistData playlistData, Cursor cursor) {
        if (cursor.getCount() > 0) {
            ArrayList<Song> songs = new ArrayList<>();
            cursor.moveToFirst();
            do {
                Song song = new Song();
                // Inside a do-while, continue jumps to the moveToNext() condition, so a skipped
                // row still advances the cursor. Example: 3 rows with the middle one hasRemote = 1
                // yields 2 songs.
                if (googleMusicModeEnabled) {
                    int googleMusicHasRemote = cursor.getInt(cursor.getColumnIndex(LOADER_COLUMNS_GOOGLE_MUSIC_SONG_HAS_REMOTE));
                    boolean hasRemote = googleMusicHasRemote == 1;
                    if (hasRemote) {
                        //song is not uploaded manually from storage to Google Play Music
                        continue;
                    }
                }
                long songId = cursor.getLong(cursor.getColumnIndex(contentProviderInfo.songIdInPlayListColumn));
                // The audio id becomes a media-store item URI, e.g. id 42 gives
                // EXTERNAL_CONTENT_URI + "/42", regardless of which provider listed it.
                song.setUri(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(songId)));
                song.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                song.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                songs.add(song);
                log("Parsed song " + song.getUri() + " " + song);
            } while (cursor.moveToNext());
            // Replaces the list wholesale; if every row was skipped the playlist ends up with an
            // empty list.
            playlistData.songs = songs;
        }
        cursor.close();
    }

    @Override
    protected BaseAdapter getAdapter() {
        // A new adapter instance is built on each call.
        return new PlaylistsCursorAdapter();
    }

    @Override
    protected int getEmptyViewStringResId() {
        return R.string.music_picker_no_playlists;
    }

    @Override
    protected String getHeaderTitle() {
        // A header is shown only in googleMusicModeEnabled mode; null means no header.
        if (googleMusicModeEnabled) {
            return getString(R.string.music_picker_header_google_music_only_manually_copied_songs);
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the selection including each playlist's parsed songs, so getPickedSongs works
        // without querying again.
        if (savedInstanceState != null && savedInstanceState.containsKey(INSTANCE_STATE_SELECTED_PLAYLISTS)) {
            ArrayList<PlaylistData> playlistsFromBundle = savedInstanceState.getParcelableArrayList(INSTANCE_STATE_SELECTED_PLAYLISTS);
            selectedPlaylists = new HashSet<>(playlistsFromBundle);
        }
        contentProviderInfo = new ContentProviderInfo();
        // getArguments() is dereferenced, so arguments must be set; any value but
        // MODE_GOOGLE_MUSIC_PLAYLISTS, including a missing key read as 0, selects the Android
        // playlists.
        googleMusicModeEnabled = getArguments().getInt(ARG_MODE) == MODE_GOOGLE_MUSIC_PLAYLISTS;
        if (googleMusicModeEnabled) {
            contentProviderInfo.contentProviderUri = CONTENT_PROVIDER_URI_GOOGLE_PLAY_MUSIC;
            contentProviderInfo.idColumn = LOADER_COLUMNS_GOOGLE_MUSIC_PLAYLIST_ID;
            contentProviderInfo.displayNameColumn = LOADER_DISPLAY_COLUMN_GOOGLE_MUSIC_PLAYLISTS;
            contentProviderInfo.songIdInPlayListColumn = LOADER_COLUMNS_GOOGLE_MUSIC_SONG_ID_IN_PLAYLIST;
        } else {
            contentProviderInfo.contentProviderUri = CONTENT_PROVIDER_URI_ANDROID;
            contentProviderInfo.idColumn = LOADER_COLUMNS_ANDROID_PLAYLIST_ID;
            contentProviderInfo.displayNameColumn = LOADER_COLUMNS_ANDROID_PLAYLIST_NAME;
            contentProviderInfo.songIdInPlayListColumn = LOADER_COLUMNS_ANDROID_SONG_ID_IN_PLAYLIST;
        }

    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        try {
            // The projection holds only the id and display-name columns that getView reads by
            // name. Any failure is printed and null is returned.
            return new CursorLoader(getActivity(), contentProviderInfo.contentProviderUri,
                    new String[]{contentProviderInfo.idColumn, contentProviderInfo.displayNameColumn},
                    null, null, null);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The HashSet is copied into an ArrayList because the Bundle stores parcelables as a list.
        ArrayList<PlaylistData> playlistsForBundle = new ArrayList<>();
        Iterator<PlaylistData> iterator = selectedPlaylists.iterator();
        while (iterator.hasNext()) {
            playlistsForBundle.add(iterator.next());
        }
        outState.putParcelableArrayList(INSTANCE_STATE_SELECTED_PLAYLISTS, playlistsForBundle);
        super.onSaveInstanceState(outState);
    }

    /**
     * Order follows HashSet iteration, not selection order; contains() relies on Song.equals to
     * drop a song found in several playlists. A playlist whose ParsePlaylistTask has not finished
     * still contributes its current, possibly empty, songs list.
     */
    public ArrayList<Song> getPickedSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        Iterator<PlaylistData> playlistIterator = selectedPlaylists.iterator();
        while (playlistIterator.hasNext()) {
            PlaylistData playlistData = playlistIterator.next();
            Iterator<Song> songIterator = playlistData.songs.iterator();
            while (songIterator.hasNext()) {
                Song song = songIterator.next();
                if (!songs.contains(song)) {
                    songs.add(song);
                }
            }
        }
        return songs;
    }

    /**
     * Runs on ParsePlaylistTask's background thread. Any failure, e.g. a non-numeric id in Android
     * mode, is printed and leaves the playlist's songs unchanged.
     */
    protected void processPlaylistPicked(PlaylistData playlistData) {
        try {
            ContentResolver contentResolver = getActivity().getContentResolver();
            Cursor songIdsCursor = contentResolver.query(contentProviderInfo.getPlaylistUri(playlistData.id),
                    contentProviderInfo.getProjectionForSongInPlaylist(),
                    null,
                    null,
                    null
            );

            parseSongsCursor(playlistData, songIdsCursor);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Selected playlist: its id plus the songs parsed for it. The parcel constructor must read
     * fields in the same order writeToParcel writes them: id, then songs.
     */
    private static class PlaylistData implements Parcelable {

        public static final Creator<PlaylistData> CREATOR = new Creator<PlaylistData>() {
            @Override
            public PlaylistData createFromParcel(Parcel in) {
                return new PlaylistData(in);
            }

            @Override
            public PlaylistData[] newArray(int size) {
                return new PlaylistData[size];
            }
        };
        /**
         * Kept as the string read from the cursor; Android mode parses it with Long.parseLong when
         * building the members URI.
         */
        private String id;
        private ArrayList<Song> songs = new ArrayList<>();

        public PlaylistData(String id) {
            this.id = id;
        }

        protected PlaylistData(Parcel in) {
            id = in.readString();
            songs = in.createTypedArrayList(Song.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeTypedList(songs);
        }

        /**
         * Equality uses only the id, so a fresh PlaylistData(id) built in getView matches a
         * selected one that already carries songs.
         */
        @Override
        public boolean equals(Object obj) {
            PlaylistData otherPlaylist = (PlaylistData) obj;
            return otherPlaylist.id.equals(id);
        }

        @Override
        public int hashCode() {
            // Hashes the id alone, matching equals so HashSet lookups by id work.
            return id.hashCode();
        }
    }

    private static class ViewHolder {
        TextView titleTextView;
        ImageView additionalButton;
    }

    /**
     * Non-static inner class: its methods read the outer googleMusicModeEnabled and
     * contentProviderInfo fields.
     */
    private class ContentProviderInfo {
        public Uri contentProviderUri;
        public String idColumn;
        public String displayNameColumn;
        public String songIdInPlayListColumn;

        /**
         * googleMusicModeEnabled mode builds ".../playlists/<id>/members"; otherwise the
         * media-store members URI for the external volume needs a numeric id.
         */
        public Uri getPlaylistUri(String playlistId) {
            if (googleMusicModeEnabled) {
                return Uri.parse("content://" + CONTENT_PROVIDER_NAME_GOOGLE_MUSIC + "/playlists/" + playlistId + "/members");
            } else {
                return MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistId));
            }
        }

        /**
         * Both projections carry the id, audio-id, artist, title and album columns
         * parseSongsCursor reads; hasRemote is added only in the mode where it is read.
         */
        public String[] getProjectionForSongInPlaylist() {
            if (googleMusicModeEnabled) {
                return new String[]{
                        android.provider.BaseColumns._ID,
                        contentProviderInfo.songIdInPlayListColumn, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                        LOADER_COLUMNS_GOOGLE_MUSIC_SONG_HAS_REMOTE
                };
            } else {
                return new String[]{
                        android.provider.BaseColumns._ID,
                        contentProviderInfo.songIdInPlayListColumn, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM
                };
            }
        }
    }

    /**
     * Parses one playlist per execution; it does nothing and yields null once the fragment has no
     * activity.
     */
    private class ParsePlaylistTask extends AsyncTask<PlaylistData, Void, PlaylistData> {

        @Override
        protected PlaylistData doInBackground(PlaylistData[] params) {
            if (getActivity() != null) {
                processPlaylistPicked(params[0]);
                return params[0];
            } else {
                return null;
            }
        }
    }

    /**
     * Row count comes from the base class's getItemsCount and row data from its cursor field.
     */
    public class PlaylistsCursorAdapter extends BaseAdapter {

        private int additionalButtonDefaultMarginLeft;
        private int additionalButtonDefaultMarginRight;
        /**
         * -1 means the selection-dot margin has not been computed yet.
         */
        private int selectionDotBaseLeftRightMarging = -1;

        /**
         * Computed once: the margin that centers the selection dot inside the add button's width.
         * Example: button 48 px, dot 16 px gives (48 - 16) / 2 = 16 px on each side.
         */
        protected void calculateAdditionalButtonMargins() {
            if (selectionDotBaseLeftRightMarging == -1) {
                Drawable buttonAddSong = getResources().getDrawable(R.drawable.selector_btn_add_song);
                int buttonAddSongWidth = buttonAddSong.getIntrinsicWidth();
                int selectionDotWidth =
                        getResources().getDimensionPixelSize(R.dimen.selection_dot_width_height);
                selectionDotBaseLeftRightMarging = (buttonAddSongWidth - selectionDotWidth) / 2;
            }
        }

        @Override
        public int getCount() {
            return getItemsCount();
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not exposed; row clicks are handled by listeners set in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The cursor must be positioned before the name and id are read for this row.
            cursor.moveToPosition(position);
            final String playListName =
                    cursor.getString(cursor.getColumnIndex(contentProviderInfo.displayNameColumn));
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_settings_title_and_subtitle, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.row_settings_title);
                viewHolder.titleTextView.setTypeface(FontStorage.getInstance(getActivity()).getRobotoRegular());
                TextView subtitleTextView = (TextView) convertView.findViewById(R.id.row_settings_subtitle);
                subtitleTextView.setVisibility(View.GONE);
                View settingsIcon = convertView.findViewById(R.id.row_settings_icon);
                settingsIcon.setVisibility(View.GONE);
                viewHolder.additionalButton = (ImageView) convertView.findViewById(R.id.row_settings_additional_button);
                viewHolder.additionalButton.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams additionalButtonParams =
                        (ViewGroup.MarginLayoutParams) viewHolder.additionalButton.getLayoutParams();
                // Taken from freshly inflated layout params before any setMargins call, so these
                // stay the layout's default margins.
                additionalButtonDefaultMarginLeft = additionalButtonParams.leftMargin;
                additionalButtonDefaultMarginRight = additionalButtonParams.rightMargin;
                calculateAdditionalButtonMargins();
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleTextView.setText(playListName);
            final String playListId =
                    cursor.getString(cursor.getColumnIndex(contentProviderInfo.idColumn));

            // Serves both as the lookup key for the selected check and as the object added on tap.
            final PlaylistData playlistData = new PlaylistData(playListId);
            ViewGroup.MarginLayoutParams additionalButtonParams =
                    (ViewGroup.MarginLayoutParams) viewHolder.additionalButton.getLayoutParams();
            // Selected rows show the dot, shifted by the computed margin. Example: default left 10
            // px and base 16 px give left 26 px and right 16 px.
            if (selectedPlaylists.contains(playlistData)) {
                viewHolder.additionalButton.setBackgroundResource(R.drawable.shape_value_picker_checked);
                additionalButtonParams.setMargins(
                        additionalButtonDefaultMarginLeft + selectionDotBaseLeftRightMarging,
                        additionalButtonParams.topMargin,
                        selectionDotBaseLeftRightMarging, additionalButtonParams.bottomMargin);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        try {
                            // Removes the selected entry with the same id, then redraws so the row
                            // shows as unselected.
                            Iterator<PlaylistData> iterator = selectedPlaylists.iterator();
                            while (iterator.hasNext()) {
                                PlaylistData currentPlaylist = iterator.next();
                                if (currentPlaylist.equals(playlistData)) {
                                    iterator.remove();
                                    notifyDataSetChanged();
                                    return;
                                }
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                });
            } else {
                viewHolder.additionalButton.setBackgroundResource(R.drawable.selector_btn_add_song);
                additionalButtonParams.setMargins(
                        additionalButtonDefaultMarginLeft,
                        additionalButtonParams.topMargin,
                        additionalButtonDefaultMarginRight, additionalButtonParams.bottomMargin);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        try {
                            cursor.moveToPosition(position);
                            // Added before parsing so the row shows as selected at once; its songs
                            // are filled in later by the background task.
                            selectedPlaylists.add(playlistData);
                            notifyDataSetChanged();
                            new ParsePlaylistTask().execute(playlistData);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                });
            }
            return convertView;
        }
    }
}
