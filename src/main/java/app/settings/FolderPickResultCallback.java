package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.core.Settings2;

/**
 * The system folder picker's result on the folder page: read access to the picked tree is kept,
 * its path is stored under "music_source_folder", the page lists the songs under it and the tab
 * shows the folder's name.
 */
public final class FolderPickResultCallback implements ActivityResultCallback<ActivityResult> {

    public final FolderMusicPickerFragment fragment;

    public FolderPickResultCallback(FolderMusicPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri tree = data.getData();
        fragment.requireActivity().getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The tree's document id is "volume:path", e.g. "primary:Music/Gym" gives "Music/Gym".
        String documentId = DocumentsContract.getTreeDocumentId(tree);
        String path = documentId.substring(documentId.indexOf(':') + 1);
        Settings2.getInstance().editor.putString("music_source_folder", path).commit();
        fragment.folderPath = path;
        fragment.emptyView.setText(fragment.getEmptyText());
        // destroyLoader restarts the query with the new folder.
        fragment.destroyLoader();
        ((MusicPickerFragment) fragment.getParentFragment()).updateFolderName(path);
    }
}
