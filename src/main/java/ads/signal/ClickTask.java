/*
 * Runs one of nine small jobs chosen by kind, using arg and task as that job's two inputs: pinging
 * a click URL after rewriting it, forwarding a call to another object, filling a result callback,
 * applying a seek map to a period, reusing or creating a stored app set ID, or passing a failure
 * to an error callback. Each job casts arg and task to the types it expects, so a ClickTask built
 * with a kind that does not match its two objects fails with a ClassCastException when run. Every
 * case returns after its one job.
 */
package ads.signal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import com.PinkiePie;
import com.google.android.gms.internal.ads.bg;
import com.google.android.gms.internal.ads.dr1;
import com.google.android.gms.internal.ads.es0;
import com.google.android.gms.internal.ads.fp;
import com.google.android.gms.internal.ads.gx;
import com.google.android.gms.internal.ads.jk2;
import com.google.android.gms.internal.ads.k1_2;
import com.google.android.gms.internal.ads.l1_2;
import com.google.android.gms.internal.ads.p71;
import com.google.android.gms.internal.ads.vq0;
import com.google.android.gms.internal.ads.w_2;
import com.google.android.gms.internal.ads.xa0;
import com.google.android.gms.internal.ads.xs2;
import com.google.android.gms.internal.ads.y_2;
import com.google.android.gms.internal.ads.zi1;

import appset.AppSetIdException;
import appset.AppSetIdStore;
import appsetid.AppSetIdResult;
import checks.ErrorLogger;
import registry.AdsRegistry;
import runtime.RuntimeContext;
import tasks.CallbackHolder;
import tasks.ErrorCallback;
import tasks.FailureHolder;
import tasks.ResultCallback;

import java.util.UUID;

public final class ClickTask implements Runnable {

    /**
     * What these hold depends on kind: the two-argument constructor puts the FailureHolder in arg
     * and the CallbackHolder in task, while the three-argument one puts its first parameter in arg
     * and its last in task.
     */
    public final Object arg, task;

    public final int kind;

    /**
     * Kind 8 matches no case label, so run() takes the default branch and hands the failure's
     * exception to the holder's error callback.
     */
    public ClickTask(CallbackHolder holder, FailureHolder failure) {
        kind = 8;
        task = holder;
        arg = failure;
    }

