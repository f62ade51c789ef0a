/*
 * Converts one value according to type: 0 returns the "nas" string of a JSONObject, 1 wraps a
 * String in yc1 with code 1, and any other type returns field c of an n00.
 */
package ads.signal;

import com.google.android.gms.internal.ads.n00;
import com.google.android.gms.internal.ads.nt1;
import com.google.android.gms.internal.ads.pt2;
import com.google.android.gms.internal.ads.yc1;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SignalConverter implements nt1 {
   
   public final int type;

   
   public SignalConverter(int type) {
      this.type = type;
   }

   
   @Override
   public final Object apply(Object obj) {
      switch (type) {
      case 0:
         JSONObject json = (JSONObject)obj;
         ArrayList shared = AdSignalProvider.SHARED_LIST;
         // optString yields "" when "nas" is missing.
         return json.optString("nas");
      case 1:
         return new yc1(1, (String)obj);
      default:
         n00 result = (n00)obj;
         pt2 instance = pt2.d;
         return result.c;
      }
   }
}
