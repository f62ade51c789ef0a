package eventstore;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import app.billing.BillingManager;
import app.core.AppTracker;
import app.core.Settings2;
import app.dialogs.DialogHelper;
import app.fitness.session.FitnessSessionManager;
import app.fitness.session.SessionHolder;
import app.licensing.LicenseType;
import app.purchases.PurchaseCallback;
import app.settings.IntervalSettingsFragment;
import app.settings.SongArrangeFragment;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.BooleanPickerActivity;
import com.briterix.tsp.activity.GoogleFitSettingsActivity;

import common.Callback;
import fitness.FieldType;
import fitness.FieldValue;
import metrics.EventFailure;
import sync.SyncGuard;
import tasks.SuccessListener;
import ui.Prompt;
import util.Checks;
import v4.ReadResponse;
import v7.ResourceLoader;

import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import workout.ListItem;

/**
 * A single class serves many callbacks. Each method casts target to the type that callback needs,
 * so target must match the callback in use.
 */
public final class SettingsCallbacks implements MessageStore.MessageCallback, SuccessListener, SyncGuard.CriticalSection, Callback, ListItem.CheckChangeListener, ResourceLoader.Listener, Prompt.Listener {

  public final Object target;

  public SettingsCallbacks(Object target) {
    this.target = target;
  }

  @Override
  public void showPurchaseCheckDialog() {
    SongArrangeFragment songArrangeFragment = (SongArrangeFragment) target;
    DialogHelper.showDialog(songArrangeFragment.G(), "FRAGMENT_TAG_CHECK_PURCHASES_RESULT");
  }

  @Override
  public void onCheckedChanged(ListItem listItem, Boolean skipLastRest) {
    final IntervalSettingsFragment i = (IntervalSettingsFragment) target;
    androidx.fragment.app.x_2 g = i.G();
    Bundle bundle = new Bundle();
    Intent intent = new Intent(g, BooleanPickerActivity.class);
    intent.putExtra("EXTRA_CHOICE_MODE", 1);
    intent.putExtra("EXTRA_TITLE", i.M(R.string.ac_interval_settings_intervals_skip_last_title));
    // Preselects position 1 when skipLastRest is true, and position 0 otherwise.
    intent.putExtra("EXTRA_CHECKED_ITEMS_POSITIONS", new int[]{i.skipLastRest ? 1 : 0});
    String[] strArr = new String[BooleanPickerActivity.noYesLabels.length];
    for (int idx = 0; idx < BooleanPickerActivity.noYesLabels.length; idx++) {
      strArr[idx] = g.getString(BooleanPickerActivity.noYesLabels[idx]);
    }
    intent.putExtra("EXTRA_ITEMS_NAMES", strArr);
    intent.putExtra("EXTRA_TRACKING_LABEL_VIEW", String.format("%s advanced skip last interval picker", AppTracker.getInstance().intervalLabel(i.interval)));
    if (!intent.hasExtra("EXTRA_ITEMS_NAMES")) {
      int[] iArr = BooleanPickerActivity.offOnLabels;
      String[] strArr2 = new String[iArr.length];
      for (int i2 = 0; i2 < BooleanPickerActivity.offOnLabels.length; i2++) {
        strArr2[i2] = g.getString(BooleanPickerActivity.offOnLabels[i2]);
      }
      intent.putExtra("EXTRA_ITEMS_NAMES", strArr2);
    }
    // The result comes back to g's onActivityResult under request code 22.
    g.startActivityForResult(intent, 22);
  }

