/*
 * Private TypeToken recording ArrayList<NewsCategory>, element type included, for Gson to read.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.NewsCategory

private class DataCollectionHelperCompanionSetNewsCategoryListFromJson1 :
    TypeToken<ArrayList<NewsCategory>>()
