/*
 * Private TypeToken capturing ArrayList<NotificationHistory> so Gson can create
 * NotificationHistory elements from JSON arrays at runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.NotificationHistory

private class DataCollectionHelperCompanionSetNextPeriodNotificationListFromJson1 :
            TypeToken<ArrayList<NotificationHistory>>()
