/*
 * Checks the login form, logs in through CallAPI, then loads the member's coupon,
 * reassigned-coupon and redeem-points data before sending the user home. validateCredentials reads
 * both fields from the fragment's view and reports each problem through the fragment's setters. It
 * calls accountLogin only when no check failed. accountLogin shows the loading indicator. On
 * success it hands callMemberAPIs a listener that dismisses the indicator and calls
 * navigateToHome. On failure it re-enables the login button and shows an error dialog. pref
 * supplies the stored update times sent with each member call.
 */
package com.fenletor.goqueueapp.ui.fragment.login.main.generallogin

import android.support.design.widget.TextInputEditText
import android.view.View

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.utils.Utils

class GeneralLoginPresenter(val generalLoginView: GeneralLoginFragment) : BasePresenter {

    private val pref= SharedPreferencesHelper.preference

    fun validateCredentials() {
        // Both values are null if the fragment has no view, so the later !! calls require
        // validation to run while the view exists.
        val accountId = generalLoginView.view?.findViewById<TextInputEditText>(R.id.edittext_login_general_account)?.text?.toString()
        val password = generalLoginView.view?.findViewById<TextInputEditText>(R.id.edittext_login_general_password)?.text?.toString()

        var validate = true

        // Account and password are checked in separate when blocks, so both fields can get an
        // error from the same tap.
        when {
            accountId!!.isBlank() -> {
                validate = false
                generalLoginView.setAccountEmpty()
            }
        }

        when {
            password!!.isBlank() -> {
                validate = false
                generalLoginView.setPasswordEmpty()
            }
            // Reached only for a non-blank password. With a passwordLength of 6, say, "abc" gets
            // the length error while "" gets the empty error.
            password.length < BuildConfig.passwordLength -> {
                validate = false
                generalLoginView.setPasswordLengthError()
            }
        }

        if (validate) {
            accountLogin(accountId!!, password!!)
        } else {
            // Re-enables the button the fragment disabled on tap, since no request will be made.
            generalLoginView.view?.findViewById<View>(R.id.button_login_general_login)?.isEnabled = true
        }
    }

    fun accountLogin(accountId: String, password: String) {

        LoadingHelper.show()

        // The registration ID held by DataCollectionHelper is sent along with the credentials.
        CallAPI.callLogin(accountId, password, DataCollectionHelper.regID, object : WebAPIListener<JsonObject> {
            override fun run(jsonObject: JsonObject?, status: Boolean) {
                if (status) {
                    // This listener ignores the status it receives, so the user is sent home even
                    // if some member calls failed.
                    val listener: WebAPIListener<JsonObject> = object : WebAPIListener<JsonObject> {
                        override fun run(jsonObject: JsonObject?, status: Boolean) {
                            LoadingHelper.dismiss()
                            generalLoginView.navigateToHome()
                        }
                    }

                    callMemberAPIs(listener,DataCollectionHelper.regID)
                } else {
                    LoadingHelper.dismiss()
                    generalLoginView.view?.findViewById<View>(R.id.button_login_general_login)?.isEnabled = true

                    // The server's msg text is shown when present. If reading it throws, for
                    // example because it is not a primitive value, the dialog is called with null
                    // instead.
                    if (jsonObject != null) {
                        try {
                            Utils.showErrorDialog(generalLoginView.activity!!, jsonObject.get("msg")?.asString)
                        } catch (e: Exception) {
                            Utils.showErrorDialog(generalLoginView.activity!!, null)
                        }
                    } else {
                        Utils.showErrorDialog(generalLoginView.activity!!, null)
                    }
                }
            }
        })

    }

    /**
     * Fires every member call at once and reports one combined result: completeListener gets the
     * last response, with status true only if no call failed.
     */
    fun callMemberAPIs(completeListener: WebAPIListener<JsonObject>? = null,regID : String?) {
        var totalTask = 0
        var completedTask = 0
        var failedTask = 0

        // Acts only when every registered call has answered; with a RegID that is 4 callbacks,
        // otherwise 3.
        val checkFinish: (JsonObject?) -> Unit = { jsonObject ->
            if (totalTask == completedTask) {

                DataCollectionHelper.preloadImageCacheList()

                // Without a completeListener, the indicator is dismissed here only when a call
                // failed. With one, it is dismissed again just below.
                if (failedTask > 0) {
                    LoadingHelper.dismiss()
                }

                if (completeListener != null) {
                    LoadingHelper.dismiss()
                    completeListener.run(jsonObject, failedTask == 0)
                }
            }
        }

        val listener = object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                // One listener is shared by every call, so each response counts once toward
                // completedTask whatever its status.
                completedTask++
                if (!status) {
                    failedTask++
                }
                checkFinish(t)
            }
        }

        totalTask += 1
        // Each call sends the stored update time for its data, or DEF_NO_UPDATE_TIME if none was
        // saved.
        CallAPI.callGetAccountCouponList(listener, pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
        totalTask += 1
        CallAPI.callGetAccountReassignedCouponList(listener, pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_REASSIGNED_COUPON, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
        totalTask += 1
        CallAPI.callGetRedeemPointsHistory(listener, pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_REDEEM_POINT_HISTORY, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))

        //CallRegID if not empty
        if (!regID.isNullOrEmpty()){
            // A fourth call is counted only when the regID argument is non-empty. The value sent
            // is read from DataCollectionHelper.regID.
            totalTask+=1
            CallAPI.callAddRegIDInMemberShip(listener,DataCollectionHelper.regID.toString())
        }
    }
}