    /**
     * Note the order: source becomes arg and target becomes task. Any variant above 7 also falls
     * into the default branch, which then expects a CallbackHolder in task and a FailureHolder in
     * arg.
     */
    public ClickTask(Object source, int variant, Object target) {
        kind = variant;
        arg = source;
        task = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final ViewSignalSource source = (ViewSignalSource) arg;
                final String url = (String) task;

                Uri uri = Uri.parse(url);
                // The registry flag fp.Cb selects the processor path; when the flag is off or the
                // processor is null, clickUrlHandler rewrites the URL instead.
                boolean useProcessor = (Boolean) AdsRegistry.instance.flags.a(fp.Cb);
                WebView webView = source.webView;
                Context context = source.context;

                // The click URL is rewritten before it is reported; on failure the parsed URL is used.
                try {
                    zi1 processor = source.clickUrlProcessor;
                    if (useProcessor && processor != null) {
                        uri = processor.a(uri, context, webView, null);
                    } else {
                        uri = source.clickUrlHandler.a(uri, context, webView, null);
                    }
                } catch (bg e) {
                    RuntimeContext.instance.exceptionReporter.report("TaggingLibraryJsInterface.recordClick", e);
                }

                // The ping comes after the try block, so the click is still pinged when rewriting
                // throws bg; only bg is caught, so any other exception skips the ping.
                source.clickPinger.b(uri.toString(), null, null);

                return;
            }
            case 1: {
                ((y_2) task).i();

                return;
            }
            case 2: {
                final w_2 owner = (w_2) arg;
                final jk2 format = (jk2) task;

                int ignored = p71.a;
                owner.b.n0(format);

                return;
            }
            case 3: {
                final gx owner = (gx) arg;
                final String url = (String) task;

                xa0 delegate = owner.r;
                PinkiePie.DianePie();

                return;
            }
            case 4: {
                final vq0 vq = (vq0) arg;

                final es0 es = (es0) task;

                vq.m(es);

                return;
            }
            case 5: {
                ((ResultCallback) task).setResult(dr1.a((Context) arg, "GLAS"));

                return;
            }
            case 6: {
                final xs2 period = (xs2) arg;

                final l1_2 seekMap = (l1_2) task;

                // When G is null the given seek map is kept; otherwise it is replaced by a new
                // k1_2 built from the same constant that the duration check below compares
                // against.
                period.O = period.G == null ? seekMap : new k1_2(-9223372036854775807L, 0L);

                // P is read from the passed seekMap, not from O, so it comes from that map even
                // when O was replaced.
                period.P = seekMap.a();

                // Q is true only when W is false and the map reports exactly that constant; Q then
                // sets R to 7, otherwise R is 1.
                period.Q = !period.W && seekMap.a() == -9223372036854775807L;

                byte state;
                if (period.Q) {
                    state = 7;
                } else {
                    state = 1;
                }

                period.R = state;
                // With K set, listener w receives the duration, whether the map is seekable, and
                // Q; without K, x() is called instead.
                if (period.K) {
                    final long duration = period.P;

                    final boolean seekable = seekMap.f();

                    final boolean unknownDuration = period.Q;

                    period.w.q(duration, seekable, unknownDuration);
                } else {
                    period.x();
                }

                return;
            }
            case 7: {
                AppSetIdStore store = (AppSetIdStore) arg;
                ResultCallback callback = (ResultCallback) task;

                Context context = store.context;

                SharedPreferences prefs = context.getSharedPreferences("app_set_id_storage", 0);

                String id = prefs.getString("app_set_id", null);

                SharedPreferences prefs2 = store.context.getSharedPreferences("app_set_id_storage", 0);
                // an id stays valid for 390 days after its last use
                long validity = 33696000000L;
                long time = prefs2.getLong("app_set_id_last_used_time", -1);

                long expired;

                // Example: a last use at 1,000 ms gives an expiry of 33,696,001,000 ms. With no
                // stored time, expired stays -1, so the check below fails and a new ID is created.
                if (time != -1) {
                    expired = validity + time;
                } else {
                    expired = -1;
                }

                // A stored ID still inside its window is reused and its last-used time refreshed;
                // if that refresh throws, the callback's task is failed and no result is set.
                if (id != null && System.currentTimeMillis() <= expired) {
                    try {
                        AppSetIdStore.updateLastUsedTime(context);
                    } catch (AppSetIdException except) {
                        callback.task.fail(except);
                        return;
                    }
                } else {
                    // A missing or expired ID is replaced by a random UUID, which must be
                    // committed before any timestamp is written; a commit that returns false
                    // throws AppSetIdException.
                    id = UUID.randomUUID().toString();
                    try {
                        if (!context.getSharedPreferences("app_set_id_storage", 0).edit().putString("app_set_id", id)
                                .commit()) {
                            String packageName = String.valueOf(context.getPackageName());
                            if (packageName.length() != 0) {
                                "Failed to store app set ID generated for App ".concat(packageName);
                            }
                            throw new AppSetIdException("Failed to store the app set ID.");
                        }
                        AppSetIdStore.updateLastUsedTime(context);
                        SharedPreferences creationPrefs = context.getSharedPreferences("app_set_id_storage", 0);
                        long currentTimeMillis = System.currentTimeMillis();
                        // The creation time is written only for a newly generated ID, after the
                        // last-used time. If any step throws, the catch below fails the task, and
                        // any ID already committed stays stored while no result is set.
                        if (!creationPrefs.edit().putLong("app_set_id_creation_time", currentTimeMillis)
                                .commit()) {
                            String packageName = String.valueOf(context.getPackageName());
                            if (packageName.length() != 0) {
                                "Failed to store app set ID creation time for App ".concat(packageName);
                            }
                            throw new AppSetIdException("Failed to store the app set ID creation time.");
                        }
                    } catch (AppSetIdException except) {
                        callback.task.fail(except);
                        return;
                    }
                }

                callback.setResult(new AppSetIdResult(id, 1));
                return;
            }
            default: {
                CallbackHolder holder = (CallbackHolder) task;
                // Reading and invoking the callback while holding holder.lock keeps another thread
                // that holds the same lock from changing the callback between the null check and
                // the call; a null callback means the failure is not delivered.
                synchronized(holder.lock) {
                    ErrorCallback errorCallback = ((CallbackHolder) task).callback;
                    if (errorCallback != null) {
                        Exception exception = ((FailureHolder) arg).getException();
                        ErrorLogger.check(exception);
                        errorCallback.onError(exception);
                    }

                    return;
                }
            }
        }
    }
}
