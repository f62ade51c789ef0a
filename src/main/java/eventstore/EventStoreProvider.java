/*
 * Holds three untyped inputs whose meaning depends on the constructor used. get treats them as
 * providers of a Context, a name and an Integer version and builds a new EventStoreImpl on every
 * call, while d treats them as plain values written into a Parcel before the call on the remote
 * object. The array constructor instead fills the first field with a two-slot array.
 */
package eventstore;

import android.content.Context;
import android.os.Parcel;

import com.google.android.gms.internal.ads.fh1;
import com.google.android.gms.internal.ads.ic0;
import com.google.android.gms.internal.ads.ni1;
import com.google.android.gms.internal.ads.oe0;
import com.google.android.gms.internal.ads.op2;
import com.google.android.gms.internal.ads.pi;
import com.google.android.gms.internal.ads.pi1;
import com.google.android.gms.internal.ads.ri;
import com.google.android.gms.internal.ads.ui1;
import com.google.android.gms.internal.ads.x30;
import com.google.android.gms.internal.ads.y30;

import inject.Factory;
import provider.Provider;

public final class EventStoreProvider implements Factory, fh1 {

  public final Object contextProvider;
  public final Object nameProvider;
  public final Object versionProvider;

  public EventStoreProvider(Object contextProvider, Object nameProvider, Object versionProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.versionProvider = versionProvider;
  }

  @Override
  public final void d(Object obj) {
    // The casts fix the expected types; a field of another type throws ClassCastException here.
    pi remote = (y30) obj;
    x30 contextProvider_b = (x30) contextProvider;
    String nameProvider_b = (String) nameProvider;
    String versionProvider_b = (String) versionProvider;
    Parcel parcel = remote.V();
    // Values go into the parcel as context, then name, then version.
    ri.e(parcel, contextProvider_b);
    parcel.writeString(nameProvider_b);
    parcel.writeString(versionProvider_b);
    remote.f0(parcel, 2);
  }

  @Override
  public final Object get() {
    final Context context = (Context) ((Provider) contextProvider).get();
    final String path = (String) ((Provider) nameProvider).get();
    // Unboxing throws NullPointerException if the version provider yields null.
    final int model = (Integer) ((Provider) versionProvider).get();
    return new EventStoreImpl(model, context, path);
  }
  public final pi1 getConfig() {
    return (pi1) ((ui1) this.contextProvider).b.s;
  }

  public EventStoreProvider(ui1 contextProvider,
                            ni1 nameProvider,
                            String versionProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    // A null third argument is replaced by a fixed default class-name string.
    this.versionProvider = versionProvider == null ? "com.google.ads.mediation.admob.AdMobAdapter" : versionProvider;
  }

  public EventStoreProvider(ic0[] sources) {
    final op2 primary = new op2();
    final oe0 secondary = new oe0();
    this.contextProvider = new ic0[2];
    // A length of zero copies no elements, so both slots are filled from the two new objects
    // below.
    System.arraycopy(sources, 0, this.contextProvider, 0, 0);
    nameProvider = primary;
    versionProvider = secondary;
    ((Object[])this.contextProvider)[0] = nameProvider;
    ((Object[])this.contextProvider)[1] = versionProvider;
  }
}
