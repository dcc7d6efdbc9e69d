/*
 * Fetches the coupons that can be redeemed with stamps and builds the confirm-redeem dialog for
 * the member stamp screen. Both methods use text labels from DataCollectionHelper and the hosting
 * fragment's activity.
 */
package com.fenletor.goqueueapp.ui.fragment.members.stamp

import android.content.DialogInterface

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.utils.Utils

class MemberStampPresenter(val memberStampView: MemberStampFragment) : BasePresenter {

    /**
     * The loading indicator is shown here but never dismissed in this method, so the passed
     * listener is where the response is handled.
     */
    fun callGetRedeemableCoupons(listener: WebAPIListener<JsonObject>) {
        LoadingHelper.show()
        CallAPI.callGetRedeemableCouponList(listener, "stamp")
    }

    fun callRewardInfoDialog(listener: DialogInterface.OnClickListener, position: String, titleList: ArrayList<String>, buttonShowStatus: Boolean) {

        // The position sits between two label parts with a space on each side, so position "3"
        // gives msg1 + " 3 " + msg2.
        val desc = DataCollectionHelper.getLabel("apps.text.stamp.ConfirmRedeem.msg1") + " "+ position+" " +DataCollectionHelper.getLabel("apps.text.stamp.ConfirmRedeem.msg2")
        var message = ""

        // Each title is prefixed with a newline and a space, so ["A", "B"] becomes "\n A\n B". An
        // empty list leaves the message empty.
        for (title in titleList) {
            message += "\n " + title
        }

        // When buttonShowStatus is false, the dialog gets the confirm label and the listener.
        // Otherwise it uses the overload with no listener. Both paths use activity!!, which throws
        // if the fragment is detached.
        if (!buttonShowStatus) {
            Utils.showStampItemDialog(memberStampView.activity!!,
                    DataCollectionHelper.getLabel("apps.text.stamp.ConfirmRedeem.msgtitle"),
                    desc, message,
                    DataCollectionHelper.getLabel("apps.text.stamp.ConfirmRedeem.msgbtn"),
                    false,
                    listener, true)
        } else {
            Utils.showStampItemDialog(memberStampView.activity!!,
                    DataCollectionHelper.getLabel("apps.text.stamp.ConfirmRedeem.msgtitle"),
                    desc, message,
                    false, false, null)
        }

    }

}
