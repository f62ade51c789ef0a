/*
 * Lists every audio item in the external MediaStore as a row showing a formatted song name and
 * album, using loader id 0 over four columns. getView reads the shared cursor and item count from
 * the base fragment. A row is marked selected when its content URI matches a song held by the
 * music picker activity, and its add button is then swapped for a narrower selection dot with
 * adjusted margins. Tapping a row reports a Song built from that row to the activity and rebinds
 * every row.
 */
package com.briterix.tsp.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterix.tsp.R;
import com.briterix.tsp.model.Song;
import com.briterix.tsp.util.TspUtils;
import com.briterix.util.FontStorage;

public class SongsPickerFragment extends BaseListMusicFragment {

    /**
     * Projection for the query; getView reads the same columns back by name through
     * getColumnIndex.
     */
    private static final String LOADER_COLUMNS_SONG_ID = MediaStore.Audio.Media._ID;
    private static final String LOADER_COLUMNS_SONG_ARTIST = MediaStore.Audio.Media.ARTIST;
    private static final String LOADER_COLUMNS_SONG_TITLE = MediaStore.Audio.Media.TITLE;
    private static final String LOADER_COLUMNS_SONG_ALBUM = MediaStore.Audio.Media.ALBUM;

    @Override
    protected BaseAdapter getAdapter() {
        return new SongsAdapter();
    }

    @Override
    protected int getEmptyViewStringResId() {
        return R.string.music_picker_no_songs;
    }

    @Override
    protected void initLoaders() {
        // Loader id 0 with no args; restartLoaders uses the same id, and the fragment itself
        // receives the callbacks.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // No selection, arguments or sort order, so every audio row comes back in the provider's
        // default order.
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{LOADER_COLUMNS_SONG_ID, LOADER_COLUMNS_SONG_ARTIST,
                        LOADER_COLUMNS_SONG_TITLE, LOADER_COLUMNS_SONG_ALBUM}, null, null, null);
    }

    @Override
    protected void restartLoaders() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Kept as the row view's tag so recycled rows skip the findViewById calls.
     */
    private static class ViewHolder {
        TextView titleTextView;
        TextView descriptionTextView;
        ImageView additionalButton;
    }

    private class SongsAdapter extends BaseAdapter {

        /**
         * -1 means not yet computed; calculateAdditionalButtonMargins fills it once per adapter.
         */
        private int selectionDotBaseLeftRightMarging = -1;
        /**
         * Copied from the button's layout params whenever a fresh row is inflated, and used to
         * restore unselected rows.
         */
        private int additionalButtonDefaultMarginLeft;
        private int additionalButtonDefaultMarginRight;

        /**
         * Offset that centres the dot within the add button's width, in whole pixels: a 48 px
         * drawable and a 16 px dot give (48 - 16) / 2 = 16, and an odd difference such as 33
         * truncates to 16.
         */
        protected void calculateAdditionalButtonMargins() {
            if (selectionDotBaseLeftRightMarging != -1) {
                return;
            }

            Drawable additionalButtonDrawable = getResources().getDrawable(R.drawable.selector_btn_add_song);
            int additionalButtonWidth = additionalButtonDrawable.getIntrinsicWidth();
            int dotWidth = getResources().getDimensionPixelSize(
                    R.dimen.selection_dot_width_height);
            selectionDotBaseLeftRightMarging = (additionalButtonWidth - dotWidth) / 2;
        }

        @Override
        public int getCount() {
            return getItemsCount();
        }

        /**
         * Rows expose no item object or stable id; getView reads everything from the cursor
         * instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cursor is shared by all rows, so it must be moved to this position before any
            // column is read.
            cursor.moveToPosition(position);
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.row_settings_title_and_subtitle, null);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.titleTextView = (TextView) convertView
                        .findViewById(R.id.row_settings_title);
                holder.titleTextView.setTypeface(FontStorage.getInstance(getActivity())
                        .getRobotoRegular());
                holder.descriptionTextView = (TextView) convertView
                        .findViewById(R.id.row_settings_subtitle);
                holder.descriptionTextView.setTypeface(FontStorage.getInstance(getActivity())
                        .getRobotoLight());
                // The layout's icon is hidden and its extra button shown, because this list uses
                // that button for both the add and the selected state.
                convertView.findViewById(R.id.row_settings_icon).setVisibility(View.GONE);
                holder.additionalButton = (ImageView) convertView
                        .findViewById(R.id.row_settings_additional_button);
                holder.additionalButton.setVisibility(View.VISIBLE);

                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.additionalButton
                        .getLayoutParams();
                additionalButtonDefaultMarginLeft = marginLayoutParams.leftMargin;
                additionalButtonDefaultMarginRight = marginLayoutParams.rightMargin;
                // Slightly re-arrange the palette that includes 'Add' button
                // and selection dot.
                calculateAdditionalButtonMargins();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The song's URI is the external content URI with its id appended; selection is
            // decided by comparing it with each picked song's URI.
            int songId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(songId));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            holder.titleTextView.setText(TspUtils.formatSongName(getActivity(), artist, title));
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            holder.descriptionTextView.setText(TspUtils.formatAlbumName(getActivity(), album));

            boolean isSelected = false;
            // Linear scan over the activity's selected songs for every bound row; the first match
            // ends it.
            for (Song song : getMusicPickerActivity().getSongs()) {
                if (song.getUri().equals(uri)) {
                    isSelected = true;
                    break;
                }
            }

            ViewGroup.MarginLayoutParams additionalButtonLayoutParams = (ViewGroup.MarginLayoutParams) holder.additionalButton
                    .getLayoutParams();
            // Selected rows show the dot: the left margin grows by the offset and the right margin
            // becomes the offset, so a default left margin of 8 and an offset of 16 give 24 and
            // 16.
            if (isSelected) {
                holder.additionalButton.setBackgroundResource(R.drawable.shape_value_picker_checked);
                additionalButtonLayoutParams
                        .setMargins(additionalButtonDefaultMarginLeft
                                        + selectionDotBaseLeftRightMarging,
                                additionalButtonLayoutParams.topMargin,
                                selectionDotBaseLeftRightMarging,
                                additionalButtonLayoutParams.bottomMargin);

                // Rows are recycled, so the listener is replaced on each bind; it captures this
                // row's values, and notifyDataSetChanged rebinds so every row reflects the
                // activity's updated selection.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Song song = new Song(uri, title, artist, album);
                        getMusicPickerActivity().reportSongClicked(song);
                        notifyDataSetChanged();
                    }
                });

            } else {
                // A recycled row may still carry the selected margins, so both default margins are
                // put back here.
                holder.additionalButton.setBackgroundResource(R.drawable.selector_btn_add_song);
                additionalButtonLayoutParams.setMargins(additionalButtonDefaultMarginLeft,
                        additionalButtonLayoutParams.topMargin, additionalButtonDefaultMarginRight,
                        additionalButtonLayoutParams.bottomMargin);

                // Same action as for a selected row; what the click does to the selection is
                // decided by reportSongClicked.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Song song = new Song(uri, title, artist, album);
                        getMusicPickerActivity().reportSongClicked(song);
                        notifyDataSetChanged();
                    }
                });

            }

            return convertView;
        }

    }

}
