/*
 * Lists every song in the device's external audio MediaStore and lets the user add or remove songs
 * from the hosting MusicPickerActivity's selection. The base fragment drives loader id 0 through
 * initLoader and destroyLoader and exposes the loaded cursor. SongAdapter reads that cursor row by
 * row and styles each row's button by whether its song is selected. Subclasses narrow the query by
 * overriding onCreateLoader. Row clicks go to SelectedSongClickListener or SongRowClickListener,
 * which toggle the song and redraw the list.
 */
package app.settings;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.music.SongTitleFormatter;
import ui.fonts.AppTypefaces;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.MusicPickerActivity;
import workout.Song;

import java.util.Iterator;
import java.util.Objects;

public class SongsPickerFragment extends BasicListSettingsFragment {
    @Override
    public final int getEmptyTextResId() {
        return R.string.music_picker_no_songs;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Objects.toString(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // No selection or sort, so every row of the audio table is loaded. The four columns are
        // the ones getView reads.
        CursorLoader cursorLoader = new CursorLoader(requireActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "artist", "title", "album"}, null, null, null);
        cursorLoader.toString();
        return cursorLoader;
    }

    @Override
    public final BaseAdapter createAdapter() {
        return new SongAdapter();
    }

    @Override
    public final void destroyLoader() {
        // Calls restartLoader with the same id, which drops the current data and runs a fresh
        // query with this fragment as callbacks.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public final void initLoader() {
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * Holder stored as each row view's tag, so recycled rows skip the findViewById lookups.
     */
    public static final class RowHolder {
        public ImageView actionButton;
        public TextView subtitleView;
        public TextView titleView;
    }

    public final class SongAdapter extends BaseAdapter {
        // Owning fragment, reached by the row click listeners
        public final SongsPickerFragment fragment = SongsPickerFragment.this;
        /**
         * A value of -1 means the offset is not computed yet; it is computed once, when the first
         * row is inflated.
         */
        public int checkedOffset = -1;
        /**
         * The button margins as inflated from the layout, used to restore rows that are not
         * selected.
         */
        public int leftMargin;
        public int rightMargin;

        public SongAdapter() {
        }

        @Override // android.widget.Adapter
        public final int getCount() {
            // Before a cursor is loaded the list shows no rows.
            Cursor cursor = SongsPickerFragment.this.cursor;
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override // android.widget.Adapter
        public final Object getItem(int i) {
            return null;
        }

        @Override // android.widget.Adapter
        public final long getItemId(int i) {
            return 0;
        }

        @Override // android.widget.Adapter
        public final View getView(int i, View view, ViewGroup viewGroup) {
            View view2;
            RowHolder rowHolder;
            boolean z;
            // Positions the shared cursor first, because every column read below comes from this
            // row.
            fragment.cursor.moveToPosition(i);
            if (view == null) {
                view2 = LayoutInflater.from(fragment.requireActivity()).inflate(R.layout.row_settings_title_and_subtitle, null);
                rowHolder = new RowHolder();
                view2.setTag(rowHolder);
                TextView textView = (TextView) view2.findViewById(R.id.row_settings_title);
                rowHolder.titleView = textView;
                textView.setTypeface(AppTypefaces.getInstance(fragment.requireActivity()).robotoRegular);
                TextView textView2 = (TextView) view2.findViewById(R.id.row_settings_subtitle);
                rowHolder.subtitleView = textView2;
                textView2.setTypeface(AppTypefaces.getInstance(fragment.requireActivity()).robotoLight);
                view2.findViewById(R.id.row_settings_icon).setVisibility(View.GONE);
                ImageView imageView = (ImageView) view2.findViewById(R.id.row_settings_additional_button);
                rowHolder.actionButton = imageView;
                imageView.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rowHolder.actionButton.getLayoutParams();
                this.leftMargin = marginLayoutParams.leftMargin;
                this.rightMargin = marginLayoutParams.rightMargin;
                // Half the width difference between the add-song drawable and the selection dot.
                // Example: a 48 px drawable and a 16 px dot give (48 - 16) / 2 = 16 px.
                if (this.checkedOffset == -1) {
                    Resources resources = fragment.getResources();
                    this.checkedOffset = (ResourcesCompat.getDrawable(resources, R.drawable.selector_btn_add_song, fragment.requireActivity().getTheme()).getIntrinsicWidth() - fragment.getResources().getDimensionPixelSize(R.dimen.selection_dot_width_height)) / 2;
                }
            } else {
                rowHolder = (RowHolder) view.getTag();
                view2 = view;
            }
            Cursor cursor = fragment.cursor;
            // Builds the track's content uri from its _id; for example, id 42 appends "/42" to the
            // external audio uri. Selection matching compares this uri.
            Uri withAppendedPath = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
            Cursor cursor2 = fragment.cursor;
            String string = cursor2.getString(cursor2.getColumnIndex("artist"));
            Cursor cursor3 = fragment.cursor;
            String string2 = cursor3.getString(cursor3.getColumnIndex("title"));
            rowHolder.titleView.setText(SongTitleFormatter.formatSongTitle(fragment.requireActivity(), string, string2));
            Cursor cursor4 = fragment.cursor;
            String string3 = cursor4.getString(cursor4.getColumnIndex("album"));
            // A null or empty album falls back to the unknown-album string.
            rowHolder.subtitleView.setText(TextUtils.isEmpty(string3) ? fragment.requireActivity().getString(R.string.arrange_songs_unknown_album) : string3);
            // Linear scan of the activity's selected songs by uri; z becomes true at the first
            // match and false if none match.
            Iterator<Song> it = ((MusicPickerActivity) fragment.requireActivity()).selectedSongs.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (it.next().uri.equals(withAppendedPath)) {
                        z = true;
                        break;
                    }
                } else {
                    z = false;
                    break;
                }
            }
            ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) rowHolder.actionButton.getLayoutParams();
            // Selected rows get the checked shape, margins shifted by checkedOffset and
            // SelectedSongClickListener. Other rows get the add-song button, the original margins
            // and SongRowClickListener. Margins are set in both branches because a recycled view
            // may still carry the other state.
            if (z) {
                rowHolder.actionButton.setBackgroundResource(R.drawable.shape_value_picker_checked);
                marginLayoutParams2.setMargins(this.leftMargin + this.checkedOffset, marginLayoutParams2.topMargin, this.checkedOffset, marginLayoutParams2.bottomMargin);
                view2.setOnClickListener(new SelectedSongClickListener(this, withAppendedPath, string2, string, string3));
            } else {
                rowHolder.actionButton.setBackgroundResource(R.drawable.selector_btn_add_song);
                marginLayoutParams2.setMargins(this.leftMargin, marginLayoutParams2.topMargin, this.rightMargin, marginLayoutParams2.bottomMargin);
                view2.setOnClickListener(new SongRowClickListener(this, withAppendedPath, string2, string, string3));
            }
            return view2;
        }
    }
}
