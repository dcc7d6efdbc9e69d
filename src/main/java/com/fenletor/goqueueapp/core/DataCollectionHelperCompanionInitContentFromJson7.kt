/*
 * Captures ArrayList<CouponFilter> in a TypeToken so Gson can deserialize its elements as
 * CouponFilter.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.CouponFilter

private class DataCollectionHelperCompanionInitContentFromJson7 :
            TypeToken<ArrayList<CouponFilter>>()
