/*
 * TypeToken subclass capturing ArrayList<Label> so Gson can deserialize Label elements.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Label

private class DataCollectionHelperCompanionSetLabelListFromJson2 :
        TypeToken<ArrayList<Label>>()
