/*
 * Defers signal generation: call() passes the provider's context, the request's fields r, s, t, u
 * and w, the slot, the extras and the request itself to AdSignalProvider.generateSignals, and
 * returns its result.
 */
package ads.signal;

import android.os.Bundle;

import com.google.android.gms.internal.ads.m60;

import java.util.concurrent.Callable;

public final class SignalTask implements Callable {
   
   public final AdSignalProvider provider;
   public final m60 request;
   public final int slot;
   public final Bundle extras;

   
   public SignalTask(AdSignalProvider provider, m60 request, int slot, Bundle extras) {
      this.provider = provider;
      this.request = request;
      this.slot = slot;
      this.extras = extras;
   }

   
   @Override
   public final Object call() {
      return provider.generateSignals(provider.context, request.r, request.s, request.t, request.u, slot, request.w, extras, request);
   }
}
