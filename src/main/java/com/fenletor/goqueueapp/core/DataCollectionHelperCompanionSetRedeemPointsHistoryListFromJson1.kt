/*
 * Private TypeToken capturing ArrayList<RedeemPointHistory> so Gson can deserialize
 * RedeemPointHistory elements.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.RedeemPointHistory

private class DataCollectionHelperCompanionSetRedeemPointsHistoryListFromJson1 :
                TypeToken<ArrayList<RedeemPointHistory>>()
