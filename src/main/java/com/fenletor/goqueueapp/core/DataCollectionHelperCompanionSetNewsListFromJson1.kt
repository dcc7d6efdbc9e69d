/*
 * TypeToken subclass that keeps the full generic type ArrayList<News> for Gson.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.News

private class DataCollectionHelperCompanionSetNewsListFromJson1: TypeToken<ArrayList<News>>()
