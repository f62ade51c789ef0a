/*
 * Immutable record built once from a Context and an AppSettings: it keeps the context, that
 * context's package name and the settings key.
 */
package appinfo;

import android.content.Context;

import ads.AppSettings;

public final class AppInfo {
    public final Context context;

    public final String packageName;

    public final String settingsKey;

    public AppInfo(Context context, AppSettings settings) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.settingsKey = settings.key;
    }
}
