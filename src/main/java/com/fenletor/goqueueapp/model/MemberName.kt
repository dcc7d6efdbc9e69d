package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * Gson writes unannotated private fields under their own names, so those keys must stay
 * snake_case.
 */
data class MemberName(
    @SerializedName("str_lang_code")
    val langCode: String,
    @SerializedName("str_first_name")
    var name: String
) {
    // Serialized as empty values alongside the first name
    private val str_middle_name: String = ""
    private val str_last_name: String = ""
    private val str_nick_name: String = ""
}
