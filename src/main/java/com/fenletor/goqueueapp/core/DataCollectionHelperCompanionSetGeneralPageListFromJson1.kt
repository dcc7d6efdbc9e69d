/*
 * Captures ArrayList<GeneralPage> in a TypeToken subclass so Gson knows the element type.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.GeneralPage

private class DataCollectionHelperCompanionSetGeneralPageListFromJson1 :
            TypeToken<ArrayList<GeneralPage>>()
