package model;

/**
 * The user's body metrics that the calorie estimate of a Fit session needs. Zero means unknown.
 */
public final class SessionBuilderState {

    public int age;

    /**
     * In kilograms.
     */
    public float weight;

    /**
     * In metres.
     */
    public float height;
}
