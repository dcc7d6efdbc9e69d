/*
 * Drives social sign-in for the login screen. A Google sign-in result goes through
 * handleGoogleResponse into checkSocialAccount, which asks the server whether the social account
 * is known. A known account runs callMemberAPIs and then opens the home screen. An unknown one
 * leads, through a dialog, to registration prefilled with the social name and email.
 * callMemberAPIs fires several data requests at once and counts their callbacks so that one
 * listener runs after the last, and LoadingHelper is shown before each network step and dismissed
 * in its callback.
 */
package com.fenletor.goqueueapp.ui.fragment.login.main

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.model.MemberName
import com.fenletor.goqueueapp.model.Registration
import com.fenletor.goqueueapp.utils.SocialUtils
import com.fenletor.goqueueapp.utils.Utils

class LoginPresenter(val loginView: LoginFragment) : BasePresenter {
    private val pref: SharedPreferences = SharedPreferencesHelper.preference

    /**
     * Checks a social account with the server, also sending the stored regID. On success the
     * loader is shown again, because it was just dismissed, and the member requests start.
     */
    fun checkSocialAccount(accountId: String, accountType: String, email: String, name: String) {
        LoadingHelper.show()
        // Runs after the member requests whatever their outcome: its success flag is ignored, so
        // even with failed requests the user still reaches home.
        val listener =
            object : WebAPIListener<JsonObject> {
                override fun run(result: JsonObject?, success: Boolean) {
                    LoadingHelper.dismiss()
                    loginView.navigateToHome()
                }
            }
        CallAPI.callSocialLogin(
            object : WebAPIListener<JsonObject> {
                override fun run(result: JsonObject?, success: Boolean) {
                    LoadingHelper.dismiss()
                    Log.i("callSocialLogin", Gson().toJson(result))
                    if (success) {
                        LoadingHelper.show()
                        callMemberAPIs(listener, DataCollectionHelper.regID)
                    } else {
                        // show the server message, then navigate to registration
                        Utils.showDialog(loginView.activity!!, null,
                            result?.get("msg")
                                ?.asString ?: DataCollectionHelper.getLabel("apps.text.common.NetworkError.msgtitle"), null,
                            false, DialogInterface.OnClickListener { dialog, which ->
                                    if (result != null) {
                                        // Registration data is built only when the server
                                        // answered; with a null result the dialog button does not
                                        // navigate. The social display name becomes the single
                                        // English name entry, the email is kept, and the other
                                        // member fields start empty.
                                        val names = ArrayList<MemberName>()
                                        names.add(MemberName("en", name))
                                        val member = Registration.RegistrationMember(
                                            names, "", "", "",
                                            email,
                                            ArrayList()
                                        )
                                        val registration = Registration(
                                            member, true, accountType,
                                            accountId
                                        )
                                        // Stored in DataCollectionHelper as temporary registration
                                        // data, while the bundle repeats the account type and ID
                                        // alongside the isSocialLogin flag.
                                        DataCollectionHelper.setTempRegistrationData(
                                            registration
                                        )
                                        val bundle = Bundle()
                                        bundle.putBoolean("isSocialLogin", true)
                                        bundle.putString("accountType", accountType)
                                        bundle.putString("accountId", accountId)
                                        loginView.navigateToRegistration(
                                            bundle
                                        )
                                    }

                            })
                    }

                }
            },
            accountId,
            accountType, DataCollectionHelper.regID
        )
    }

    /**
     * Passes a successful Google sign-in on as a social account check, using the ID token as the
     * account ID. A failure, or a success with no account, shows the Google connection error label
     * instead.
     */
    fun handleGoogleResponse(result: GoogleSignInResult) {
        if (result.isSuccess && result.signInAccount != null) {
            val acct = result.signInAccount!!
            checkSocialAccount(
                acct.idToken.toString(), SocialUtils.TYPE_GOOGLE,
                acct.email!!, acct.displayName!!
            )
        } else {
            loginView.showSocialLoginDialog(
                DataCollectionHelper.getLabel("apps.text.common.ConnectGoogleFail.msg")
            )
        }
    }

    /**
     * Starts the member data requests side by side, all sharing one counting listener.
     * completeListener runs once, after the last callback. It gets that last result and success is
     * true only if no request failed. Example: a RegID gives 4 tasks; after 4 callbacks with 1
     * failure, it runs with success false.
     */
    fun callMemberAPIs(completeListener: WebAPIListener<JsonObject>? = null, regID: String?) {
        // These counters belong to this call only and are shared by the closures below, so each
        // callMemberAPIs run tracks its own batch. For example, without a regID tasks ends at 3,
        // and checkFinish acts on the third callback.
        var tasks = 0
        var finishedTask = 0
        var failedTask = 0
        val checkFinish: (JsonObject?) -> Unit = { result ->
            if (tasks == finishedTask) {
                DataCollectionHelper.preloadImageCacheList()
                // A failure dismisses the loader even when no completeListener was given; with a
                // listener, the loader is dismissed again before the callback runs.
                if (failedTask > 0) {
                    LoadingHelper.dismiss()
                }
                if (completeListener != null) {
                    LoadingHelper.dismiss()
                    completeListener.run(result, failedTask == 0)
                }
            }
        }
        // One listener instance serves every request. Each request sends the last update time
        // stored for it in preferences, or DEF_NO_UPDATE_TIME when none is stored.
        val listener =
            object : WebAPIListener<JsonObject> {
                override fun run(result: JsonObject?, success: Boolean) {
                    // Every callback counts as finished, pass or fail, so one failure never stalls
                    // completion.
                    finishedTask++
                    if (success.not()) {
                        failedTask++
                    }
                    checkFinish(result)
                }
            }
        // account coupon
        tasks++
        CallAPI.callGetAccountCouponList(
            listener, pref.getString(
                SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON,
                SharedPreferencesHelper.DEF_NO_UPDATE_TIME
            )
        )

        // reassigned account coupon
        tasks++
        CallAPI.callGetAccountReassignedCouponList(
            listener, pref.getString(
                SharedPreferencesHelper.PREF_UPDATE_TIME_REASSIGNED_COUPON,
                SharedPreferencesHelper.DEF_NO_UPDATE_TIME
            )
        )

        // redeem points history
        tasks++
        CallAPI.callGetRedeemPointsHistory(
            listener, pref.getString(
                SharedPreferencesHelper.PREF_UPDATE_TIME_REDEEM_POINT_HISTORY,
                SharedPreferencesHelper.DEF_NO_UPDATE_TIME
            )
        )

        // reg id
        if (!regID.isNullOrEmpty()) {
            // The registration ID is sent only when the caller has one.
            tasks++
            CallAPI.callAddRegIDInMemberShip(
                listener,
                DataCollectionHelper.regID.toString()
            )
        }
    }
}
