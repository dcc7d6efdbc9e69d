/*
 * Holds the generic type ArrayList<Coupon> so Gson can deserialize coupon arrays.
 */
package com.fenletor.goqueueapp.ui.fragment.more

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Coupon

class CouponListTypeToken : TypeToken<ArrayList<Coupon>>() {}
