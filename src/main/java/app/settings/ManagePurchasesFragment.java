package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briterix.tsp.R;
import com.briterix.tsp.app.actions.RestorePurchasesAction;
import com.briterix.tsp.app.billing.BillingManager;
import app.core.AppTracker;
import com.briterix.tsp.ui.adapters.DeviceListAdapter;
import com.briterix.tsp.ui.views.ProBanner;
import com.briterix.tsp.widget.TSPActionBar;
import workout.ListItem;

import java.util.ArrayList;

/**
 * Lists exactly two purchase actions, restore purchases and manage subscriptions, rebuilt from
 * scratch on each refresh.
 */
public class ManagePurchasesFragment extends BaseProStatusFragment {
    public static final int DEFAULT_MODE = 0;
    public DeviceListAdapter adapter;
    public BillingManager billingManager;
    public final ArrayList<ListItem> items = new ArrayList<>();

    @Override
    public final void V(Bundle bundle) {
        super.V(bundle);
        this.billingManager = new BillingManager(G());
    }

    @Override
    public final View W(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_manage_purchases, container, false);
        TSPActionBar tSPActionBar = (TSPActionBar) inflate.findViewById(R.id.action_bar);
        tSPActionBar.setTitle(M(R.string.settings_sundries_manage_purchases));
        tSPActionBar.showBackButton();
        DeviceListAdapter deviceListAdapter = new DeviceListAdapter(G(), this.items);
        this.adapter = deviceListAdapter;
        ((ListView) inflate.findViewById(R.id.settings_listview)).setAdapter(deviceListAdapter);
        // Must run after adapter is assigned, because rebuildItems() calls notifyDataSetChanged on
        // it.
        rebuildItems();
        AppTracker.getInstance();
        return inflate;
    }

    @Override
    public final String label() {
        return "Manage purchases setting screen";
    }

    /**
     * Called from ScreenCallbacks.onComplete. The banner may be absent, so it is refreshed only
     * when present, and the rows are rebuilt either way.
     */
    @Override
    public final void target() {
        ProBanner banner = this.proBanner;
        if (banner != null) {
            banner.refresh();
        }
        rebuildItems();
    }

    public final void rebuildItems() {
        ArrayList<ListItem> arrayList = this.items;
        // Clearing first keeps repeated rebuilds from appending duplicate rows.
        arrayList.clear();
        Context context = G();
        ListItem listItem = new ListItem();
        listItem.interval = new RestorePurchasesAction(this);
        listItem.value = R.drawable.icon_restore_purchases2;
        listItem.title = context.getString(R.string.manage_purchases_restore_purchases);
        listItem.summary = context.getString(R.string.manage_purchases_restore_purchases_subtitle);
        arrayList.add(listItem);
        Context context2 = G();
        ListItem listItem2 = new ListItem();
        listItem2.interval = new ActivityResultHandler(this);
        listItem2.value = R.drawable.icon_manage_subscriptions;
        listItem2.title = context2.getString(R.string.manage_purchases_manage_subscriptions);
        listItem2.summary = context2.getString(R.string.manage_purchases_manage_subscriptions_subtitle);
        arrayList.add(listItem2);
        // The adapter must already exist, so this can only run after W() has built the view.
        this.adapter.notifyDataSetChanged();
    }
}
