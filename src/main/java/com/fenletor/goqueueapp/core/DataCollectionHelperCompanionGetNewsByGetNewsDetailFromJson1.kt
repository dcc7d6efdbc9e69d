/*
 * Private Gson TypeToken subclass that fixes its type argument to News.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.News

private class DataCollectionHelperCompanionGetNewsByGetNewsDetailFromJson1 :
    TypeToken<News>()
