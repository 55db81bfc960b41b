// Stand-in for the HiFont (xinmei365) font SDK's FontDownloadCallBack: the states of a font download.
package com.xinmei365.fontsdk.callback;

/** Told about one font download; every call carries the font key. */
public interface FontDownloadCallBack {

    void waited(String fontKey);

    void onStart(String fontKey);

    /** Progress: currentSize of totalSize bytes. */
    void onUpgrade(String fontKey, long currentSize, long totalSize);

    void paused(String fontKey);

    void canceled(String fontKey);

    /** The font file is at path. */
    void onSucceed(String fontKey, String path);

    void onFailed(String fontKey, int errorStatus, String message);
}
