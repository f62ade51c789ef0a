package app.beep;

/**
 * Runnable that passes the number of removed songs on to the callback,
 * or stores it when there is no callback
 */
public final class NotFoundSongsNotifier implements Runnable
{
	public final int count;
	public final SongValidityChecker.ValidityCallback callback;
	public final SongValidityChecker checker;
	
	public NotFoundSongsNotifier(SongValidityChecker checker,
			SongValidityChecker.ValidityCallback callback, int count)
	{
		this.checker = checker;
		this.callback = callback;
		this.count = count;
	}
	
	@Override
	public void run()
	{
		// Runs on the checker's handler, which uses the main looper, so the callback may touch the
		// fragment
		checker.notifyCallback(callback, count);
	}
}
