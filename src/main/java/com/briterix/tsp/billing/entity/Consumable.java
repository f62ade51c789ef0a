/*
 * Wraps one Google Play purchase so it can be passed to the billing helper's consume call.
 */
package com.briterix.tsp.billing.entity;

import com.briterix.tsp.billing.googleplay.google.Purchase;

public class Consumable {
    private Purchase purchase;

    public Consumable(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
