/*
 * Builds one of three objects per b() call from four providers, picked by kind: a
 * RenderSignalsListener for kind 0, a cu0 for kind 1, and an ed1 for any other kind. Values mostly
 * come from each provider's b(), but some providers are cast to a concrete type and read directly.
 * The constructor's arguments must therefore match what kind expects, or b() fails on a cast.
 */
package ads.signal;

import com.google.android.gms.internal.ads.cu0;
import com.google.android.gms.internal.ads.ed1;
import com.google.android.gms.internal.ads.fp;
import com.google.android.gms.internal.ads.jr0;
import com.google.android.gms.internal.ads.kw0;
import com.google.android.gms.internal.ads.nw0;
import com.google.android.gms.internal.ads.oj2;
import com.google.android.gms.internal.ads.pj0;
import com.google.android.gms.internal.ads.rc1;
import com.google.android.gms.internal.ads.sb1;
import com.google.android.gms.internal.ads.sc1;
import com.google.android.gms.internal.ads.vj2;
import com.google.android.gms.internal.ads.vq0;
import com.google.android.gms.internal.ads.zj2;
import com.google.android.gms.internal.ads.zq0;

import registry.AdsRegistry;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public final class SignalModuleFactory implements oj2 {

    public final zj2 first;
    public final zj2 second;
    public final zj2 third;
    public final zj2 fourth;
    public final int kind;

    public SignalModuleFactory(vj2 first, vj2 second, vj2 third, vj2 fourth, int variant) {
        kind = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object b() {

        ed1 result;

        switch (kind) {
            case 0:
                kw0 config = (kw0) first.b();

                RenderSignalSender sender = (RenderSignalSender) second.b();
                String fallbackId = (String) third.b();

                // fourth supplies the listener's type, so a value of 2 makes that listener ignore
                // every result.
                return new RenderSignalsListener(config, sender, fallbackId, (Integer) fourth.b());
            case 1:
                // The name is field t of pj0's field a, not a value produced by first.b().
                String name = (String) ((pj0) first).a.t;
                vq0 manager = (vq0) second.b();
                zq0 component = ((jr0) third).a();
                return new cu0(name, manager, component, (nw0) fourth.b());
            default:
                // first.b() runs even when the sb1 ends up being chosen below.
                rc1 primary = ((sc1) first).b();
                sb1 secondary = (sb1) second.b();
                List paths = (List) third.b();
                ScheduledExecutorService scheduler = (ScheduledExecutorService) fourth.b();

                // When the path list contains "60", the ed1 wraps the sb1 from second; otherwise
                // it wraps the rc1. Both choices use the fp.sc integer flag and the same
                // scheduler. Example: paths ["60", "12"] selects the sb1, while ["12"] selects the
                // rc1.
                if (paths.contains("60")) {
                    result = new ed1(secondary, ((Integer) AdsRegistry.instance.flags.a(fp.sc)).intValue(), scheduler);
                } else {
                    result = new ed1(primary, ((Integer) AdsRegistry.instance.flags.a(fp.sc)).intValue(), scheduler);
                }

                return result;
        }
    }
}
