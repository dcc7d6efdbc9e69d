/*
 * Captures ArrayList<QueueAndBookAvailableShop> in a private TypeToken so Gson can build its
 * elements at runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.QueueAndBookAvailableShop

private class DataCollectionHelperCompanionSetQueueShopListFromJson1 :
                TypeToken<ArrayList<QueueAndBookAvailableShop>>()
