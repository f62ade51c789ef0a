/*
 * Keeps one zi per View in a WeakHashMap, so an entry can be dropped once its view is
 * garbage-collected. Each event given to V is wrapped in a wj0 and passed to Y0.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.view.View;

import java.util.Set;
import java.util.WeakHashMap;

public final class oo0 extends sn0 implements yi {
    public final WeakHashMap s = new WeakHashMap<>(1);
    public final Context t;
    public final ni1 u;

    public oo0(Context context, Set set, ni1 options) {
        super(set);
        this.t = context;
        this.u = options;
    }

    @Override // com.google.android.gms.internal.ads.yi
    public final synchronized void V(xi event) {
        Y0(new wj0(7, event));
    }

    public final synchronized void Z0(View view) {
        zi monitor = (zi) this.s.get(view);
        // A monitor is created and registered with this object only the first time a view is seen.
        if (monitor == null) {
            monitor = new zi(this.t, view);
            monitor.C.add(this);
            monitor.c(3);
            this.s.put(view, monitor);
        }
        // When u.X and the o1 flag are both true, the interval comes from flag n1; otherwise zi.F
        // is written. Both writes hold the c lock of z.
        if (this.u.X && ((Boolean) m3.v.d.c.a(fp.o1)).booleanValue()) {
            long interval = ((Long) m3.v.d.c.a(fp.n1)).longValue();
            p3.r0_2 limiter = monitor.z;
            synchronized (limiter.c) {
                limiter.a = interval;
                return;
            }
        }
        p3.r0_2 defaultLimiter = monitor.z;
        long defaultInterval = zi.F;
        synchronized (defaultLimiter.c) {
            defaultLimiter.a = defaultInterval;
        }
    }
}
