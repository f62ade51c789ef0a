/*
 * Loads a banner-size ad for a request and reports to a callback. If two boolean flags both read
 * true, the load runs later through BannerLoadTask on TaskExecutors.executor; otherwise it is
 * built and started on the calling thread.
 */
package app.ads2;

import android.content.Context;

import com.google.android.gms.internal.ads.fp;
import com.google.android.gms.internal.ads.k20;
import com.google.android.gms.internal.ads.uq;

import ads.AdRequestInfo;
import ads.AdSize;

import adclient.AdSession;
import adclient.AdsRegistry;

import adutil.TaskExecutors;

public final class AdBannerLoader {
    public final AdSession adLoader;

    public AdBannerLoader(AdSession adLoader) {
        this.adLoader = adLoader;
    }

    public static void loadBannerAd(Context context, AdRequestInfo adRequestInfo, AdLoadCallback callback) {
        AdSize adSize = AdSize.BANNER;
        fp.a(context);
        // If either flag is false, control falls through to the direct call below.
        if (((Boolean) uq.j.c()).booleanValue()) {
            if (((Boolean) AdsRegistry.instance.flags.a(fp.La)).booleanValue()) {
                TaskExecutors.executor.execute(new BannerLoadTask(context, adRequestInfo, callback));
                return;
            }
        }
        new k20(context, adSize, adRequestInfo == null ? null : adRequestInfo.adapterRequest, null).k(callback);
    }
}
