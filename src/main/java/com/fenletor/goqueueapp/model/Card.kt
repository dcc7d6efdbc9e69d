/*
 * Holds one card's id, which Gson reads from the int_id JSON key.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class Card(
    @SerializedName("int_id")
    val cardId: Int
)
