package app.settings;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Fills the upgrade screen's benefits list once the button area has its size: a footer of that
 * size lets the last benefit row scroll clear of the buttons drawn over the list.
 */
public final class BenefitsListReadyListener implements Runnable {
    public final ProUpgradeFragment fragment;
    public final View buttonLayout;
    public final ListView list;
    public final ArrayList<ProUpgradeFragment.Benefit> benefits;

    public BenefitsListReadyListener(ProUpgradeFragment fragment, View buttonLayout, ListView list,
            ArrayList<ProUpgradeFragment.Benefit> benefits) {
        this.fragment = fragment;
        this.buttonLayout = buttonLayout;
        this.list = list;
        this.benefits = benefits;
    }

    @Override
    public final void run() {
        View footerView = new View(fragment.getActivity());
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                buttonLayout.getWidth(), buttonLayout.getHeight()));
        // The footer goes in before the adapter, as older platforms require.
        list.addFooterView(footerView);
        list.setAdapter(fragment.new BenefitAdapter(benefits));
    }
}
