// Stand-in for Google Fit's activity names: the two that the app records.
package com.google.android.gms.fitness;

public final class FitnessActivities {

    public static final String CIRCUIT_TRAINING = "circuit_training";
    public static final String STILL = "still";

    private FitnessActivities() {
    }
}