  @Override
  public void readBodyMetrics(Object obj) {
    SessionHolder sessionHolder = (SessionHolder) target;
    ReadResponse response = (ReadResponse) obj;

    try {
      // Any exception, including a missing data set or a non-float value, is swallowed here.
      // Weight then keeps its previous value.
      List<DataPoint> weightDataPoints = Collections.unmodifiableList(response.getDataSet(DataType.N).t);
      if (!weightDataPoints.isEmpty()) {
        // Uses the last point in the list.
        DataPoint weightDataPoint = weightDataPoints.get(weightDataPoints.size() - 1);
        FieldValue weight = weightDataPoint.d(FieldType.WEIGHT);
        Checks.checkState("Value is not in float format", weight.format == 2);
        sessionHolder.sessionData.weight = weight.floatValue;
        String.format(Locale.US, "Weight %f", sessionHolder.sessionData.weight);
      }
    } catch (Exception e) {
    }


    // Height sits in its own try block, so a weight failure does not skip it.
    try {
      List<DataPoint> heightDataPoints = Collections.unmodifiableList(response.getDataSet(DataType.M).t);
      if (!heightDataPoints.isEmpty()) {
        DataPoint heightDataPoint = heightDataPoints.get(heightDataPoints.size() - 1);
        FieldValue height = heightDataPoint.d(FieldType.HEIGHT);
        Checks.checkState("Value is not in float format", height.format == 2);
        sessionHolder.sessionData.height = height.floatValue;
        String.format(Locale.US, "Height %f", sessionHolder.sessionData.height);
      }
    } catch (Exception e) {
    }

    final int userAge = Settings2.getInstance().getUserAge();
    if (userAge > 0) {
      // Calendar field 1 is YEAR, so the stored setting is subtracted from the current year. The
      // result is kept only when positive.
      int age = Calendar.getInstance().get(1) - userAge;
      if (age > 0) {
        sessionHolder.sessionData.age = age;
      }
    }

    final FitnessSessionManager.SessionCallback sessionCallback = sessionHolder.callback;
    // The callback is optional. When it is set, it must be a GoogleFitSettingsActivity.
    if (sessionCallback != null) {
      ((GoogleFitSettingsActivity) sessionCallback).settingsFragment.updateBodyMetrics(sessionHolder.sessionData);
    }
  }

  @Override
  public Object apply(Object obj) {
    MessageStore store = (MessageStore) this.target;
    Cursor cursor = (Cursor) obj;
    // Each row gives an id in column 0 and a message in column 1, reported as MAX_RETRIES_REACHED.
    while (cursor.moveToNext()) {
      int id = cursor.getInt(0);
      String source = cursor.getString(1);
      store.recordEventFailure(id, EventFailure.MessageType.MAX_RETRIES_REACHED, source);
    }
    // This runs only for its side effects and always returns null.
    return null;
  }

  @Override
  public void onPurchasesResult(com.android.billingclient.api.a_2 result, List purchases) {
    BillingManager billingManager = (BillingManager) target;
    // Result code 0 takes the success path. Any other code fails and removes every pending
    // callback.
    if (result.a == 0) {
      Iterator<Purchase> iterator = purchases.iterator();
      while (true) {
        if (iterator.hasNext()) {
          Purchase purchase = iterator.next();
          // A purchase grants PRO only if its purchaseState is not 4, it is acknowledged (true
          // when the key is missing), and its products include the yearly subscription. The first
          // match returns.
          if ((purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1 && purchase.c.optBoolean("acknowledged", true) && purchase.a().contains("com.briterix.android.tsp.profeaturesyearlysubscription")) {
            billingManager.dispatchPendingStates(LicenseType.PRO);
            return;
          }
        } else {
          // Reached when no purchase qualifies, including when the list is empty.
          billingManager.dispatchPendingStates(LicenseType.FREE);
          return;
        }
      }
    } else {
      Iterator<PurchaseCallback> it = billingManager.stateCallbacks.iterator();
      while (it.hasNext()) {
        it.next().onFailure();
        // Removing through the iterator avoids ConcurrentModificationException and makes each
        // callback fire once.
        it.remove();
      }
      return;
    }
  }

  @Override
  public Object getCount() {
    // The int row count is boxed to Integer.
    return ((EventStore) target).getRowCount()   ;
  }
}
