/*
 * Captures ArrayList<BookingAvailableDate> in a TypeToken subclass so that Gson can read the
 * element type at runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.BookingAvailableDate

private class DataCollectionHelperCompanionSetBookingAvailableDateListFromJson1 :
                TypeToken<ArrayList<BookingAvailableDate>>()
