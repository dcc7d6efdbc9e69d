/*
 * TypeToken subclass recording ArrayList<Gender> with its element type for Gson.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Gender

private class DataCollectionHelperCompanionSetGenderListFromJson1 :
    TypeToken<ArrayList<Gender>>()
