/*
 * TypeToken subclass recording ArrayList<AccountReassignedCoupon>, element type included, for Gson
 * to read at runtime.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.AccountReassignedCoupon

private class DataCollectionHelperCompanionInitContentFromJson6 :
        TypeToken<ArrayList<AccountReassignedCoupon>>()
