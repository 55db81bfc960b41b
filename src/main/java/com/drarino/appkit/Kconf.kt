/*
 * Pairs an optional kconf ID with an optional server configuration.
 */
package com.drarino.appkit

internal data class Kconf(val kconfId: String?, val serverConfig: EmConfiguration?)
