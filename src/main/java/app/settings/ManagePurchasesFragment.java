/*
 * Shows a fixed menu of two rows: restore purchases and manage subscriptions. onCreate() takes the
 * BillingManager singleton, and onCreateView() builds the adapter over items and fills it through
 * rebuildItems(). target() refreshes the pro banner and rebuilds the rows when a pro-status check
 * reports back through ScreenCallbacks.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briterix.tsp.R;
import com.briterix.tsp.app.actions.RestorePurchasesAction;
import app.billing.BillingManager;
import app.core.AppTracker;
import adapters.DeviceListAdapter;
import app.ads.AdBanner;
import com.briterix.tsp.widget.TSPActionBar;
import workout.ListItem;

import java.util.ArrayList;

public class ManagePurchasesFragment extends BaseProStatusFragment {
    public static final int DEFAULT_MODE = 0;
    public DeviceListAdapter adapter;
    public BillingManager billingManager;
    /**
     * Shared with DeviceListAdapter; rebuildItems() changes it in place so that the adapter keeps
     * seeing the same list.
     */
    public final ArrayList<ListItem> items = new ArrayList<>();

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.billingManager = BillingManager.getInstance();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_manage_purchases, container, false);
        TSPActionBar tSPActionBar = (TSPActionBar) inflate.findViewById(R.id.action_bar);
        tSPActionBar.setTitle(getString(R.string.settings_sundries_manage_purchases));
        tSPActionBar.showBackButton();
        DeviceListAdapter deviceListAdapter = new DeviceListAdapter(getActivity(), this.items);
        this.adapter = deviceListAdapter;
        ((ListView) inflate.findViewById(R.id.settings_listview)).setAdapter(deviceListAdapter);
        rebuildItems();
        AppTracker.getInstance();
        return inflate;
    }

    @Override
    public final String label() {
        return "Manage purchases setting screen";
    }

    /**
     * Called from ScreenCallbacks.onChecked. The banner may be absent, so it is refreshed only
     * when present, and the rows are rebuilt either way.
     */
    public final void target() {
        AdBanner banner = this.proBanner;
        if (banner != null) {
            banner.refresh();
        }
        rebuildItems();
    }

    /**
     * Clears the list and adds both rows again on each call, so repeated calls keep exactly two
     * rows instead of appending more. The first row uses RestorePurchasesAction and the second
     * uses ActivityResultHandler, and both are bound to this fragment.
     */
    public final void rebuildItems() {
        ArrayList<ListItem> arrayList = this.items;
        arrayList.clear();
        Context context = getActivity();
        ListItem listItem = new ListItem();
        listItem.listener = new RestorePurchasesAction(this);
        listItem.iconRes = R.drawable.icon_restore_purchases2;
        listItem.title = context.getString(R.string.manage_purchases_restore_purchases);
        listItem.subtitle = context.getString(R.string.manage_purchases_restore_purchases_subtitle);
        arrayList.add(listItem);
        Context context2 = getActivity();
        ListItem listItem2 = new ListItem();
        listItem2.listener = new ActivityResultHandler(this);
        listItem2.iconRes = R.drawable.icon_manage_subscriptions;
        listItem2.title = context2.getString(R.string.manage_purchases_manage_subscriptions);
        listItem2.subtitle = context2.getString(R.string.manage_purchases_manage_subscriptions_subtitle);
        arrayList.add(listItem2);
        // The adapter must already exist, so this can only run after onCreateView() has built the view.
        this.adapter.notifyDataSetChanged();
    }
}
