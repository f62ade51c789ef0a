/*
 * Builds one signal-related object per call to b(), choosing what to build by kind and taking its
 * inputs from the three providers first, second and third. The constructors fix kind and decide
 * which provider fills each slot. b() then casts each provider or value to the type that kind
 * needs, so a kind paired with the wrong providers fails on a cast. Several branches take the
 * executor f70.a directly rather than from a provider.
 */
package ads.signal;

import android.content.Context;

import com.google.android.gms.internal.ads.ad0;
import com.google.android.gms.internal.ads.cy;
import com.google.android.gms.internal.ads.e70;
import com.google.android.gms.internal.ads.f70;
import com.google.android.gms.internal.ads.fp;
import com.google.android.gms.internal.ads.id1;
import com.google.android.gms.internal.ads.kd1;
import com.google.android.gms.internal.ads.ky0;
import com.google.android.gms.internal.ads.ll1;
import com.google.android.gms.internal.ads.nc0;
import com.google.android.gms.internal.ads.nw0;
import com.google.android.gms.internal.ads.oc0;
import com.google.android.gms.internal.ads.oj2;
import com.google.android.gms.internal.ads.ry0;
import com.google.android.gms.internal.ads.sb1;
import com.google.android.gms.internal.ads.sy0;
import com.google.android.gms.internal.ads.ua1;
import com.google.android.gms.internal.ads.vj2;
import com.google.android.gms.internal.ads.wo;
import com.google.android.gms.internal.ads.x60;
import com.google.android.gms.internal.ads.zj2;

import appinfo.SignalAppInfo;
import config.AppSettings;
import registry.AdsRegistry;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;

/**
 * In every kind except 0, first is not read through b() but cast to nc0 or kd1 and called
 * directly.
 */
public final class SignalFactory implements oj2 {
    public final zj2 first, second, third;

    public final int kind;

    public SignalFactory(vj2 listener, vj2 extended, vj2 args) {
        kind = 0;
        first = listener;
        second = extended;
        third = args;
    }

    /**
     * Kind 3 keeps reqId as third and drops posId; every other variant keeps posId and drops
     * reqId.
     */
    public SignalFactory(oj2 parent, vj2 len, vj2 posId, vj2 reqId, int variant) {
        kind = variant;
        switch (kind) {
            case 3:
                first = parent;
                second = len;
                third = reqId;
                break;
            default:
                first = parent;
                second = len;
                third = posId;
                break;
        }
    }

    /**
     * No case label in b() matches kind 4, so this object builds through the default branch.
     */
    public SignalFactory(nc0 self, ad0 config, vj2 provider) {
        kind = 4;
        first = self;
        second = config;
        third = provider;
    }

    public SignalFactory(nc0 self, oc0 collect, vj2 provider) {
        kind = 1;
        first = self;
        second = collect;
        third = provider;
    }

    @Override
    public final Object b() {
        String requestId;

        switch (kind) {
            case 0:
                SignalInfo signalInfo = (SignalInfo) first.b();
                // The Integer is unboxed here, so a provider yielding null throws
                // NullPointerException.
                int sdkVersion = (Integer) second.b();
                requestId = (String) third.b();
                return new SignalListener(signalInfo, sdkVersion, requestId);
            case 1:
                Context context = ((nc0) first).a();

                // The collector gets the weak reference held in second's field a.d rather than a
                // value from second.b().
                WeakReference reference = ((oc0) second).a.d;

                androidx.activity.a0_2.x(reference);

                ky0 adConfig = (ky0) third.b();
                new sy0();

                e70 executor = f70.a;

                androidx.activity.a0_2.x(executor);

                ry0 collector = new ry0(context, reference, adConfig, executor);

                return collector;
            case 2:
                android.content.Context context2 = ((nc0) first).a();
                x60 request = (x60) second.b();
                ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) third.b();
                e70 loaderExecutor = f70.a;
                androidx.activity.a0_2.x(loaderExecutor);

                return new ua1(context2, request, scheduledExecutorService, loaderExecutor);

            case 3:
                id1 source = ((kd1) first).b();
                SignalAppInfo appInfo = (SignalAppInfo) second.b();
                e70 signalExecutor = f70.a;
                androidx.activity.a0_2.x(signalExecutor);
                // Only the tracker is read through third.b(); the source comes from kd1.b() and
                // the executor from f70.a.
                nw0 tracker = (nw0) third.b();
                return new sb1(source, 2147483647L, appInfo, signalExecutor, tracker);
            default:
                // The default branch serves kind 4 and any other unmatched variant, and builds a
                // cy.
                Context baseContext = ((nc0) first).a();

                AppSettings settings = ((ad0) second).a();

                ll1 op = (ll1) third.b();

                synchronized (new Object()) {
                    Object current = cy.b;

                    // cy gets the application context when one exists; baseContext is used only
                    // when getApplicationContext() returns null.
                    Context applicationContext = baseContext.getApplicationContext();

                    if (applicationContext == null) applicationContext = baseContext;

                    wo flag = fp.a;
                    // The string flag fp.a is read from the registry and passed to cy unchanged.
                    String flagValue = (String) AdsRegistry.instance.flags.a(flag);

                    return new cy(applicationContext, settings, flagValue, op);
                }
        }
    }
}
