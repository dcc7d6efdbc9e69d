/*
 * Callback through which the special request dialog returns the selected indexIds.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking

interface SpecialRequestReturnListener {
    fun dataUpdate(indexList: ArrayList<Int>)
}
