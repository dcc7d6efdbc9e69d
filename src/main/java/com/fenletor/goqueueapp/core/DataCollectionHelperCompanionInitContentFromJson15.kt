/*
 * Private TypeToken that keeps the full type ArrayList<NewsCategory> for Gson at runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.NewsCategory

private class DataCollectionHelperCompanionInitContentFromJson15 :
    TypeToken<ArrayList<NewsCategory>>()
