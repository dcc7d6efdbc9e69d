/*
 * Captures ArrayList<NotificationHistory> in a TypeToken so Gson can deserialize its elements
 * correctly.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.NotificationHistory

private class DataCollectionHelperCompanionSetNotificationHistoryListFromJson1 :
            TypeToken<ArrayList<NotificationHistory>>()
