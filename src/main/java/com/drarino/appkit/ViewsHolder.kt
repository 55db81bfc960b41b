/*
 * Gives one lazily created shared holder for tray, window, preview and edit text views, each
 * stored through its own Weak delegate; onConfigRefresh reuses a single main-looper handler.
 */
package com.drarino.appkit

import android.os.Handler
import android.os.Looper
import android.widget.EditText

class ViewsHolder {

    companion object {
        @JvmStatic
        val instance by lazy { ViewsHolder() }
    }

    private val trayRef = Weak<EmTrayView>()
    private val windowRef = Weak<EmBaseWindowView>()
    private val previewRef = Weak<EmPreviewView>()
    private val editTextRef = Weak<EditText>()

    private val mainThreadHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    var tray: EmTrayView? by trayRef
    var window: EmBaseWindowView? by windowRef
    var preview: EmPreviewView? by previewRef
    var editText: EditText? by editTextRef

    // Refreshes the views and the coordinator on the main thread, then runs the optional callback.
    @JvmOverloads
    fun onConfigRefresh(callback: Runnable? = null) {
        // Posted even from the main thread, so the refresh runs later; null views are skipped and
        // the callback runs last.
        mainThreadHandler.post {
            tray?.refreshColors()
            window?.refresh()
            EmKit.getInstance().coordinator.refreshConfig()
            callback?.run()
        }
    }

}
