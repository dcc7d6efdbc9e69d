/*
 * Private TypeToken that records ArrayList<CouponFilter> with its element type for Gson.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.CouponFilter

private class DataCollectionHelperCompanionSetCouponFilterListFromJson1 :
        TypeToken<ArrayList<CouponFilter>>()
