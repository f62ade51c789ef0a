/*
 * Maps a SignalHolder to its FutureResult by calling toFuture(); any other argument type fails the
 * cast.
 */
package ads.signal;

import com.google.android.gms.internal.ads.rz1;

import concurrent.FutureResult;

public final class SignalMapper implements rz1 {
    public SignalMapper()
    {
    }

    @Override
    public final FutureResult d(Object obj) {
        return ((SignalHolder)obj).toFuture(); 
    }
}
