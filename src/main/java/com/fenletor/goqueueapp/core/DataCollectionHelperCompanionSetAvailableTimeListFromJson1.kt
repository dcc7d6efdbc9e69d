/*
 * Private TypeToken capturing ArrayList<AvailableTime> so Gson can build AvailableTime elements
 * from JSON arrays.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.AvailableTime

private class DataCollectionHelperCompanionSetAvailableTimeListFromJson1 :
                TypeToken<ArrayList<AvailableTime>>()
