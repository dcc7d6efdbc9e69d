/*
 * TypeToken subclass capturing ArrayList<BookingStatus> so Gson deserializes its elements as
 * BookingStatus.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.BookingStatus

private class DataCollectionHelperCompanionSetBookingHistoryStatusListFromJson1 :
            TypeToken<ArrayList<BookingStatus>>()
