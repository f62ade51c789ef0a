package app.callback;

import androidx.fragment.app.Fragment;

import app.beep.SongValidityChecker;

/**
 * Hands the result of the song check to the screen that started it: SongValidityChecker shows the
 * not-found toast in that fragment and reloads its list.
 */
public final class FragmentValidityCallback implements SongValidityChecker.ValidityCallback {

    public final Fragment fragment;

    public FragmentValidityCallback(Fragment fragment) {
        this.fragment = fragment;
    }
}
