package com.drarino.appkit

import android.content.pm.PackageInfo
import android.os.Build

/** The package's version code, read as a long where the platform has one (API 28+). */
@Suppress("DEPRECATION")
internal fun versionCodeOf(packageInfo: PackageInfo): Long =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode
    else packageInfo.versionCode.toLong()
