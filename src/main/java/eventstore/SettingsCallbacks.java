/*
 * One callback object whose target's type depends on the method invoked: onChecked expects a
 * ProUpgradeFragment and shows the purchase-check result, while onCheckedChanged expects an
 * IntervalSettingsFragment and launches a picker for skipping the last rest. Calling a method with
 * the other kind of target throws ClassCastException.
 */
package eventstore;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import app.billing.BillingManager;
import app.core.AppTracker;
import app.core.Settings2;
import app.pro.ProStatusChecker;
import app.settings.IntervalSettingsFragment;
import app.settings.ProUpgradeFragment;

import com.android.billingclient.api.Purchase;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.BooleanPickerActivity;
import com.briterix.tsp.app.purchases.PurchaseNotifier;

import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import workout.ListItem;

public final class SettingsCallbacks implements ListItem.CheckChangeListener, ProStatusChecker.Listener {

  public final Object target;

  public SettingsCallbacks(Object target) {
    this.target = target;
  }

  @Override
  public void onChecked() {
    ProUpgradeFragment fragment = (ProUpgradeFragment) target;
    PurchaseNotifier.show(fragment.getActivity(), "FRAGMENT_TAG_CHECK_PURCHASES_RESULT");
  }

  @Override
  public void onCheckedChanged(ListItem listItem, Boolean skipLastRest) {
    final IntervalSettingsFragment i = (IntervalSettingsFragment) target;
    androidx.fragment.app.FragmentActivity g = i.getActivity();
    Bundle bundle = new Bundle();
    Intent intent = new Intent(g, BooleanPickerActivity.class);
    intent.putExtra("EXTRA_CHOICE_MODE", 1);
    intent.putExtra("EXTRA_TITLE", i.getString(R.string.ac_interval_settings_intervals_skip_last_title));
    // Preselects position 1 when the fragment's skipLastRest field is true, else position 0.
    intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[]{i.skipLastRest ? 1 : 0});
    String[] strArr = new String[BooleanPickerActivity.noYesLabels.length];
    // Each label resource id is resolved to text through the activity, so the names follow the
    // current locale.
    for (int idx = 0; idx < BooleanPickerActivity.noYesLabels.length; idx++) {
      strArr[idx] = g.getString(BooleanPickerActivity.noYesLabels[idx]);
    }
    intent.putExtra("EXTRA_ITEMS_NAMES", strArr);
    // The tracking label embeds the interval's label from AppTracker.
    intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", String.format("%s advanced skip last interval picker", AppTracker.getInstance().intervalLabel(i.interval)));
    if (!intent.hasExtra("EXTRA_ITEMS_NAMES")) {
      int[] iArr = BooleanPickerActivity.offOnLabels;
      String[] strArr2 = new String[iArr.length];
      for (int i2 = 0; i2 < BooleanPickerActivity.offOnLabels.length; i2++) {
        strArr2[i2] = g.getString(BooleanPickerActivity.offOnLabels[i2]);
      }
      intent.putExtra("EXTRA_ITEMS_NAMES", strArr2);
    }
    // Launched for a result with request code 22, so the answer returns through the activity's
    // result callback with that code.
    g.startActivityForResult(intent, 22);
  }
}
