package com.briterix.tsp.app.actions;

import app.pro.ProStatusChecker;
import app.settings.ManagePurchasesFragment;
import app.settings.ScreenCallbacks;
import workout.ListItem;

/**
 * The "Restore purchases" row of Manage purchases: checks the purchases; ScreenCallbacks then
 * shows the result and refreshes the screen.
 */
public final class RestorePurchasesAction implements ListItem.CheckChangeListener {
    public final ManagePurchasesFragment fragment;
    public final ProStatusChecker checker;

    public RestorePurchasesAction(ManagePurchasesFragment fragment) {
        this.fragment = fragment;
        this.checker = new ProStatusChecker(fragment.getActivity());
    }

    @Override
    public final void onCheckedChanged(ListItem item, Boolean newState) {
        checker.launch(new ScreenCallbacks(fragment));
    }
}
