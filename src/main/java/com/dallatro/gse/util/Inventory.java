/*
 * Keys the owned purchases by sku. Only this package adds to it, and callers read it by sku.
 */
package com.dallatro.gse.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // A second purchase with the same sku replaces the first one.
        mPurchases.put(purchase.getSku(), purchase);
    }
}
