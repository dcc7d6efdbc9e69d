/*
 * Private TypeToken that keeps ArrayList<BookingHistoryData> with its element type available to
 * Gson.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.BookingHistoryData

private class DataCollectionHelperCompanionSetBookingHistoryDataListFromJson1:
            TypeToken<ArrayList<BookingHistoryData>>()
