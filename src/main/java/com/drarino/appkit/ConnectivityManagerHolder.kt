/*
 * A lazily created singleton that reports connectivity from the system ConnectivityManager once
 * provideContext has supplied a context; before that it reports false.
 */
package com.drarino.appkit

import android.content.Context
import android.net.ConnectivityManager

class ConnectivityManagerHolder {

  companion object {
    @JvmStatic
    val instance: ConnectivityManagerHolder by lazy { ConnectivityManagerHolder() }
  }

  private var testMode = false

  private var connectivityManager: ConnectivityManager? = null

  fun isNetworkAvailable(): Boolean {
    if (testMode) {
      return true
    }
    return connectivityManager?.activeNetworkInfo?.isConnected ?: false
  }

  @Synchronized
  fun provideContext(appContext: Context) {
    // The test package skips the system service and makes isNetworkAvailable always return true.
    if (appContext.packageName == "com.drarino.appkit.test") {
      testMode = true
      return
    }
    if (connectivityManager == null) {
      connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE)
          as ConnectivityManager
    }
  }
}
