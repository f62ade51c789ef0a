/*
 * Binder interface declaring one method that takes an m3.i2_2 value.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface o00 extends IInterface {
    void s(m3.i2_2 value);
}
