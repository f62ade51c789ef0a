/*
 * Shared helper for checking saved songs. It holds the content resolver and main-thread handler
 * that InvalidSongRemover uses, plus a private preferences file that keeps a count of removed
 * songs while no fragment can show it. notifyCallback either shows that count as a toast and
 * reloads the song list, or adds the count to the stored total for later.
 */
package app.beep;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.briterix.tsp.R;
import com.briterix.tsp.app.TspApplication;

import app.callback.FragmentValidityCallback;
import androidx.loader.app.LoaderManager;
import app.settings.ArrangeSongsFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SongValidityChecker
{
	public static interface ValidityCallback {};
	
	public static SongValidityChecker instance;
	
	public final SharedPreferences prefs;
	public final ContentResolver resolver;
	public final ExecutorService executor;
	public final Handler handler;
	
	public SongValidityChecker(Context context)
	{
		// A single background thread, so queued tasks run one after another.
		executor = Executors.newSingleThreadExecutor();
		handler = new Handler(Looper.getMainLooper());
		
		prefs = context.getSharedPreferences(SongValidityChecker.
				class.getSimpleName(), Context.MODE_PRIVATE);
		resolver = context.getContentResolver();
	}
	
	public static SongValidityChecker getInstance()
	{
		synchronized(SongValidityChecker.class) {
			if (instance == null)
				instance = new SongValidityChecker(TspApplication.instance);
			
			return instance;
		}
	}
	
	
	
	/**
	 * Shows how many songs were removed, including a count stored while
	 * there was no callback, or adds the count to the stored one when there is
	 * none or its fragment is not added.
	 */
	public void notifyCallback(ValidityCallback callback, final int count) {

		// A non-null callback must be a FragmentValidityCallback whose fragment is an
		// ArrangeSongsFragment, or the casts throw.
		final ArrangeSongsFragment fragment = callback == null ? null : (ArrangeSongsFragment)
				((FragmentValidityCallback)callback).fragment;

		if (fragment != null && fragment.isAdded()) {
			
			SharedPreferences prefs = SongValidityChecker.getInstance().
					prefs;
			// The stored count is read and zeroed before adding, so it is shown once; example:
			// stored 2 and count 1 give a total of 3 and the plural message.
			int total = prefs.getInt("NOT_FOUND_SONGS_COUNT",
					0);
			prefs.edit().putInt("NOT_FOUND_SONGS_COUNT", 0).
					commit();
			total += count;
			// With nothing stored and a count of 0, no toast appears.
			if (total != 0) {
				final String template = fragment.getString(total == 1 ? R.
						string.arrange_songs_toast_song_not_found : R.
						string.arrange_songs_toast_songs_not_found);
				String message = String.format(template, total);
				Toast.makeText(fragment.getActivity(), message,
						Toast.LENGTH_SHORT).show();
			}
			
			// Reloads only when this run removed songs
			if (count > 0) LoaderManager.getInstance(fragment).
					restartLoader(0, null, fragment);
			
		} else if (count > 0) prefs.edit().putInt("NOT_FOUND_SONGS_COUNT",
				prefs.getInt("NOT_FOUND_SONGS_COUNT", 0) + count).commit();
	}

}
