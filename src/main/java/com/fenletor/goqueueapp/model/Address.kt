/*
 * Gson maps an address here. The main-address flag and the two country ids form the data-class
 * constructor, while the id and three address lines are private fields. Of the public properties,
 * only countryRegionId can change after parsing.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class Address(
        @SerializedName("str_is_main_address")
        val isLivingAddress:Boolean,
        @SerializedName("int_country_region_id")
        var countryRegionId:Int,
        @SerializedName("int_country_id")
        val countryId:Int){

    // Filled by Gson only; not part of the data-class components
    private var int_id:Int=0
    /**
     * Each line starts empty and has no setter, so only Gson's reflection can fill it.
     */
    private val str_address_1:String=""
    private val str_address_2:String=""
    private val str_address_3:String=""
}
