/*
 * Returns a new NumPadPickerFragment on every b() call; no instance is cached or reused.
 */
package appinfo;

import com.google.android.gms.internal.ads.oj2;

public final class InstanceProvider implements oj2<NumPadPickerFragment> {
    @Override
    public final Object b() {
        return new NumPadPickerFragment();
    }
}
