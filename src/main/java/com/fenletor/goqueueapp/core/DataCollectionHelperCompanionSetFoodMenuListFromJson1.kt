/*
 * Private TypeToken capturing ArrayList<FoodMenu> so Gson builds FoodMenu elements.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.FoodMenu

private class DataCollectionHelperCompanionSetFoodMenuListFromJson1 :
                TypeToken<ArrayList<FoodMenu>>()
