/*
 * Narrows the song picker to audio files under one folder, read in onCreate from the
 * "music_source_folder" preference. When a folder is set, the loader queries MediaStore with a
 * path LIKE filter; with no folder it returns an empty loader. The empty-list text then either
 * names the folder or asks the user to pick one. The result launcher is registered in onCreate, as
 * the activity result API requires before the fragment starts.
 */
package app.settings;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.core.EmptyCursorLoader;
import app.core.Settings2;
import com.briterix.tsp.R;

import java.io.File;

public class FolderMusicPickerFragment extends SongsPickerFragment {
    public static final int defaultValue = 0;
    public String folderPath;
    public ActivityResultLauncher<Intent> resultLauncher;

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read once at creation; a null or empty value means no folder has been chosen yet.
        this.folderPath = Settings2.getInstance().prefs.getString("music_source_folder", null);
        this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FolderPickResultCallback(this));
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Example: for folder "Run Mix" the selection becomes _data LIKE '%/Run Mix/%', which
        // matches any path containing that name as a whole segment at any depth.
        if (!TextUtils.isEmpty(this.folderPath)) {
            // Quotes in the folder name are doubled so the SQL literal stays intact
            CursorLoader cursorLoader = new CursorLoader(requireActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "artist", "title", "album"}, "_data LIKE '%/" + this.folderPath.replace("'", "''") + "/%'", null, null);
            return cursorLoader;
        }
        EmptyCursorLoader emptyCursorLoader = new EmptyCursorLoader(requireContext());
        return emptyCursorLoader;
    }

    @Override
    public final String getEmptyText() {
        if (!TextUtils.isEmpty(this.folderPath)) {
            // Show only the last segment of the folder path
            String folderName = this.folderPath;
            // The outer check already rejected empty paths, so the else branch is the one taken.
            if (TextUtils.isEmpty(folderName)) {
                folderName = null;
            } else {
                String separator = File.separator;
                if (folderName.contains(separator)) {
                    // Example: "Music/Run" splits into ["Music", "Run"], so only "Run" appears in
                    // the no-songs message.
                    String[] segments = folderName.split(separator);
                    folderName = segments[segments.length - 1];
                }
            }
            return getResources().getString(R.string.arrange_songs_folder_no_songs_message, folderName);
        }
        return getString(R.string.arrange_songs_folder_select_folder_message);
    }
}
