/*
 * Gson maps a JSON object's Key and Value fields onto this pair.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class AccountInfo(
        @SerializedName("Key")
        val InfoKey:String,
        @SerializedName("Value")
        val lnfoValue: MemberName
        )
