/*
 * Snapshots the activity's result registry into a Bundle for saved state. Codes and keys come from
 * the same map registry.b, so index i of one list pairs with index i of the other. Pending results
 * are cloned, not shared.
 */
package androidx.activity;

import android.os.Bundle;

import java.util.ArrayList;

public final class f implements androidx.savedstate.a_2.b_2 {

    public final ComponentActivity a;

    public f(ComponentActivity activity) {
        a = activity;
    }

    @Override
    public final Bundle a() {
        ComponentActivity activity = a;
        Bundle outState = new Bundle();
        androidx.activity.result.f registry = activity.B;
        outState.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>(registry.b.values()));
        outState.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(registry.b.keySet()));
        outState.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(registry.d));
        outState.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", (Bundle) registry.g.clone());
        return outState;
    }
}
