package com.briterix.tsp.sound;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.briterix.tsp.provider.SongsContentProvider;

/**
 * This helper class checks whether songs the user chose still exist in the Android Media Store, and keeps
 * a count of all songs that it could not find. (i.e. songs that have been deleted while not in
 * the app).
 * 
 */
public class SongValidityChecker
{
	public interface ValidityListener
	{

		/**
		 * Called when a check of the current selected songs is complete.
		 * 
		 * @param notValidSongsFoundCount
		 *            Number of songs that were not found in the media store and were removed.
		 *
		 */
		void onNotValidSongsFound(int notValidSongsFoundCount);
	}

	private static final String TAG = "SongValidityChecker";
	private static final String SHARED_PREF_FILENAME = "SongValidityChecker";
	private static final String SHARED_PREF_KEY_NOT_FOUND_SONGS_COUNT = "NOT_FOUND_SONGS_COUNT";

	private static SongValidityChecker instance;
	private SharedPreferences sharedPreferences;
	private ContentResolver contentResolver;
	@SuppressWarnings("unused")
	private Context context;

	public SongValidityChecker(Context context)
	{
		super();
		this.context = context;
		sharedPreferences = context.getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE);
		contentResolver = context.getContentResolver();
	}

	/**
	 * Runs on the background thread. Deletes every provider row whose uri no longer resolves in
	 * the media store and returns how many were deleted. Returns 0 when the query gives null or no
	 * rows.
	 */
	private Integer check()
	{
		int removedCount = 0;

		// Check if there are any songs which don't exist anymore in the media store
		String[] projection = { "_id", "uri" };
		Cursor cursor = contentResolver.query(SongsContentProvider.CONTENT_URI, projection, null, null, null);
		if ((cursor == null) || (cursor.getCount() == 0))
		{
			if (cursor != null)
			{
				cursor.close();
			}
			// No songs have been set, nothing to check
			return removedCount;
		}

		while (cursor.moveToNext())
		{
			int id = cursor.getInt(cursor.getColumnIndex("_id"));

			String uriString = cursor.getString(cursor.getColumnIndex("uri"));
			Uri trackUri = Uri.parse(uriString);
			boolean songExistsInMediaStore = isSongAvailableInMediaStore(trackUri);

			if (!songExistsInMediaStore)
			{
				// Delete the row by its id
				Uri deleteUri = Uri.withAppendedPath(SongsContentProvider.CONTENT_URI, String.valueOf(id));
				contentResolver.delete(deleteUri, null, null);
				removedCount++;
			}
		}
		cursor.close();

		return removedCount;

	}

	/**
	 * Keeps the first context it receives; contexts passed on later calls are ignored.
	 */
	public static synchronized SongValidityChecker getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SongValidityChecker(context);
		}
		return instance;
	}

	/**
	 * @return true if song is available in media store, false if the query returns no rows. Returns true
	 *         when the query throws a SecurityException.
	 */
	private boolean isSongAvailableInMediaStore(Uri trackUri)
	{
		try
		{
			String[] projection = { MediaStore.Audio.Media.DATA };
			Cursor cursor = contentResolver.query(trackUri, projection, null, null, null);
			// A null cursor also counts as missing, so the row gets deleted.
			if ((cursor == null) || (cursor.getCount() == 0))
			{
				if (cursor != null)
				{
					cursor.close();
				}
				return false;
			}
			cursor.close();
			return true;
		}
		catch (SecurityException e)
		{
			// Play it safe and assume it exists.
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * This Async method looks through all songs in the provider, and checks whether each of them is in
	 * the media store. for every deleted song, it increases a count by 1.
	 * 
	 * <p>
	 * If a <code>validityListener</code> is provided, its callback is called with the count. If not and
	 * any deleted songs were found, it will commit a shared preference count to
	 * <code>SHARED_PREF_KEY_NOT_FOUND_SONGS_COUNT</code> that you can check later by calling
	 * {@link #pollNotFoundPreviouslySongsCount()}
	 * 
	 * 
	 * @param validityListener
	 */
	public void checkAsync(final ValidityListener validityListener)
	{
		AsyncTask<Void, Void, Integer> async = new AsyncTask<Void, Void, Integer>()
		{

			@Override
			protected Integer doInBackground(Void... params)
			{
				return check();
			}

			@Override
			protected void onPostExecute(Integer result)
			{

				// A listener receives the count even when it is 0. Without a listener, only a
				// positive count is stored, and it replaces any unpolled earlier count instead of
				// adding to it.
				if (validityListener != null)
				{
					validityListener.onNotValidSongsFound(result);
				}
				else
				{
					// Insert result into shared preferences
					if (result > 0)
					{
						sharedPreferences.edit().putInt(SHARED_PREF_KEY_NOT_FOUND_SONGS_COUNT, result).commit();
					}
				}
			}

		};
		// AsyncTask runs onPostExecute on the main thread, so the listener and the preference
		// write happen there.
		async.execute();
	}

	/**
	 * This returns the number of songs that were found missing in the past when calling
	 * {@link #checkAsync(ValidityListener)}, after which it resets it. You can use this if you wish to
	 * be notified of missing songs even if you weren't visible when the missing songs were found.
	 * 
	 * @return Number of songs found missing in last missing songs check. resets it to 0 afterwards.,
	 * */
	public int pollNotFoundPreviouslySongsCount()
	{
		// Returns 0 when no count has been stored.
		int count = sharedPreferences.getInt(SHARED_PREF_KEY_NOT_FOUND_SONGS_COUNT, 0);
		sharedPreferences.edit().putInt(SHARED_PREF_KEY_NOT_FOUND_SONGS_COUNT, 0).commit();
		return count;
	}
}
