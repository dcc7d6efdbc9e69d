/*
 * Links and unlinks a social login for the account settings screen and reports each outcome
 * through the owning fragment. A Google sign-in result is reduced to its ID token and passed to
 * callSocialBinding. Both server calls show the shared loading indicator and dismiss it when the
 * listener runs. A successful reply then either toasts the server message and refreshes the
 * fragment's binding labels, or shows the message in a dialog, depending on the reply's "flag"
 * field.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.account

import android.widget.Toast
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.utils.SocialUtils
import com.fenletor.goqueueapp.utils.Utils

class SettingsAccountPresenter(val view: SettingsAccountFragment) : BasePresenter {

    fun handleGoogleResponse(result: GoogleSignInResult) {
        if (result.isSuccess && result.signInAccount != null) {
            val acct = result.signInAccount!!
            callSocialBinding(acct.idToken.toString(), SocialUtils.TYPE_GOOGLE)
        } else {
            // Only a network error gives the user feedback; any other failure status code is
            // ignored here.
            when (result.status.statusCode) {
                CommonStatusCodes.NETWORK_ERROR -> Utils.showNoConnectionDialog(view.activity!!)
            }
        }
    }

    fun callSocialBinding(accountId: String, accountType: String) {
        LoadingHelper.show()
        CallAPI.callSocialBinding(accountId, accountType, object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()

                // When the call fails, nothing is shown beyond dismissing the loader. When it
                // succeeds, the reply is taken to be non-null, and "flag" decides between toast
                // and dialog.
                if (status) {
                    if (t!!.get("flag").asBoolean) {
                        Toast.makeText(view.activity!!, t.get("msg").asString, Toast.LENGTH_SHORT).show()
                        view.updateBindingLabels()
                    } else {
                        Utils.showDialog(view.activity!!, null, t.get("msg").asString)
                    }
                }
            }
        })
    }

    /**
     * Follows the same reply handling as callSocialBinding, so a successful unbind also refreshes
     * the binding labels.
     */
    fun callSocialUnbind(accountType: String) {
        LoadingHelper.show()
        CallAPI.callSocialUnbind(accountType, object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()

                if (status) {
                    if (t!!.get("flag").asBoolean) {
                        Toast.makeText(view.activity!!, t.get("msg").asString, Toast.LENGTH_SHORT).show()
                        view.updateBindingLabels()
                    } else {
                        Utils.showDialog(view.activity!!, null, t.get("msg").asString)
                    }
                }
            }
        })
    }
}
