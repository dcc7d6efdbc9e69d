/*
 * Private TypeToken recording ArrayList<Shop> so Gson can create Shop elements from JSON.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Shop

private class DataCollectionHelperCompanionSetShopListFromJson1 :
                TypeToken<ArrayList<Shop>>()
