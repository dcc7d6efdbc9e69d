package com.fenletor.goqueueapp.ui.fragment.notificationhistory

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Inbox paging: calls onLoadMore when the list has been scrolled down until its last item (the
 * load-more footer) is fully visible.
 */
abstract class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {

    // Whether the last scroll moved towards the end of the list
    private var isSlidingUpward = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val manager = recyclerView.layoutManager as LinearLayoutManager
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val lastItemPosition = manager.findLastCompletelyVisibleItemPosition()
            if (lastItemPosition == manager.itemCount - 1 && isSlidingUpward) {
                onLoadMore()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        isSlidingUpward = dy > 0
    }

    abstract fun onLoadMore()
}
