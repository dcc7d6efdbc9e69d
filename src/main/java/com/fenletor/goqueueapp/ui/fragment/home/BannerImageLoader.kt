/*
 * Supplies the banner widget with a displayImage that uses Glide to load the given path, turned
 * into a string, centre-cropped into the banner's image view. It also holds calculateInSampleSize,
 * which picks a power-of-two scale-down factor from decoded image bounds.
 */
package com.fenletor.goqueueapp.ui.fragment.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.youth.banner.loader.ImageLoader

class BannerImageLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {

        // Both context and imageView are asserted non-null, so a null from the banner throws here.
        Glide.with(context!!)
            .load(path.toString())
            .centerCrop()
            .into(imageView!!)

        var options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        Glide.with(context)
            .asBitmap()
            .load(path.toString())
            .centerCrop()
            .into(object: SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {

                }
            })
    }

    /**
     * Doubles the factor while half of each side, divided by it, still reaches the request. This
     * gives the largest power of two that leaves each side at least the requested size. Example:
     * bounds 4000x3000 and a 1000x750 request give halves 2000x1500. 2000>=1000 and 1500>=750 give
     * 2, 1000>=1000 and 750>=750 give 4, then 500 fails, so it returns 4.
     */
    fun calculateInSampleSize(options:BitmapFactory.Options,
                              reqWidth:Int, reqHeight:Int):Int {

        val height = options.outHeight
        val width = options.outWidth

        var inSampleSize = 1

        // An image already within the request on both sides keeps factor 1.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            while (halfHeight / inSampleSize >= reqHeight
                && halfWidth / inSampleSize >= reqWidth) {

                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
}
