// Stand-in for Google Fit's fields: the ones that the app's data points set or read.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_ACTIVITY = new Field("activity");
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_HEIGHT = new Field("height");
    public static final Field FIELD_WEIGHT = new Field("weight");

    private final String name;

    private Field(String name) {
        this.name = name;
    }
}
