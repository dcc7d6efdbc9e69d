/*
 * Holds one notification entry decoded by Gson, whose SerializedName annotations map the server's
 * prefixed JSON keys onto readable property names.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * Only isRead has no JSON key mapping, so Gson matches it by its field name; when built in Kotlin
 * it starts as false.
 */
data class NotificationHistory(
        @SerializedName("bol_is_new")
        var isNew: Boolean,
        @SerializedName("dat_create_date")
        var createDate: String,
        @SerializedName("int_id")
        var id: Int,
        @SerializedName("str_action")
        var onClickAction: String,
        @SerializedName("str_desc")
        var notificationDesc: String,
        @SerializedName("str_display_time")
        var displayTime: String,
        @SerializedName("str_notification_code")
        var notificationCode: String,
        @SerializedName("str_pic_path")
        var imagePath: String,
        @SerializedName("str_title")
        var notificationTitle: String,
        var isRead: Boolean = false
)
