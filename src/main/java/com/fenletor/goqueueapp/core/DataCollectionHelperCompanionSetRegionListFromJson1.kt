/*
 * TypeToken subclass that keeps ArrayList<Region> with its element type for Gson.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Region

private class DataCollectionHelperCompanionSetRegionListFromJson1 :
                TypeToken<ArrayList<Region>>()
