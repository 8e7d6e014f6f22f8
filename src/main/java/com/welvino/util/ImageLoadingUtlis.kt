package com.welvino.util

import android.content.Context
import android.graphics.BitmapFactory

/**
 * Helpers for decoding large images at a reduced size.
 */
class ImageLoadingUtlis(context: Context) {

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     * options must already hold outWidth and outHeight from a bounds-only decode.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
