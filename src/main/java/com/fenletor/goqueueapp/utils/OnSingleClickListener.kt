/*
 * Forwards a click to onSingleClick only if more than a second has passed since this instance's
 * previous click.
 */
package com.fenletor.goqueueapp.utils

import android.os.SystemClock
import android.view.View

abstract class OnSingleClickListener: View.OnClickListener {
    private var mLastClickTime: Long = 0
    private val MIN_CLICK_INTERVAL: Long = 1000

    abstract fun onSingleClick(v: View)

    override fun onClick(v: View) {
        val currentClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currentClickTime - mLastClickTime
        // This is updated even for ignored clicks, so steady taps under a second apart keep being
        // dropped.
        mLastClickTime = currentClickTime

        // a click occurring within 1 second of the previous click is ignored
        if (elapsedTime > MIN_CLICK_INTERVAL) {
            onSingleClick(v)
        }
    }
}
