/*
 * Pairs an integer index with a list of OwnSkuDetail entries; the list reference is stored and
 * returned as given.
 */
package com.bralerix.vip;

import com.bralerix.billing.OwnSkuDetail;

import java.util.ArrayList;

public class VipSkuGroup {

    int index;
    private ArrayList<OwnSkuDetail> skuDetails;

    public VipSkuGroup(int index, ArrayList<OwnSkuDetail> skuDetails) {
        this.index = index;
        this.skuDetails = skuDetails;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<OwnSkuDetail> getSkuDetails() {
        return skuDetails;
    }
}
