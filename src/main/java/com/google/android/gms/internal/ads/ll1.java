/*
 * Sends sampled pings. a() decides once per process whether sending happens. run() takes the bytes
 * from the builder t, changes t, and posts the bytes to an endpoint read from a flag. Lock z
 * guards the cached decision and lock A guards t.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Binder;

import java.util.AbstractCollection;
import java.util.HashMap;

public final class ll1 implements Runnable {

    public static Boolean C;
    public static final Object z = new Object();
    public static final Object A = new Object();
    public static final Object B = new Object();

    public int v_2;
    public final pl1 t = sl1.E();
    public String u = "";
    public boolean y = false;

    public final Context r;

    public final q3.a_2 s;

    public final uv0 w;

    public final AbstractCollection x;

    public ll1(Context context, q3.a_2 settings, uv0 dispatcher, u30 config) {
        this.r = context;
        this.s = settings;
        this.w = dispatcher;
        ro flag = fp.v8;
        if (((Boolean) m3.v.d.c.a(flag)).booleanValue()) {
            this.x = p3.r1_2.z();
        } else {
            this.x = dx1.v;
        }
    }

    public static boolean a() {
        synchronized (z) {
            // Decided once and cached in C. With a rate of 0.25, Math.random() is below it about
            // one time in four, and later calls reuse the result.
            if (C == null) {
                if (((Boolean) rq.b.c()).booleanValue()) {
                    double samplingRate = ((Double) rq.a.c()).doubleValue();
                    C = Boolean.valueOf(Math.random() < samplingRate);
                } else {
                    C = Boolean.FALSE;
                }
            }
            return C.booleanValue();
        }
    }

    public final void b(hl1 event) {
        f70.a.B(new ny(this, 4, event));
    }

    @Override
    public final void run() {
        if (a()) {
            synchronized (A) {
                // Returns without sending when D() on the current message gives 0.
                if (((sl1) this.t.s).D() == 0) {
                    return;
                }
            }
            try {
                byte[] cuiPingBytes;
                // The bytes are taken and the builder changed in one locked step, so no other
                // holder of A sees it in between.
                synchronized (A) {
                    cuiPingBytes = ((sl1) this.t.j()).j();
                    this.t.l();
                    sl1.H((sl1) this.t.s);
                }
                wo endpointFlag = fp.p8;
                String endpoint = (String) m3.v.d.c.a(endpointFlag);
                HashMap headers = new HashMap<>();
                e11 request = new e11(endpoint, 60000, headers, cuiPingBytes, "application/x-protobuf");
                Binder.getCallingUid();
                new g11(this.r, this.s.r).a(request);
                return;
            } catch (Exception e) {
                // A vy0 whose r is 3 is dropped silently; any other failure is logged.
                if (!(e instanceof vy0) || ((vy0) e).r != 3) {
                    l3.t_2.B.g.f("CuiMonitor.sendCuiPing", e);
                    return;
                }
                return;
            }
        }
    }
}
