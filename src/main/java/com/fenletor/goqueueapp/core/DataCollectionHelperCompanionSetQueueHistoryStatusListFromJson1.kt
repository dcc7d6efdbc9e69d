/*
 * Private TypeToken recording ArrayList<TicketStatus> so Gson can deserialize its elements as
 * TicketStatus.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.TicketStatus

private class DataCollectionHelperCompanionSetQueueHistoryStatusListFromJson1 :
            TypeToken<ArrayList<TicketStatus>>()
