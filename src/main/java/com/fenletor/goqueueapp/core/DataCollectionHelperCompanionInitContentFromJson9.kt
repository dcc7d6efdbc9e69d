/*
 * TypeToken subclass that keeps ArrayList<Region> and its element type for Gson.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Region

private class DataCollectionHelperCompanionInitContentFromJson9 :
    TypeToken<ArrayList<Region>>()
