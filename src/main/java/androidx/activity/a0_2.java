/*
 * Static helpers shared by unrelated callers, plus an m_2 whose a() always yields null. Most
 * methods write fields into a Parcel in a tagged layout. Each field starts with an int holding the
 * field id in the low 16 bits. Fixed-size fields put the byte count in the high bits.
 * Variable-size fields bracket their payload between t(), which writes a zero length, and w(),
 * which goes back and patches it. The rest cover byte XOR and concatenation, a permission plus
 * app-op check, primitive-to-wrapper class mapping, a packet timestamp read and null guards that
 * throw.
 */
package androidx.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.view.View;

import com.google.android.gms.internal.ads.f01;
import com.google.android.gms.internal.ads.m02;
import com.google.android.gms.internal.ads.wz1;
import com.google.android.gms.internal.ads.yz1;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public class a0_2 implements j4.m_2 {

    /**
     * Fixed attribute-id tables: color with alpha and lStar, font provider settings, font face
     * settings, gradient settings, gradient stop color and offset, and ad size and unit id.
     */
    public static final int[] a = {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar,
            com.briterix.tsp.R.attr.alpha, com.briterix.tsp.R.attr.lStar};
    public static final int[] b = {com.briterix.tsp.R.attr.fontProviderAuthority,
            com.briterix.tsp.R.attr.fontProviderCerts, com.briterix.tsp.R.attr.fontProviderFetchStrategy,
            com.briterix.tsp.R.attr.fontProviderFetchTimeout, com.briterix.tsp.R.attr.fontProviderPackage,
            com.briterix.tsp.R.attr.fontProviderQuery, com.briterix.tsp.R.attr.fontProviderSystemFontFamily};
    public static final int[] c = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle,
            android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, com.briterix.tsp.R.attr.font,
            com.briterix.tsp.R.attr.fontStyle, com.briterix.tsp.R.attr.fontVariationSettings,
            com.briterix.tsp.R.attr.fontWeight, com.briterix.tsp.R.attr.ttcIndex};
    public static final int[] d = {android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type,
            android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode,
            android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX,
            android.R.attr.endY};
    public static final int[] e = {android.R.attr.color, android.R.attr.offset};
    public static final int[] f = {com.briterix.tsp.R.attr.adSize, com.briterix.tsp.R.attr.adSizes,
            com.briterix.tsp.R.attr.adUnitId};
    public static final w3.v g = new w3.v(16, "NO_DECISION");

    /**
     * XORs 16 bytes of xs starting at xsOffset with the first 16 bytes of ys into a new array; ys
     * must hold at least 16 bytes.
     */
    public static final byte[] A(byte[] xs, int xsOffset, byte[] ys) {
        // Requires 16 readable bytes of xs from the offset; e.g. length 20 allows offsets 0 to 4,
        // and offset 5 throws.
        if (xs.length - 16 < xsOffset) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
        }
        byte[] res = new byte[16];
        for (int i = 0; i < 16; i++) {
            res[i] = (byte) (xs[i + xsOffset] ^ ys[i]);
        }
        return res;
    }

    /**
     * Returns the executor unchanged when it is the wz1.INSTANCE singleton; any other executor is
     * wrapped in an m02 together with the listener.
     */
    public static Executor B(Executor executor, yz1 listener) {
        // Called only so that a null executor fails here rather than later.
        executor.getClass();
        if (executor != wz1.INSTANCE) {
            return new m02(executor, listener);
        }
        return executor;
    }

    /**
     * Writes a Parcelable preceded by its payload byte length. The leading 1 is only a
     * placeholder, overwritten once the size is known.
     */
    public static void C(Parcel out, Parcelable p, int parcelableFlags) {
        int pos = out.dataPosition();
        out.writeInt(1);
        int startPos = out.dataPosition();
        p.writeToParcel(out, parcelableFlags);
        int endPos = out.dataPosition();
        // Seeks back to the placeholder, stores end minus start, then returns to the end so later
        // writes append.
        out.setDataPosition(pos);
        out.writeInt(endPos - startPos);
        out.setDataPosition(endPos);
    }

    /**
     * Returns 0 when the permission and its mapped app op both allow it, -1 when the permission
     * check fails or no package is found, and -2 when the app-op mode is not 0.
     */
    public static int b(Context context, String permission) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }
        // A permission with no mapped op counts as granted once checkPermission has passed.
        String op = d0.c_2.d(permission);
        if (op == null) {
            return 0;
        }
        // Without a context package name, the first package registered for this uid is used
        // instead.
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return -1;
            }
            packageName = packageNames[0];
        }
        boolean equals;
        int myUid = Process.myUid();
        String myPackageName = context.getPackageName();
        // uid is this process's own uid, so the outcome hinges on whether the package name still
        // equals the context's own.
        if (myUid == uid && Objects.equals(myPackageName, packageName)) {
            equals = true;
        } else {
            equals = false;
        }
        int mode;
        if (equals) {
            // On API 29+ the op is checked against the calling uid first. Only if that yields 0 is
            // it checked again for this uid with the package from d0.d_2.b.
            if (Build.VERSION.SDK_INT >= 29) {
                AppOpsManager appOpsManager = d0.d_2.c(context);
                mode = d0.d_2.a(appOpsManager, op, Binder.getCallingUid(), packageName);
                if (mode == 0) {
                    mode = d0.d_2.a(appOpsManager, op, uid, d0.d_2.b(context));
                }
            } else {
                mode = d0.c_2.c(d0.c_2.a(context, AppOpsManager.class), op, packageName);
            }
        } else {
            mode = d0.c_2.c(d0.c_2.a(context, AppOpsManager.class), op, packageName);
        }
        // Any mode other than 0 (allowed) is reported as -2, whatever the exact denial.
        if (mode != 0) {
            return -2;
        }
        return 0;
    }

    /**
     * Always returns null, whatever the input.
     */
    @Override
    public Object a(h4.h_2 providerInput) {
        return null;
    }

    /**
     * Maps a class to its wrapper when it is primitive, e.g. int.class to Integer.class;
     * non-primitive classes are returned as they are.
     */
    public static final Class c(c9.b_2 kClass) {
        y8.g_2.e(kClass, "<this>");
        Class javaClass = ((y8.b_2) kClass).a();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        String name = javaClass.getName();
        // Switches on the name's hash, then confirms with equals so a colliding name is not
        // mapped. "int" hashes to 104431 and yields Integer.class. All nine primitive names, void
        // included, have a case.
        switch (name.hashCode()) {
            case -1325958191:
                if (name.equals("double")) {
                    return Double.class;
                }
                return javaClass;
            case 104431:
                if (name.equals("int")) {
                    return Integer.class;
                }
                return javaClass;
            case 3039496:
                if (name.equals("byte")) {
                    return Byte.class;
                }
                return javaClass;
            case 3052374:
                if (name.equals("char")) {
                    return Character.class;
                }
                return javaClass;
            case 3327612:
                if (name.equals("long")) {
                    return Long.class;
                }
                return javaClass;
            case 3625364:
                if (name.equals("void")) {
                    return Void.class;
                }
                return javaClass;
            case 64711720:
                if (name.equals("boolean")) {
                    return Boolean.class;
                }
                return javaClass;
            case 97526364:
                if (name.equals("float")) {
                    return Float.class;
                }
                return javaClass;
            case 109413500:
                if (name.equals("short")) {
                    return Short.class;
                }
                return javaClass;
            default:
                return javaClass;
        }
    }

    /**
     * Stores the owner as a view tag under the back-pressed-dispatcher-owner id, so code holding
     * the view can look it up later.
     */
    public static final void d(View view, x_2 onBackPressedDispatcherOwner) {
        y8.g_2.e(view, "<this>");
        y8.g_2.e(onBackPressedDispatcherOwner, "onBackPressedDispatcherOwner");
        view.setTag(com.briterix.tsp.R.id.view_tree_on_back_pressed_dispatcher_owner, onBackPressedDispatcherOwner);
    }

    /**
     * 262144 is 4 << 16, so the header is the field id with a 4-byte size; e.g. id 2 writes
     * 0x00040002, then 1 or 0.
     */
    public static void e(Parcel parcel, int i, boolean value) {
        parcel.writeInt(i | 262144);
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * Like the other nullable writers here, a null value writes nothing at all, not even a header.
     */
    public static void f(Parcel parcel, int i, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int start = t(parcel, i);
        parcel.writeBundle(bundle);
        w(parcel, start);
    }

    public static void g(Parcel parcel, int i, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        int start = t(parcel, i);
        parcel.writeByteArray(bytes);
        w(parcel, start);
    }

    public static void h(Parcel parcel, int i, IBinder iBinder) {
        if (iBinder == null) {
            return;
        }
        int start = t(parcel, i);
        parcel.writeStrongBinder(iBinder);
        w(parcel, start);
    }

    /**
     * Same 4-byte header as the boolean writer, followed by the raw int.
     */
    public static void i(Parcel parcel, int i, int value) {
        parcel.writeInt(i | 262144);
        parcel.writeInt(value);
    }

    public static void j(Parcel parcel, int i, int[] values) {
        if (values == null) {
            return;
        }
        int start = t(parcel, i);
        parcel.writeIntArray(values);
        w(parcel, start);
    }

    /**
     * No null check here: a null list still gets a header, and writeList's own output fills the
     * payload.
     */
    public static void k(Parcel parcel, int i, ArrayList arrayList) {
        int start = t(parcel, i);
        parcel.writeList(arrayList);
        w(parcel, start);
    }

    /**
     * 524288 is 8 << 16, giving an 8-byte size for the long that follows.
     */
    public static void l(Parcel parcel, int i, long value) {
        parcel.writeInt(i | 524288);
        parcel.writeLong(value);
    }

    /**
     * Writes the count and then each element as a long; every element must be a non-null Long.
     */
    public static void m(Parcel parcel, int i, List list) {
        if (list == null) {
            return;
        }
        int start = t(parcel, i);
        int size = list.size();
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            parcel.writeLong(((Long) list.get(index)).longValue());
        }
        w(parcel, start);
    }

    public static void n(Parcel parcel, int i, Parcelable parcelable, int flags) {
        if (parcelable == null) {
            return;
        }
        int start = t(parcel, i);
        parcelable.writeToParcel(parcel, flags);
        w(parcel, start);
    }

    public static void o(Parcel parcel, int i, String str) {
        if (str == null) {
            return;
        }
        int start = t(parcel, i);
        parcel.writeString(str);
        w(parcel, start);
    }

    public static void p(Parcel parcel, int i, String[] strings) {
        if (strings == null) {
            return;
        }
        int start = t(parcel, i);
        parcel.writeStringArray(strings);
        w(parcel, start);
    }

    public static void q(Parcel parcel, int i, List list) {
        if (list == null) {
            return;
        }
        int start = t(parcel, i);
        parcel.writeStringList(list);
        w(parcel, start);
    }

    /**
     * Writes the count, then for each element either 0 for null or a length-prefixed payload via
     * C().
     */
    public static void r(Parcel parcel, int i, Parcelable[] parcelables, int flags) {
        if (parcelables == null) {
            return;
        }
        int start = t(parcel, i);
        int length = parcelables.length;
        parcel.writeInt(length);
        for (int index = 0; index < length; index++) {
            Parcelable parcelable = parcelables[index];
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                C(parcel, parcelable, flags);
            }
        }
        w(parcel, start);
    }

    /**
     * Same layout as the array writer, but each element is written with flags 0 and must be a
     * Parcelable.
     */
    public static void s(Parcel parcel, int i, List list) {
        if (list == null) {
            return;
        }
        int start = t(parcel, i);
        int size = list.size();
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            Parcelable parcelable = (Parcelable) list.get(index);
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                C(parcel, parcelable, 0);
            }
        }
        w(parcel, start);
    }

    // Writes a header with a placeholder length; returns where the payload starts.
    public static int t(Parcel parcel, int i) {
        // The high half 0xffff marks a length-prefixed field; e.g. id 3 writes 0xffff0003, then
        // the zero that w() overwrites. The returned position must be passed to w().
        parcel.writeInt(i | 0xffff0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * XORs size bytes from xs and ys into output. The positions of all three buffers advance by
     * size.
     */
    public static final void u(ByteBuffer output, ByteBuffer xs, ByteBuffer ys, int size) {
        // Rejects a negative size, or a size larger than what any of the three buffers has
        // remaining.
        if (size < 0 || xs.remaining() < size || ys.remaining() < size || output.remaining() < size) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
        }
        for (int i = 0; i < size; i++) {
            output.put((byte) (xs.get() ^ ys.get()));
        }
    }

    // Reads a 33-bit timestamp from the packet at the given position, if present.
    public static long v(f01 data, int position, int pid) {
        // Moves data to the position first, so the checks and reads below start there.
        data.j(position);
        if (data.c - data.b >= 5) {
            int header = data.q();
            // The header must have bit 0x800000 clear, bits 8 to 20 equal to pid and bit 0x20 set.
            // Then v() must be at least 7 and a second v() must have bit 0x10 set, before the 6
            // bytes are read.
            if ((0x800000 & header) == 0 && (header >> 8 & 0x1fff) == pid && (header & 0x20) != 0 && data.v() >= 7
                    && data.c - data.b >= 7 && (data.v() & 0x10) == 16) {
                byte[] timestampBytes = new byte[6];
                data.f(timestampBytes, 0, 6);
                long byte0 = timestampBytes[0];
                long byte1 = timestampBytes[1];
                long byte2 = timestampBytes[2];
                long byte3 = timestampBytes[3];
                long lowBit = (timestampBytes[4] & 0xffL) >> 7;
                long byte3Unsigned = byte3 & 0xffL;
                // Builds a 33-bit value from bytes 0 to 3 and the top bit of byte 4; adding byte3
                // to itself shifts it left by one. For bytes 00 00 00 01 80 the result is 2 | 1 =
                // 3.
                return (byte0 & 0xffL) << 25 | (byte1 & 0xffL) << 17 | (byte2 & 0xffL) << 9
                        | byte3Unsigned + byte3Unsigned | lowBit;
            }
        }
        // Long.MIN_VALUE + 1 is returned when any check fails.
        return -9223372036854775807L;
    }

    // Patches the length written by t() now that the payload is complete.
    public static void w(Parcel parcel, int i) {
        // Example: t() returned 108 and the payload ends at 140, so 32 is written at 104 and the
        // position goes back to 140.
        int dataPosition = parcel.dataPosition();
        parcel.setDataPosition(i - 4);
        parcel.writeInt(dataPosition - i);
        parcel.setDataPosition(dataPosition);
    }

    /**
     * Throws if a provider method produced null.
     */
    public static void x(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
    }

    /**
     * Concatenates the arrays in argument order; no arguments gives an empty array.
     */
    public static byte[] y(byte[]... arrays) throws GeneralSecurityException {
        long length = 0;
        for (byte[] array : arrays) {
            length += (long) array.length;
            // The total is summed as a long so an overflow past Integer.MAX_VALUE is caught before
            // allocation instead of wrapping negative.
            if (length > 2147483647L) {
                throw new GeneralSecurityException("exceeded size limit");
            }
        }
        byte[] combined = new byte[((int) length)];
        int i = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, combined, i, array.length);
            i += array.length;
        }
        return combined;
    }

    /**
     * Throws when obj is null, naming cls; a class without a canonical name shows as "null must be
     * set".
     */
    public static void z(Object obj, Class cls) {
        if (obj == null) {
            throw new IllegalStateException(String.valueOf(cls.getCanonicalName()).concat(" must be set"));
        }
    }
}
