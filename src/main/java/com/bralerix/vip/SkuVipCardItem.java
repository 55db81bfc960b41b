/*
 * A VipSkuGroup subtype that adds no behavior and passes its index and SKU details straight to the
 * parent constructor.
 */
package com.bralerix.vip;

import com.bralerix.billing.OwnSkuDetail;

import java.util.ArrayList;

public class SkuVipCardItem extends VipSkuGroup {

    public SkuVipCardItem(int index, ArrayList<OwnSkuDetail> skuDetails) {
        super(index,skuDetails);
    }
}
