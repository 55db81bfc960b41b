package com.drarino.appkit

/** A stream pull was refused because the device has no network connection. */
class NetworkUnavailableException : Exception("Network unavailable")
