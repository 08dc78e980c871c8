package com.renvaria.utils.utility

/** Told when an image load through [GlideUtils] has finished, and whether it succeeded. */
fun interface ImageLodeListener {
    fun onImageLoaded(success: Boolean)
}
