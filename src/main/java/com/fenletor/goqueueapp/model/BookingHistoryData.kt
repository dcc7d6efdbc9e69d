/*
 * Holds one booking-history record that Gson fills from JSON, with each snake_case key mapped by
 * @SerializedName onto a Kotlin property. deepCopy builds a new record in which any chosen fields
 * are replaced and the rest are copied from this one.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Because this is a data class, equals, hashCode, toString and the generated copy all use every
 * constructor property, specialRequestList included, so two records are equal only if their
 * request lists are equal too. deepCopy passes its arguments to the constructor by position, so
 * adding, removing or reordering a property here means editing deepCopy in the same order. Many
 * neighbouring properties share the type String, so a mismatch would still compile and quietly put
 * values into the wrong fields, for example tel and title swapped. statusId is typed String even
 * though its JSON key carries the int_ prefix.
 */
data class BookingHistoryData (

    @SerializedName("dat_booking_date") var bookingDate: String,
    @SerializedName("dat_booking_datetime") var bookingDateWithTime: String,
    @SerializedName("dat_booking_time") var bookingTime: String,
    @SerializedName("dat_create_date") var createDate: String,
    @SerializedName("dat_update_date") var updateDate: String,

    @SerializedName("int_adult_pax") var adultNumber: Int,
    @SerializedName("int_child_pax") var childNumber: Int,
    @SerializedName("int_id") var id: Int,
    @SerializedName("int_pax") var pax: Int,

    @SerializedName("int_status_id") var statusId: String,
    @SerializedName("int_webgo_booking_id") var bookingId: Int,

    @SerializedName("str_account_code") var accountCode: String,
    @SerializedName("str_booking_code") var bookingCode: String,
    @SerializedName("str_booking_ref") var bookingRef: String,
    @SerializedName("str_name") var name: String,
    @SerializedName("str_period") var period: String,

    @SerializedName("str_period_code") var periodCode: String,
    @SerializedName("str_shop_code") var shopCode: String,
    @SerializedName("str_shop_name") var shopName: String,
    @SerializedName("str_status_name") var statusName: String,
    @SerializedName("str_tel") var tel: String,
    @SerializedName("str_title") var title: String,

    @SerializedName("list_special_request") var specialRequestList: ArrayList<SpecialRequest>
) {

    // Builds a new instance; unspecified fields are taken from this one (the list is shared, not cloned)
    fun deepCopy(
        bookingDate: String = this.bookingDate,
        bookingDateWithTime: String = this.bookingDateWithTime,
        bookingTime: String = this.bookingTime,
        createDate: String = this.createDate,
        updateDate: String = this.updateDate,
        adultNumber: Int = this.adultNumber,
        childNumber: Int = this.childNumber,
        id: Int = this.id,
        pax: Int = this.pax,
        statusId: String = this.statusId,
        bookingId: Int = this.bookingId,
        accountCode: String = this.accountCode,
        bookingCode: String = this.bookingCode,
        bookingRef: String = this.bookingRef,
        name: String = this.name,
        period: String = this.period,
        periodCode: String = this.periodCode,
        shopCode: String = this.shopCode,
        shopName: String = this.shopName,
        statusName: String = this.statusName,
        tel: String = this.tel,
        title: String = this.title,
        specialRequestList: ArrayList<SpecialRequest> = this.specialRequestList
    ): BookingHistoryData = BookingHistoryData(
        bookingDate, bookingDateWithTime, bookingTime, createDate, updateDate,
        adultNumber, childNumber, id, pax, statusId, bookingId, accountCode, bookingCode, bookingRef, name,
        period, periodCode, shopCode, shopName, statusName, tel, title, specialRequestList
    )
}
