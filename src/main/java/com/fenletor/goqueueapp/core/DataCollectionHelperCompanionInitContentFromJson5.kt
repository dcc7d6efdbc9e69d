/*
 * Private TypeToken capturing ArrayList<Coupon> so Gson can create Coupon elements.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Coupon

private class DataCollectionHelperCompanionInitContentFromJson5: TypeToken<ArrayList<Coupon>>()
