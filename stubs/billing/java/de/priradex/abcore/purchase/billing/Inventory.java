/*
 * A plain stand-in for the store's in-app billing service, which is not rebuilt here. It answers
 * unpaid: setup succeeds, the inventory holds no purchase.
 */
package de.priradex.abcore.purchase.billing;

/**
 * The items owned by the user: always none here.
 */
public class Inventory {

    /**
     * Whether the user owns the item: never, here.
     */
    public boolean hasPurchase(String sku) {
        return false;
    }
}
