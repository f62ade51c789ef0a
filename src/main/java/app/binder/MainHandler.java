package app.binder;

import android.os.Handler;
import android.os.Looper;

import gmsutil.HandlerCallback;

/**
 * Handler whose messages run on the looper passed in, not necessarily the main one.
 */
public class MainHandler extends Handler {

    public MainHandler(Looper looper) {
        super(looper);
        Looper.getMainLooper();
    }

    public MainHandler(Looper looper, HandlerCallback callback) {
        super(looper, callback);
        Looper.getMainLooper();
    }
}
