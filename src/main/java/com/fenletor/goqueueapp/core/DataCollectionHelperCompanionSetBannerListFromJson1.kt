/*
 * TypeToken subclass that records ArrayList<Banner> so Gson knows the element type.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Banner

private class DataCollectionHelperCompanionSetBannerListFromJson1 :
            TypeToken<ArrayList<Banner>>()
