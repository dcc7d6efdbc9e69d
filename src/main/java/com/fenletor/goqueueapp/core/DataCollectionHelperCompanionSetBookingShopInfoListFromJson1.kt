/*
 * TypeToken subclass keeping ArrayList<BookingShopInfo>, element type included, readable by Gson
 * at runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.BookingShopInfo

private class DataCollectionHelperCompanionSetBookingShopInfoListFromJson1 :
                TypeToken<ArrayList<BookingShopInfo>>()
