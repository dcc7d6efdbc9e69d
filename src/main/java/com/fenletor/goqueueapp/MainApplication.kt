/*
 * Sets up process-wide state when the app starts. The shared preferences helper gets the
 * application context, then the Universal Image Loader singleton gets a global configuration. Its
 * default display options apply to every image load that doesn't pass its own options.
 */
package com.fenletor.goqueueapp

import android.app.Application
import android.graphics.Bitmap
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
import com.fenletor.goqueueapp.core.SharedPreferencesHelper

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        SharedPreferencesHelper.init(applicationContext)

        val defaultOptions = DisplayImageOptions.Builder()

        // Every loading, failed or empty-URI image shows the same placeholder, and images fade in
        // over 200 ms. RGB_565 stores two bytes per pixel instead of four, which halves bitmap
        // memory but drops alpha.
        defaultOptions.cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.img_placeholder)
                .showImageOnFail(R.drawable.img_placeholder)
                .showImageForEmptyUri(R.drawable.img_placeholder)
                .displayer(FadeInBitmapDisplayer(200))
                .bitmapConfig(Bitmap.Config.RGB_565)

        // Five high-priority threads take the newest request first, so images just scrolled into
        // view load before older queued ones.
        val config = ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions.build())
                .threadPriority(Thread.MAX_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(5)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build()

        ImageLoader.getInstance().init(config)
    }
}
