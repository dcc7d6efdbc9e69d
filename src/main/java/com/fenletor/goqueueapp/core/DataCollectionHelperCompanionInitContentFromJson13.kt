/*
 * TypeToken subclass that records ArrayList<FoodMenu>, including its element type, for Gson
 * deserialization.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.FoodMenu

private class DataCollectionHelperCompanionInitContentFromJson13 :
                TypeToken<ArrayList<FoodMenu>>()
