/*
 * TypeToken subclass that keeps ArrayList<SelectedShopQueueInfo>, element type included, available
 * to Gson at runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.SelectedShopQueueInfo

private class DataCollectionHelperCompanionSetQueueSelectedShopInfoListFromJson1 :
                TypeToken<ArrayList<SelectedShopQueueInfo>>()
