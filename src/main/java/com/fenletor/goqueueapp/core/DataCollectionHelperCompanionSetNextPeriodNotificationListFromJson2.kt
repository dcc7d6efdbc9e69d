/*
 * TypeToken subclass that records ArrayList<NotificationHistory> and its element type for Gson at
 * runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.NotificationHistory

private class DataCollectionHelperCompanionSetNextPeriodNotificationListFromJson2 :
        TypeToken<ArrayList<NotificationHistory>>()
