/*
 * One click listener shared by two screens, chosen by the action code. Code 0 drives the Google
 * Fit dialog's positive button; any other code asks the music picker's current folder fragment to
 * launch the system folder chooser. The fragment passed in must match the code, or the cast in
 * onClick throws ClassCastException.
 */
package dialogs;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.settings.FolderMusicPickerFragment;
import app.settings.MusicPickerFragment;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final Fragment fragment;

    public ActionClickListener(final int action, final Fragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        switch(this.action) {
            case 0:
                // Action 0 is only created by GoogleFitDialogFragment with itself as the fragment.
                final GoogleFitDialogFragment googleFitDialogFragment = ((GoogleFitDialogFragment) this.fragment);
                // notify the registered listener
                final GoogleFitDialogFragment.ResultListener listener =
                        googleFitDialogFragment.listener;
                if (listener != null) {
                    // True marks the positive choice; CancelClickListener and onCancel report
                    // false for the other paths.
                    listener.onResult(true);
                }
                // dismiss the dialog
                googleFitDialogFragment.dismiss();
                break;
            default:
                final MusicPickerFragment musicPickerFragment = ((MusicPickerFragment) this.fragment);
                // The child fragment tagged with previousFolder is looked up; if it is missing or
                // of another type, the click does nothing.
                final Fragment fragment = musicPickerFragment.getChildFragmentManager()
                        .findFragmentByTag(musicPickerFragment.previousFolder);
                if (fragment instanceof FolderMusicPickerFragment) {
                    final FolderMusicPickerFragment previousFragment = (FolderMusicPickerFragment)fragment;
                    // Ask the user to pick a folder with persistable read access
                    final Intent openTreeActionIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // Read access plus the persistable flag let the receiving fragment keep access
                    // to the chosen tree after a restart.
                    openTreeActionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    openTreeActionIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    // The chosen tree URI comes back through the folder fragment's own launcher,
                    // not through this listener.
                    previousFragment.resultLauncher.launch(openTreeActionIntent);
                }
                break;
        }
    }
}
