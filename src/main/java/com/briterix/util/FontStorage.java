/*
 * Loads seven Roboto typefaces from the app's assets once and hands them out, either through one
 * getter per font or by name through getTypeface. getInstance builds the single shared instance on
 * its first call using that call's Context, and each later call returns the same object whatever
 * Context it passes. All loading happens in the constructor, so afterwards each lookup only
 * returns an already created Typeface.
 */
package com.briterix.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontStorage {
    private static final String ROBOTO_BOLD = "Roboto-Bold";
    private static final String ROBOTO_CONDENSED_BOLD = "RobotoCondensed-Bold";
    private static final String ROBOTO_CONDENSED_REGULAR = "RobotoCondensed-Regular";
    private static final String ROBOTO_LIGHT = "Roboto-Light";
    private static final String ROBOTO_MEDIUM = "Roboto-Medium";
    private static final String ROBOTO_REGULAR = "Roboto-Regular";
    private static final String ROBOTO_THIN = "Roboto-Thin";
    /**
     * Stays null until the first getInstance call, then holds the one FontStorage that getInstance
     * returns from then on.
     */
    private static FontStorage instance;

    public static FontStorage getInstance(final Context context) {
        if (instance == null) {
            instance = new FontStorage(context);
        }
        return instance;
    }

    private Typeface robotoBold;
    private Typeface robotoCondensedBold;
    private Typeface robotoCondensedRegular;
    private Typeface robotoLight;
    private Typeface robotoMedium;
    private Typeface robotoRegular;
    private Typeface robotoThin;

    private FontStorage(final Context context) {
        // All seven fonts are created eagerly here, so the first getInstance call bears the whole
        // loading cost.
        AssetManager assetManager = context.getResources().getAssets();
        robotoThin = Typeface.createFromAsset(assetManager, getFontPath(ROBOTO_THIN));
        robotoLight = Typeface.createFromAsset(assetManager, getFontPath(ROBOTO_LIGHT));
        robotoRegular = Typeface.createFromAsset(assetManager, getFontPath(ROBOTO_REGULAR));
        robotoMedium = Typeface.createFromAsset(assetManager, getFontPath(ROBOTO_MEDIUM));
        robotoBold = Typeface.createFromAsset(assetManager, getFontPath(ROBOTO_BOLD));
        robotoCondensedRegular = Typeface.createFromAsset(assetManager, getFontPath(ROBOTO_CONDENSED_REGULAR));
        robotoCondensedBold = Typeface.createFromAsset(assetManager, getFontPath(ROBOTO_CONDENSED_BOLD));
    }

    /**
     * Maps a font name to its asset path, e.g. "Roboto-Bold" becomes "fonts/Roboto-Bold.ttf".
     */
    private String getFontPath(final String fontName) {
        return "fonts/" + fontName + ".ttf";
    }

    public Typeface getRobotoBold() {
        return robotoBold;
    }

    public Typeface getRobotoCondensedBold() {
        return robotoCondensedBold;
    }

    public Typeface getRobotoCondensedRegular() {
        return robotoCondensedRegular;
    }

    public Typeface getRobotoLight() {
        return robotoLight;
    }

    public Typeface getRobotoMedium() {
        return robotoMedium;
    }

    public Typeface getRobotoRegular() {
        return robotoRegular;
    }

    public Typeface getRobotoThin() {
        return robotoThin;
    }

    /**
     * Matching is exact and case-sensitive against the seven name constants, e.g. "Roboto-Light"
     * returns robotoLight while "roboto-light" falls through to the exception; a null name makes
     * the String switch throw NullPointerException.
     */
    public Typeface getTypeface(final String fontName) {
        switch (fontName) {
            case ROBOTO_THIN:
                return robotoThin;
            case ROBOTO_LIGHT:
                return robotoLight;
            case ROBOTO_REGULAR:
                return robotoRegular;
            case ROBOTO_MEDIUM:
                return robotoMedium;
            case ROBOTO_BOLD:
                return robotoBold;
            case ROBOTO_CONDENSED_BOLD:
                return robotoCondensedBold;
            case ROBOTO_CONDENSED_REGULAR:
                return robotoCondensedRegular;
        }
        throw new RuntimeException("No such font found");
    }
}
