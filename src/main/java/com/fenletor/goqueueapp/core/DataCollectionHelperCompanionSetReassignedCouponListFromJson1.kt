/*
 * TypeToken subclass recording ArrayList<AccountReassignedCoupon> so Gson sees the element type
 * after erasure.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.AccountReassignedCoupon

private class DataCollectionHelperCompanionSetReassignedCouponListFromJson1 :
            TypeToken<ArrayList<AccountReassignedCoupon>>()
