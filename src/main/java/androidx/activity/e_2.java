/*
 * Callback whose a() makes the held activity report it is fully drawn, returning null.
 */
package androidx.activity;

public final class e_2 implements x8.a_2 {

    public final ComponentActivity r;

    public e_2(ComponentActivity r) {
        this.r = r;
    }

    @Override
    public final Object a() {
        this.r.reportFullyDrawn();
        return null;
    }

}
