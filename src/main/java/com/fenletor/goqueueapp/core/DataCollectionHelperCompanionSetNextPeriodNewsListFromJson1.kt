/*
 * Captures ArrayList<News> in a private TypeToken so Gson can create News elements.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.News

private class DataCollectionHelperCompanionSetNextPeriodNewsListFromJson1 :
            TypeToken<ArrayList<News>>()
