/*
 * Holds the outcome of a purchase: response code and message set at construction, an acknowledged
 * flag set afterwards, and a state value that isReady compares against 1.
 */
package com.bralerix.vip;

public class VipPurchaseResult {
    private int responseCode;
    private String message;
    private String detail;
    private int state;
    private boolean acknowledged;

    public VipPurchaseResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
        // Every new result starts in state 2, which isReady does not count as ready.
        this.state = 2;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public String getDetail() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isReady() {
        return state == 1;
    }
}
