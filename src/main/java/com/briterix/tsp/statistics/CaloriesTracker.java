/*
 * Estimates the calories a user burns over a span of time from their weight, height, age and
 * gender and a MET multiplier. getCaloriesExpended first asks hasEnoughDataToCalculateCalories and
 * returns 0 when that fails. Otherwise it computes a per-day basal rate and scales it by the MET
 * value and by the fraction of a day that the duration covers.
 */
package com.briterix.tsp.statistics;

import android.util.Log;

public class CaloriesTracker {
    private static final String TAG = WorkoutTracker.class.getSimpleName();
    private static final boolean DEBUG_ENABLED = false;

    /**
     * Used in place of the user's age when the age is zero or negative.
     */
    private static final int DEFAULT_AGE = 32;

    public static float getCaloriesExpended(User user, long durationInMillis, float metValue) {
        if (!hasEnoughDataToCalculateCalories(user)) {
            return 0f;
        }

        float weight = user.getWeight();
        float height = user.getHeight();
        // Only MAIL takes the +5 offset; every other gender value takes the -161 offset.
        boolean isMale = user.getGender() == User.Gender.MAIL;

        // BRM classic formula adjusted
        // W * 10 + H * 625 - A * 5 +5 (male) or - 161 (female)
        float bmr = (10 * weight) + (625f * height) - 5 * (user.getAge() > 0 ? user.getAge() : DEFAULT_AGE) + (isMale ? 5 : -161);

        log("BRM: " + bmr);

        // The divisor is the number of milliseconds in a day, so bmr is treated as a daily figure;
        // e.g. met 4, bmr 1500 and 30 minutes (1,800,000 ms) give 4 * 1500 * 1,800,000 /
        // 86,400,000 = 125.
        return metValue * bmr * durationInMillis / (24 * 60 * 60 * 1000f);
    }

    /**
     * A null user, a missing gender, or a zero weight or height each fail the check; age is not
     * checked because the calculation falls back to DEFAULT_AGE.
     */
    public static boolean hasEnoughDataToCalculateCalories(User user) {
        if (user == null) {
            log("User is missing to calculate calories");
            return false;
        }

        if (!user.hasGender()) {
            log("User gender is missing to calculate calories");
            return false;
        }

        if (user.getWeight() == 0) {
            log("User weight is missing to calculate calories");
            return false;
        }

        if (user.getHeight() == 0) {
            log("User height is missing to calculate calories");
            return false;
        }

        return true;
    }

    public static void log(String msg) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, msg);
        }
    }
}
