/*
 * Private TypeToken that keeps the generic type ArrayList<Shop> readable by Gson.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Shop

private class DataCollectionHelperCompanionInitContentFromJson8 :
    TypeToken<ArrayList<Shop>>()
