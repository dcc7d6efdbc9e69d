/*
 * Vertical scrolling is always refused, so the list shows only what fits in its parent.
 */
package com.fenletor.goqueueapp.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

class CustomUnscrollableLinearLayoutManager(context: Context, orientation: Int): LinearLayoutManager(context, orientation, false) {

    override fun canScrollVertically(): Boolean {
        return false
    }
}
