/*
 * Copies source elements from startIndex up to, but not including, endIndex into destination
 * starting at toDestinationOffset, after null checks. System.arraycopy handles an overlapping
 * same-array range correctly.
 */
package app.deque;

import com.google.android.gms.internal.ads.u30;

import app.runtime.Intrinsics;

public class DequeArrayCopyKt extends u30 {
    public static final void copyRange(int toDestinationOffset, int startIndex, int endIndex, Object[] source, Object[] destination) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(source, startIndex, destination, toDestinationOffset, endIndex - startIndex);
    }

}
