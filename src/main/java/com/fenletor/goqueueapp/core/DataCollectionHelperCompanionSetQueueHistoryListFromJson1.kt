/*
 * TypeToken subclass capturing ArrayList<Ticket> so Gson builds Ticket elements from JSON.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Ticket

private class DataCollectionHelperCompanionSetQueueHistoryListFromJson1 :
                TypeToken<ArrayList<Ticket>>()
