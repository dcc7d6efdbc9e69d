/*
 * Private TypeToken whose type argument, BookingHistoryData, Gson reads back through reflection.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.BookingHistoryData

private class DataCollectionHelperCompanionSetBookingReturnDataFromJson1 :
                TypeToken<BookingHistoryData>()
