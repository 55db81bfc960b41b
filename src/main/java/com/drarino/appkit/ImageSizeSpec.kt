package com.drarino.appkit

/**
 * No range check is made; zero or negative values pass through unchanged.
 */
data class ImageSizeSpec(
    val imageSize: Int,    // Size of the image
    val padding: Int)      // Padding around the image
