/*
 * Pairs an integer id with a name and has no JSON key annotations.
 */
package com.fenletor.goqueueapp.model

data class QueueingAndBookingResultItem(
    val id: Int,
    val name: String
)
