/*
 * Runs a coupon transfer flow for a fragment. It reads the receiver id from the fragment's text
 * field, rejects blank input and looks up the receiver's account through CallAPI, then asks the
 * fragment to show a confirmation dialog. callReassignCoupon submits the transfer and shows the
 * server's message. Each network call shows the loading indicator first and dismisses it as soon
 * as its callback runs. A failed call opens the no-connection dialog, and a false "flag" shows the
 * server's "msg" in an error dialog.
 */
package com.fenletor.goqueueapp.ui.fragment.members.myrewards.gift

import android.support.design.widget.TextInputEditText
import android.util.Log
import android.util.Patterns
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.AccountInfo
import com.fenletor.goqueueapp.utils.Utils

class MyRewardCouponTransferPresenter(val myRewardCouponTransferView: MyRewardCouponTransferFragment): BasePresenter {

    /**
     * Reads the id straight from the fragment's view, so the view must already exist. Blank or
     * whitespace-only input, such as "  ", marks the field as empty and skips the lookup.
     */
    fun validateCredentials(couponId:String){
        val accountEditText = myRewardCouponTransferView.view.findViewById<TextInputEditText>(R.id.edittext_member_gift_member_id)
        val accountId = accountEditText.text.toString()

        var validateFlag = true

        if(accountId.isNullOrBlank()){
            validateFlag = false
            myRewardCouponTransferView.setAccountIdEmpty()
        }

        if(validateFlag){
            callGetAccountName(couponId, accountId)
        }
    }

    fun callGetAccountName(couponId: String, receiverId: String){
        LoadingHelper.show()
        var receiveTitle: String? = null
        CallAPI.callGetReceiverAccountName(object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()
                if(status){
                    // Once status is true, the "flag" field tells a found receiver apart from a
                    // rejection by the server.
                    if(t!!.get("flag").asBoolean){
                        var receiverName = ""
                        var englishName = ""
                        val gson = Gson()
                        // The TypeToken keeps the generic ArrayList<AccountInfo> type, so Gson can
                        // build typed elements from the "list_account_info" array.
                        val accountInfoListType = object : TypeToken<ArrayList<AccountInfo>>(){}.type
                        val accountInfoList: ArrayList<AccountInfo> = gson.fromJson(t.getAsJsonArray("list_account_info"), accountInfoListType)
                        // Use the English account name as the receiver's display name
                        for( receiver in accountInfoList){
                            // If several entries have the key "en", the last one wins. If none do,
                            // englishName stays "".
                            if(receiver.InfoKey.equals("en")){
                                englishName = receiver.lnfoValue.name
                            }
                        }
                        if(receiverName.isNullOrEmpty()){
                            receiverName = englishName
                            if(Patterns.EMAIL_ADDRESS.matcher(receiverId).matches()){
                                receiveTitle = DataCollectionHelper.getLabel("apps.text.gift.email")
                            }else{
                                receiveTitle = DataCollectionHelper.getLabel("apps.text.gift.MemberID")
                            }
                        }else{
                            if(Patterns.EMAIL_ADDRESS.matcher(receiverId).matches()){
                                receiveTitle = DataCollectionHelper.getLabel("apps.text.gift.email")
                            }else{
                                receiveTitle = DataCollectionHelper.getLabel("apps.text.gift.MemberID")
                            }
                        }
                        myRewardCouponTransferView.showConfirmDialog(couponId, receiverId, receiverName, receiveTitle!!)
                    }else{
                        val msg = t.get("msg").asString
                        myRewardCouponTransferView.showErrorDialog(msg)
                    }
                }else{
                    // activity!! throws if the fragment is detached when the callback arrives.
                    Utils.showNoConnectionDialog(myRewardCouponTransferView.activity!!)
                }
            }
        }, receiverId)
    }

    /**
     * Sends the coupon and receiver ids to the server. Both outcomes display the server's "msg",
     * in a success dialog or an error dialog.
     */
    fun callReassignCoupon(couponId: String, receiverId: String){
        LoadingHelper.show()
        CallAPI.callReassignCoupon(object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()
                if(status){
                    if(t!!.get("flag").asBoolean){
                        val msg = t.get("msg").asString
                        myRewardCouponTransferView.showSuccessDialog(msg)
                    }else{
                        val msg = t.get("msg").asString
                        myRewardCouponTransferView.showErrorDialog(msg)
                    }
                }else{
                    // Logs the failure before showing the same no-connection dialog that the
                    // lookup uses.
                    Log.i("DEBUG_TEST", "callReassignCoupon status failed")
                    Utils.showNoConnectionDialog(myRewardCouponTransferView.activity!!)
                }
            }
        }, couponId, receiverId)
    }
}
