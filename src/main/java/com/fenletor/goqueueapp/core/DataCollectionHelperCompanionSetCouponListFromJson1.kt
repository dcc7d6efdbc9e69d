/*
 * TypeToken subclass that keeps ArrayList<Coupon> readable by Gson after erasure.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Coupon

private class DataCollectionHelperCompanionSetCouponListFromJson1: TypeToken<ArrayList<Coupon>>()
