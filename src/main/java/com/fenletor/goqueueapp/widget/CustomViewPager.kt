/*
 * ViewPager whose swiping can be turned off: while swipeEnable is false, both touch methods return
 * false, so the pager neither handles nor intercepts drags.
 */
package com.fenletor.goqueueapp.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class CustomViewPager : ViewPager {
    /**
     * Defaults to true; a change takes effect from the next touch event.
     */
    var swipeEnable = true//enable or disable swiping

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (swipeEnable) {
            return super.onTouchEvent(event)
        }
        return false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (swipeEnable) {
            return super.onInterceptTouchEvent(event)
        }
        return false
    }

}
