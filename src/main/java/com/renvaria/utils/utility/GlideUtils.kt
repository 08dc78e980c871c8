/*
 * Loads images with Glide in two ways. One puts a circle-cropped drawable into an ImageView and
 * reports success or failure to an ImageLodeListener. The other loads a plain bitmap into a target
 * the caller supplies.
 */
package com.renvaria.utils.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target

/**
 * Image loading through Glide.
 */
object GlideUtils {

    /** Loads [url] into [imageView] cut to a circle, then tells [listener] how it went. */
    @JvmStatic
    fun loadCircularImage(context: Context, url: String?, imageView: ImageView, listener: ImageLodeListener) {
        Glide.with(context)
            .load(url)
            .apply(RequestOptions.circleCropTransform())
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    listener.onImageLoaded(false)
                    // Returning false leaves Glide to handle the target as usual; the listener
                    // only learns the outcome.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // The listener is called once per request, with true here or with false from
                    // onLoadFailed.
                    listener.onImageLoaded(true)
                    return false
                }
            })
            .into(imageView)
    }

    /** Loads [url] as a bitmap into [target]; nothing happens without a context. */
    @JvmStatic
    fun loadScaledImage(context: Context?, url: String?, target: SimpleTarget<Bitmap?>) {
        // Without a context nothing is loaded and the target is never called back.
        if (context == null) return
        Glide.with(context).asBitmap().load(url).into(target)
    }
}
