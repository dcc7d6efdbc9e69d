/*
 * TypeToken subclass that keeps ArrayList<RedeemPointHistory> available to Gson after type
 * erasure.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.RedeemPointHistory

private class DataCollectionHelperCompanionInitContentFromJson4 :
        TypeToken<ArrayList<RedeemPointHistory>>()
