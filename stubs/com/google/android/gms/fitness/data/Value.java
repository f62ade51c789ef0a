// Stand-in for Google Fit's field value: a number or an activity name.
package com.google.android.gms.fitness.data;

public final class Value {

    private final float floatValue;
    private final String activity;

    Value(float floatValue, String activity) {
        this.floatValue = floatValue;
        this.activity = activity;
    }

    public float asFloat() {
        return floatValue;
    }
}
