/*
 * Builds a new AppInfo on every b() call by pulling a Context from the first injected provider and
 * an AppSettings from the second. The casts assume each provider yields that type; a different one
 * throws ClassCastException.
 */
package appinfo;

import android.content.Context;

import com.google.android.gms.internal.ads.ad0;
import com.google.android.gms.internal.ads.nc0;
import com.google.android.gms.internal.ads.oj2;
import com.google.android.gms.internal.ads.zj2;

import ads.AppSettings;

public final class AppInfoProvider implements oj2<AppInfo> {
    public final zj2 contextProvider;
    public final zj2 settingsProvider;

    public AppInfoProvider(nc0 contextProvider, ad0 settingsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final Object b() {
        Context context = (Context) this.contextProvider.b();
        AppSettings settings = (AppSettings) this.settingsProvider.b();
        return new AppInfo(context, settings);
    }
}
