/*
 * Gson fills this data class from the JSON keys named in the SerializedName annotations,
 * describing a reassigned coupon with its type, status, group, availability, description and
 * picture path. couponCode is the only field that may be null. The raw reassign date stays private
 * and is read only through the formatted property below.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName
import com.fenletor.goqueueapp.utils.Utils

data class AccountReassignedCoupon(
    @SerializedName("str_coupon_reassign_code")
    val couponReassignCode:String,
    @SerializedName("dat_reassign_date")
    private val _reassignDate:String,
    @SerializedName("bol_is_send")
    val bolSend:Boolean,
    @SerializedName("int_id")
    val id:Int,
    @SerializedName("str_coupon_code")
    val couponCode:String?,
    @SerializedName("str_coupon_type_name")
    val couponTypeName:String,
    @SerializedName("int_coupon_type_id")
    val couponTypeId:Int,
    @SerializedName("int_status_id")
    val statusId:Int,
    @SerializedName("str_status_name")
    val statusName:String,
    @SerializedName("int_group_id")
    val groupId:Int,
    @SerializedName("str_group_name")
    val groupName:String,
    @SerializedName("bol_is_available")
    val bolAvailable:Boolean,
    @SerializedName("str_desc")
    val reassignCouponDesc:String,
    @SerializedName("str_pic_path")
    val imagePath:String){

    /**
     * Utils.formatDate runs on the stored raw string each time this is read, so nothing is cached
     * and the value is whatever that helper returns.
     */
    val reassignDate: String
        get() {
            return Utils.formatDate(_reassignDate)
        }
}
