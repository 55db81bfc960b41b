// Stand-in for the HiFont (xinmei365) font SDK's FailureInfo: why a font request failed.
package com.xinmei365.fontsdk.bean;

/** The font a request was about and the reason it failed. */
public class FailureInfo {
    private final String fontKey;
    private final String message;

    public FailureInfo(String fontKey, String message) {
        this.fontKey = fontKey;
        this.message = message;
    }

    @Override
    public String toString() {
        return "FailureInfo{" + fontKey + ": " + message + "}";
    }
}
