/*
 * Wraps the Profile that Gson decodes from the JSON key account.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class ProfileParent(
        @SerializedName("account")
        val profile: Profile
)
