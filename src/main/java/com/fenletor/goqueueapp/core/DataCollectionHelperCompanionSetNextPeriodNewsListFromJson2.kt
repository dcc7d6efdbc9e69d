/*
 * TypeToken subclass that keeps ArrayList<News> and its element type readable by Gson.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.News

private class DataCollectionHelperCompanionSetNextPeriodNewsListFromJson2 :
        TypeToken<ArrayList<News>>()
