/*
 * Coupon predicate that is true when redeemCost exceeds the IntRef's value; the value is read
 * afresh on each call, so later changes to it count.
 */
package com.fenletor.goqueueapp.core

import com.fenletor.goqueueapp.model.Coupon
import kotlin.jvm.internal.Ref

private class DataCollectionHelperCompanionSetTempStampList1(
    private val totalSize: Ref.IntRef
) : (Coupon) -> Boolean {
    override fun invoke(it: Coupon): Boolean = it.redeemCost > totalSize.element
}
