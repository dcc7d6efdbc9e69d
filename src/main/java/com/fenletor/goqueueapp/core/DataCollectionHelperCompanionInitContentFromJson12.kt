/*
 * Private TypeToken capturing ArrayList<News> so Gson can build News elements.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.News

private class DataCollectionHelperCompanionInitContentFromJson12 :
    TypeToken<ArrayList<News>>()
