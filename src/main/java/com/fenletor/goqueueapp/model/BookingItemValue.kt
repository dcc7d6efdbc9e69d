/*
 * Pairs an integer id with a string value.
 */
package com.fenletor.goqueueapp.model

/**
 * Both properties are var, so either can be reassigned.
 */
data class BookingItemValue(
        var id: Int,
        var value: String
)
