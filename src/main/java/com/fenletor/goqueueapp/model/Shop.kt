/*
 * Holds one shop as Gson reads it from JSON, with each snake-case key bound through
 * SerializedName: booking and queue flags, contact details, coordinates and visibility. The three
 * raw address lines stay private and are exposed only through a computed address that joins the
 * lines that are not empty. Latitude reads the x-position key and longitude the y-position key.
 * Implementing Serializable lets a whole instance be written with Java object serialization.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Shop(
    @SerializedName("bol_has_booking")
    val hasBooking: Boolean,

    @SerializedName("bol_has_queue")
    val hasQueue: Boolean,

    @SerializedName("bol_is_using_tri_party_queue")
    val isUsingTriPartyQueue: Boolean,

    @SerializedName("int_id")
    val id: Int,

    @SerializedName("int_country_region_id")
    val regionId: Int,

    @SerializedName("str_shop_name")
    val name: String,

    @SerializedName("str_address_1")
    private val address1: String,

    @SerializedName("str_address_2")
    private val address2: String,

    @SerializedName("str_address_3")
    private val address3: String,

    @SerializedName("str_desc")
    val description: String,

    @SerializedName("str_display_business_hours")
    val openingHours: String,

    @SerializedName("str_tel")
    val tel: String,

    @SerializedName("dbl_position_y")
    val longitude: Double,

    @SerializedName("dbl_position_x")
    val latitude: Double,

    @SerializedName("bol_is_active")
    val active: Boolean,

    @SerializedName("bol_is_visible")
    val visible: Boolean,

    @SerializedName("str_shop_code")
    val shopCode: String
) : Serializable {
    // Address lines joined by newlines; Gson may leave the optional lines null
    val address: String
        get() {
            // The first line is always kept, even when empty; for example, lines "1 Main St", ""
            // and "Floor 2" give "1 Main St\nFloor 2".
            var address = address1
            if (!address2.isNullOrEmpty()) {
                address = address + "\n" + address2
            }
            if (!address3.isNullOrEmpty()) {
                address = address + "\n" + address3
            }
            return address
        }

}
