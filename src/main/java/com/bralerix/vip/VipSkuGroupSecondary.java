/*
 * Subtype of VipSkuGroup with no added members; its constructor only forwards index and list
 * upward.
 */
package com.bralerix.vip;

import com.bralerix.billing.OwnSkuDetail;

import java.util.ArrayList;

public class VipSkuGroupSecondary extends VipSkuGroup {
    public VipSkuGroupSecondary(int index, ArrayList<OwnSkuDetail> skuDetails) {
        super(index, skuDetails);
    }
}
