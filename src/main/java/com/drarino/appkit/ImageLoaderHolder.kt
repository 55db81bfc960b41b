package com.drarino.appkit

class ImageLoaderHolder private constructor() {

    // Override the default image loader
    var custom: EmImageLoader? = null

    /**
     * Resolved once on first access, so setting custom afterwards has no effect.
     */
    val imageLoader by lazy(::findImageLoader)

    /**
     * Tries custom, then Glide, then Fresco; throws when none is available.
     */
    private fun findImageLoader(): EmImageLoader {
        // If a custom loader has been set, use that one.
        custom?.let { return it }

        // Check if the EmGlide image loader is available
        loadImageLoaderClass("com.drarino.emogiglide.EmGlideImageLoader")?.let { return it }
        // Check if the EmFresco image loader is available
        loadImageLoaderClass("com.drarino.emogifresco.EmFrescoImageLoader")?.let { return it }

        // No image loader!
        throw IllegalStateException("No image loader found for Drarino SDK: have you declared the correct Gradle " +
                                        "dependency or called EmKit.setCustomImageLoader()?")
    }

    /**
     * Any failure, such as a missing class, no no-arg constructor or a wrong type, yields null so
     * the next candidate is tried.
     */
    private fun loadImageLoaderClass(className: String): EmImageLoader? {
        return try {
            // Use reflection to get access to the image loader.
            Class.forName(className).getDeclaredConstructor().newInstance() as EmImageLoader
        } catch (ignored: Throwable) {
            // Image loader not found, ignore.
            null
        }
    }

    companion object {
        @JvmStatic
        val instance: ImageLoaderHolder by lazy { ImageLoaderHolder() }
    }
}
