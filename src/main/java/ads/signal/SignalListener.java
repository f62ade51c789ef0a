/*
 * Posts a signal result through a SignalPostTask, but only in mode 2 with a non-empty name; every
 * other result is dropped, and X does nothing.
 */
package ads.signal;

import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.f70;
import com.google.android.gms.internal.ads.xo0;

import globals.AppGlobals;
import globals.GlobalSettings;
import runnables.SignalPostTask;

public final class SignalListener implements xo0 {
    public final SignalInfo store;
    public final int mode;
    public final String name;

    public SignalListener(SignalInfo store, int mode, String name) {
        this.store = store;
        this.mode = mode;
        this.name = name;
    }

    @Override
    public final void a(SignalResult signalResult) {
        if (signalResult != null && this.mode == 2 && !TextUtils.isEmpty(this.name)) {
            // The task receives this listener, the code 2 and the result; where it runs depends
            // only on the calling thread.
            SignalPostTask runnable = new SignalPostTask(this, 2, signalResult);
            GlobalSettings settings = AppGlobals.settings;

            // Off the main thread the task runs inline, on it the task goes to the background executor.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                runnable.run();
            } else {
                f70.a.execute(runnable);
            }
        }
    }

    @Override
    public final void X(String str) {
        // Empty implementation
    }
}
