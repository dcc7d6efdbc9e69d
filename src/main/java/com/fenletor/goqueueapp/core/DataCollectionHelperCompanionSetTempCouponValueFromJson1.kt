/*
 * TypeToken subclass that keeps ArrayList<Coupon> readable by Gson at runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Coupon

private class DataCollectionHelperCompanionSetTempCouponValueFromJson1: TypeToken<ArrayList<Coupon>>()
