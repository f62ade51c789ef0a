/*
 * Click listener that consumes the lifetime purchase, giving ProConsumeUtils the fragment's
 * current activity and its billing helper, both read at click time.
 */
package com.briterix.tsp.fragment;

import android.view.View;

import com.briterix.tsp.billing.util.ProConsumeUtils;

class ConsumeLifetimeClickListener implements View.OnClickListener {
    final ProUpgradeFragment fragment;

    ConsumeLifetimeClickListener(ProUpgradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ProConsumeUtils.consumeLifetimePurchase(fragment.getActivity(), fragment.inAppBillingHelper);
    }
}
