/*
 * Runnable that does the same banner load as AdBannerLoader's direct path, building the k20 object
 * from its stored context, size and request when the executor runs it, then handing it the
 * callback.
 */
package app.ads2;

import android.content.Context;

import com.google.android.gms.internal.ads.k20;

import ads.AdRequestInfo;
import ads.AdSize;

public final class BannerLoadTask implements Runnable {
    public final AdSize adSize;
    public final AdLoadCallback callback;
    public final Context context;
    public final AdRequestInfo adRequestInfo;
    public final String adUnitId;

    public BannerLoadTask(Context context, AdRequestInfo adRequestInfo, AdLoadCallback callback) {
        this.context = context;
        this.adSize = AdSize.BANNER;
        this.adRequestInfo = adRequestInfo;
        // No ad unit id is set, so null is passed, as in the direct path.
        adUnitId = null;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AdSize adView = this.adSize;
        // A null request passes null in place of its adapterRequest.
        k20 d = new k20(this.context, adView, this.adRequestInfo == null ? null : this.adRequestInfo.adapterRequest, this.adUnitId);
        d.k(this.callback);
    }
}
