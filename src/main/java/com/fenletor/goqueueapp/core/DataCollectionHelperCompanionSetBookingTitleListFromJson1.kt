/*
 * Captures ArrayList<BookingTitle> in a TypeToken so Gson can create BookingTitle elements from
 * JSON.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.BookingTitle

private class DataCollectionHelperCompanionSetBookingTitleListFromJson1 :
                TypeToken<ArrayList<BookingTitle>>()
