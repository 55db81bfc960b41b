// Stand-in for the HiFont (xinmei365) font SDK's FontPackChangeFontCallBack; the app only passes it along, calling nothing on it.
package com.xinmei365.fontsdk.callback;

/** Callback for font pack changes; the app declares no method of it. */
public interface FontPackChangeFontCallBack {
}
