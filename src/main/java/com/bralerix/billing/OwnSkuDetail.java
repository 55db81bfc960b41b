package com.bralerix.billing;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * The price of one store product, copied from the billing library's details.
 */
public class OwnSkuDetail {

    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String currencyCode;

    /**
     * price is the formatted price with its currency sign; priceAmountMicros the same price in
     * millionths of the currency unit.
     */
    public OwnSkuDetail(String sku, String price, long priceAmountMicros, String currencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The price times factor, formatted in the product's currency; for example a monthly price
     * with factor 12 gives the price of a year of monthly payments.
     */
    public String getOriginalPrice(float factor) {
        double amount = priceAmountMicros / 1000000.0 * factor;
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try {
            Currency currency = Currency.getInstance(currencyCode);
            format.setCurrency(currency);
            format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        } catch (RuntimeException e) {
            return String.format("%.2f %s", amount, currencyCode == null ? "" : currencyCode);
        }
        return format.format(amount);
    }
}
