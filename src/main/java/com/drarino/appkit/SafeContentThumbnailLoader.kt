/*
 * Shows a content item's thumbnail in one ImageView and remembers the last asset URL so that a
 * repeated URL causes no reload. setContent either loads the URL through EmImageLoader or shows a
 * placeholder, and can play an animation first. A second animation is handed to the loader wrapped
 * in a Runnable.
 */
package com.drarino.appkit

import android.graphics.drawable.Drawable
import android.view.animation.Animation
import android.widget.ImageView

/**
 * Loads content thumbnails into an image view, skipping reloads of the same asset.
 */
class SafeContentThumbnailLoader(
    private val imageLoader: EmImageLoader,
    internal val imageView: ImageView
) {
    /**
     * Updated on every setContent call, including calls with no URL, and each call compares
     * against it.
     */
    private var lastAssetUrl: String? = null

    /**
     * Runs action only after the animation ends. setAnimationListener replaces any listener
     * already set on that Animation.
     */
    private fun maybeAnimateAndThen(animation: Animation?, action: () -> Unit) {
        if (animation != null) {
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    action()
                }
            })
            imageView.startAnimation(animation)
        } else {
            action()
        }
    }

    private fun loadImage(url: String, placeholder: Int?, animation: Animation?) {
        // errorDrawable from setContent arrives here as placeholder and is passed straight to the
        // loader.
        val starter = animation?.let { AnimationStarter(it, this) }
        imageLoader.load(url, imageView, placeholder, starter)
    }

    /**
     * Returns true when the content has a thumbnail asset URL, false when the placeholder is shown.
     */
    @JvmOverloads
    fun setContent(content: EmContent?, placeholder: Drawable?, errorDrawable: Int? = null, onLoadAnimation : Animation? = null, loadedAnimation: Animation? = null): Boolean {
        var animate = true

        val assetUrl = content?.thumbnailAsset?.assetUrl
        assetUrl?.let {
            // When the URL is the same as last time, nothing is redrawn and setContent still
            // returns true.
            if (assetUrl != lastAssetUrl) {
                maybeAnimateAndThen(onLoadAnimation) {
                    loadImage(assetUrl, errorDrawable, loadedAnimation)
                }
            }
        } ?: run {
            // Animates only when clearing a thumbnail that was shown before. With no prior URL,
            // the placeholder is set at once.
            lastAssetUrl?.let {
                maybeAnimateAndThen(onLoadAnimation) {
                    imageView.setImageDrawable(placeholder)
                }
            } ?: run {
                imageView.setImageDrawable(placeholder)
            }
            animate = false
        }

        // Set before any animation ends, so a quick second call with the same URL is skipped.
        lastAssetUrl = assetUrl
        return animate
    }

    /**
     * A Runnable that starts the given animation on the loader's image view.
     */
    private class AnimationStarter(private val animation: Animation, private val loader: SafeContentThumbnailLoader) : Runnable {
        override fun run() {
            loader.imageView.startAnimation(animation)
        }
    }
}
