package app.music;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.briterix.tsp.R;

/**
 * The title a song row shows.
 */
public final class SongTitleFormatter {

    /**
     * "artist – title", or the title alone when the artist is empty or MediaStore's "<unknown>".
     */
    public static String formatSongTitle(Context context, String artist, String title) {
        if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
            return title;
        }
        return context.getString(R.string.music_song_title_format, artist, title);
    }
}
