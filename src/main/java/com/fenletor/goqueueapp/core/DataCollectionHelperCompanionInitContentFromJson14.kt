/*
 * Captures ArrayList<NotificationHistory> in a TypeToken subclass so Gson sees the element type.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.NotificationHistory

private class DataCollectionHelperCompanionInitContentFromJson14 :
                TypeToken<ArrayList<NotificationHistory>>()
