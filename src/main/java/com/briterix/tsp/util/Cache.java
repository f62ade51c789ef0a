/*
 * Loads one background bitmap for the purchase screen, picking a drawable size from the larger
 * display dimension, and keeps it in a static field shared by every caller. getGoProBackground
 * decodes it on first use and returns the stored bitmap afterwards, while loadImages decodes again
 * and overwrites it. If every decode fails or yields null, null is stored, so the next
 * getGoProBackground call tries again.
 */
package com.briterix.tsp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.briterix.tsp.R;

public class Cache {

    /**
     * Null until the first load; a load that yields null leaves it null, so getGoProBackground
     * retries.
     */
    private static Bitmap goProBackground;
    private static final String TAG = Cache.class.getSimpleName();

    public static Bitmap getGoProBackground(Context context) {
        if (goProBackground == null) {
            goProBackground = loadBestProBackgroundBitmap(context);
        }
        return goProBackground;
    }

    private static Bitmap loadBestProBackgroundBitmap(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Pick the image by the larger screen dimension; if the big one fails to load,
        // fall back to trying the smaller ones.
        boolean skipSmall = false;

        // Example: a 720x1280 screen qualifies for the big image, 540x960 for normal and 480x800
        // for small; below 800 on both sides only the extra-small image is tried.
        if (displayMetrics.heightPixels >= 1280 ||
                displayMetrics.widthPixels >= 1280) {
            try {
                Bitmap temporaryBitmap = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.image_buy_screen_background_big);
                return temporaryBitmap;
            } catch (Throwable e) {
                e.printStackTrace();
                // Forces every following branch to run whatever the screen size, so normal, then
                // small, then extra small are tried in that order.
                skipSmall = true;
            }
        }
        if (skipSmall ||
                displayMetrics.heightPixels >= 960 ||
                displayMetrics.widthPixels >= 960) {
            try {
                Bitmap temporaryBitmap = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.image_buy_screen_background_normal);
                return temporaryBitmap;
            } catch (Throwable e) {
                e.printStackTrace();

            }
        }
        if (skipSmall ||
                displayMetrics.heightPixels >= 800 ||
                displayMetrics.widthPixels >= 800) {
            try {
                Bitmap temporaryBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.image_buy_screen_background_small);
                return temporaryBitmap;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Last resort, reached by any path that has not returned yet; a failure here is reported
        // to Crashlytics and null is returned, so callers must handle null.
        try {
            Bitmap temporaryBitmap = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.image_buy_screen_background_extra_small);
            if (temporaryBitmap != null) {
                return temporaryBitmap;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Could not load upsell background",
                    e));
            return null;
        }
        return null;
    }

    /**
     * Decodes even if a bitmap is already cached and replaces it.
     */
    public static void loadImages(Context context) {
        goProBackground = loadBestProBackgroundBitmap(context);
    }

}
