/*
 * Holds an id, a title string and an integer itemtype.
 */
package com.fenletor.goqueueapp.model

/**
 * Nothing here limits which itemtype values are allowed.
 */
data class BookingInfoItem(
        var id: Int,
        var titleString: String,
        var itemtype: Int)
