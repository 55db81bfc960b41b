/*
 * Subtype of VipSkuGroup with no members of its own; it passes both arguments to the parent.
 */
package com.bralerix.vip;

import com.bralerix.billing.OwnSkuDetail;

import java.util.ArrayList;

public class VipSkuGroupPrimary extends VipSkuGroup {
    public VipSkuGroupPrimary(int index, ArrayList<OwnSkuDetail> skuDetails) {
        super(index, skuDetails);
    }
}
