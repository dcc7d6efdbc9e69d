/*
 * Subclassing TypeToken keeps ArrayList<Gender> readable by Gson at runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Gender

private class DataCollectionHelperCompanionInitContentFromJson10 :
    TypeToken<ArrayList<Gender>>()
