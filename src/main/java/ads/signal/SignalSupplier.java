/*
 * Produces one signal value per call(), chosen by type: view signals from a ViewSignalSource, the
 * granted permissions of the app's own package, or a pair of cached and shared signal JSON objects
 * for a signal request. The cached-signal branch checks several registry flags and loads the cache
 * on first use before looking up an entry by key and ad unit.
 */
package ads.signal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.ads.dp;
import com.google.android.gms.internal.ads.fp;
import com.google.android.gms.internal.ads.w30;
import com.google.android.gms.internal.ads.wb1;
import com.google.android.gms.internal.ads.wv0;
import com.google.android.gms.internal.ads.x60;
import com.google.android.gms.internal.ads.xb1;

import registry.AdsRegistry;
import packages.PackageInfoProvider;
import packages.SignalKeyHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class SignalSupplier implements Callable {
    public final Object source;
    public final int type;

    public SignalSupplier(int type, Object source) {
        this.type = type;
        this.source = source;
    }

    @Override
    public final Object call() {
        switch(this.type) {
            case 0:
                return ((ViewSignalSource)this.source).getViewSignals();
            case 1:
                x60 request = (x60)this.source;
                Context context = w30.a(request.e);
                ArrayList permissions = new ArrayList();

                PackageInfo info;
                try {
                    // 4096 is PackageManager.GET_PERMISSIONS, which fills requestedPermissions and
                    // requestedPermissionsFlags; if the package is not found, the empty list is
                    // returned.
                    info = PackageInfoProvider.forContext(context).getPackageInfo(context.getApplicationInfo().packageName, 4096);
                } catch (PackageManager.NameNotFoundException e) {
                    return permissions;
                }

                String[] requested;
                int index;
                // If either array is null, the list is returned empty.
                if (info.requestedPermissions != null && info.requestedPermissionsFlags != null) {
                    index = 0;

                    while(true) {
                        requested = info.requestedPermissions;
                        if (index >= requested.length) {
                            break;
                        }

                        // keep only the permissions that have been granted
                        if ((info.requestedPermissionsFlags[index] & 2) != 0) {
                            permissions.add(requested[index]);
                        }

                        ++index;
                    }
                }

                return permissions;
            default:
                wb1 signalRequest = (wb1)this.source;
                String adUnit = signalRequest.d.f;
                wv0 cache = signalRequest.b;
                dp flags = AdsRegistry.instance.flags;
                JSONObject cachedSignals = null;
                // Cached signals are looked up only when flag U3 is on and both the ad unit and
                // the key are non-null; otherwise cachedSignals stays null.
                if ((Boolean)flags.a(fp.U3) && adUnit != null) {
                    String key = signalRequest.c;
                    if (key != null) {
                        // The cache is loaded when its d field is false, and a() also runs only
                        // when flag V3 is on.
                        if (!cache.d) {
                            cache.b();
                            if ((Boolean)flags.a(fp.V3)) {
                                cache.a();
                            }
                        }

                        Map perKey = (Map)cache.a.get(key);
                        if (perKey != null) {
                            cachedSignals = (JSONObject)perKey.get(adUnit);
                            // When no entry matches the ad unit exactly,
                            // SignalKeyHelper.resolveKey derives another key from cache.e; a null
                            // result leaves the cached signals null.
                            if (cachedSignals == null) {
                                String matchedKey = SignalKeyHelper.resolveKey(cache.e, adUnit, key);
                                if (matchedKey != null) {
                                    cachedSignals = (JSONObject)perKey.get(matchedKey);
                                }
                            }
                        }
                    }
                }

                JSONObject sharedSignals = null;
                // Shared signals come from the cache's b field and are included only when flag W3
                // is on, whatever the cached lookup found.
                if ((Boolean)flags.a(fp.W3)) {
                    sharedSignals = cache.b;
                }

                // Either part of the xb1 may be null.
                return new xb1(cachedSignals, sharedSignals);
        }
    }
}
