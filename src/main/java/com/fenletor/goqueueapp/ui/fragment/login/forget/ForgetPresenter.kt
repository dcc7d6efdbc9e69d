/*
 * Validates the email typed into ForgetFragment, and only a valid email leads to a forgot-password
 * request. The loading indicator is shown before the request and dismissed in its callback. Every
 * outcome is reported back through the fragment's methods or an error dialog.
 */
package com.fenletor.goqueueapp.ui.fragment.login.forget

import android.support.design.widget.TextInputEditText
import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.utils.Utils

class ForgetPresenter(val forgetView : ForgetFragment) : BasePresenter {

    fun validateCredentials() {
        var validate = true
        val email = forgetView.view!!.findViewById<TextInputEditText>(R.id.edittext_forget_email).text.toString()
        // Blankness is checked first, so input such as three spaces gets the empty message rather
        // than the format error.
        if (email.isNullOrBlank()) {
            validate = false
            forgetView.setEmailEmpty()
        }
        else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            validate = false
            forgetView.setEmailInvalidError()
        }

        if (validate) {
            Log.d("validate", "success")
            forgetPassword(email)
        } else {
            Log.d("validate", "fail")
        }
    }

    fun forgetPassword(accountId: String) {
        LoadingHelper.show()
        CallAPI.callForgetPassword(object: WebAPIListener<JsonObject> {
            override fun run(jsonObject: JsonObject?, status: Boolean) {
                // Dismissed before any branch, so the indicator closes whatever the result.
                LoadingHelper.dismiss()
                if(status) {
                        // When the call succeeds, the body's flag decides the outcome: true opens
                        // the success page, and false passes the body's msg on as a label key.
                        if (jsonObject!!["flag"].asBoolean) {
                            forgetView.navigateToSuccessPage()
                        } else {
                            forgetView.showErrorDialog(jsonObject["msg"].asString)
                        }
                }
                else {
                    // On failure, the body's msg is shown if a body exists, and otherwise the
                    // dialog gets null.
                    if(jsonObject != null) {
                        Utils.showErrorDialog(forgetView.activity!!, jsonObject.get("msg")?.asString)
                    }
                    else {
                        Utils.showErrorDialog(forgetView.activity!!, null)
                    }
                }
            }
        }, accountId)
    }
}
