/*
 * Private TypeToken that keeps ArrayList<Label> available to Gson at runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Label

private class DataCollectionHelperCompanionSetLabelListFromJson1 :
            TypeToken<ArrayList<Label>>()
