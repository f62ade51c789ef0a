/*
 * Removes saved songs whose media no longer resolves. It then posts the number removed to the
 * checker's main-thread handler, where NotFoundSongsNotifier passes it on.
 */
package app.beep;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.briterix.tsp.provider.SongsContentProvider;

import app.callback.FragmentValidityCallback;

public final class InvalidSongRemover implements Runnable
{
	public final SongValidityChecker.ValidityCallback callback;
	public final SongValidityChecker checker;
	
	public InvalidSongRemover(SongValidityChecker checker, FragmentValidityCallback callback)
	{
		this.checker = checker;
		this.callback = callback;
	}
	
	@Override
	public final void run()
	{
		int removed = 0;
		try (Cursor cursor = checker.resolver.query(SongsContentProvider.CONTENT_URI, new String[]{"_id", "uri"}, null, null, null)) {
			if (cursor != null) {
				if (cursor.getCount() != 0) while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					
					Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex("uri")));
					
					boolean found;
					
					try (Cursor cursor2 = checker.resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA},
							null, null, null)) {
						
						// A null cursor or zero rows means the media is gone; any exception other
						// than SecurityException leaves run before the count is posted.
						found = cursor2 != null && cursor2.getCount() > 0;
						
					// A song that may not be queried is kept
					} catch(SecurityException ex) { found = true; }
					
					if (!found) {
						// Deletes by row id, not by the stored media uri.
						uri = Uri.withAppendedPath(SongsContentProvider.CONTENT_URI, String.valueOf(id));
						checker.resolver.delete(uri, null, null);
						++removed;
					}
				}
			}
		}
		
		// Posted even when nothing was removed, so the callback also sees a count of 0.
		checker.handler.post(new NotFoundSongsNotifier(checker, callback, removed));
	}

}
