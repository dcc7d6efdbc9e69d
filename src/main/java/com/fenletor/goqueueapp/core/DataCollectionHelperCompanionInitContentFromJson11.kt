/*
 * TypeToken subclass that keeps the element type of ArrayList<Banner> available to Gson.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Banner

private class DataCollectionHelperCompanionInitContentFromJson11 :
    TypeToken<ArrayList<Banner>>()
