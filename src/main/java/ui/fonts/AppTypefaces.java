/*
 * Loads seven Roboto typefaces from the app's assets and shares them through a lazily created
 * static instance. The constructor reads every font file, so the first getInstance call does all
 * the loading.
 */
package ui.fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public final class AppTypefaces {
    public static AppTypefaces instance;
    public final Typeface robotoBold;
    public final Typeface robotoCondensedBold;
    public final Typeface robotoCondensedRegular;
    public final Typeface robotoLight;
    public final Typeface robotoMedium;
    public final Typeface robotoRegular;
    public final Typeface robotoThin;

    /**
     * If any asset is missing, Typeface.createFromAsset throws and no instance is created.
     */
    public AppTypefaces(Context context) {
        AssetManager assets = context.getResources().getAssets();
        this.robotoThin = Typeface.createFromAsset(assets, assetPath("Roboto-Thin"));
        this.robotoLight = Typeface.createFromAsset(assets, assetPath("Roboto-Light"));
        this.robotoRegular = Typeface.createFromAsset(assets, assetPath("Roboto-Regular"));
        this.robotoMedium = Typeface.createFromAsset(assets, assetPath("Roboto-Medium"));
        this.robotoBold = Typeface.createFromAsset(assets, assetPath("Roboto-Bold"));
        this.robotoCondensedRegular = Typeface.createFromAsset(assets, assetPath("RobotoCondensed-Regular"));
        this.robotoCondensedBold = Typeface.createFromAsset(assets, assetPath("RobotoCondensed-Bold"));
    }

    public static String assetPath(String str) {
        // For example, "Roboto-Bold" becomes "fonts/Roboto-Bold.ttf".
        return "fonts/" + str + ".ttf";
    }

    public static AppTypefaces getInstance(Context context) {
        // Only the context from the first call is used. Later calls return the cached fonts
        // whatever context they pass.
        if (instance == null) {
            instance = new AppTypefaces(context);
        }
        return instance;
    }
}
