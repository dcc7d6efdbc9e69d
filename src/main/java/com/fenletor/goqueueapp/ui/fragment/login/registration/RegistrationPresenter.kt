/*
 * Connects the registration fragment, its currently visible page and the registration API call.
 * Validation goes to whichever page is bound as pagerView. Submission sends the temporary
 * registration data and then routes the server's reply to a success page, an error dialog or a
 * no-connection dialog. The loading indicator shown at submission is dismissed on every outcome.
 */
package com.fenletor.goqueueapp.ui.fragment.login.registration

import android.os.Bundle

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerFragment
import com.fenletor.goqueueapp.utils.Utils

class RegistrationPresenter(val view: RegistrationFragment) : BasePresenter {

    private var _pagerView: LoginPagerFragment? = null
    /**
     * Reading before any page is bound throws, because the getter force-unwraps the backing field.
     */
    var pagerView: LoginPagerFragment
        get() = _pagerView!!
        set(value) {
            _pagerView = value
            // The back-reference lets each page reach this presenter, for example to call
            // navigateToNextPage.
            _pagerView!!.registrationPresenter = this
        }

    fun validateCredentials(bundle: Bundle?): Boolean {
        return pagerView.validateCredentials(bundle)
    }

    fun navigateToNextPage() {
        view.navigateToNextPage()
    }

    fun callRegistration() {
        LoadingHelper.show()

        // The request body comes from the temporary registration data, and a null value throws
        // here before the call is made.
        CallAPI.callRegistration(object : WebAPIListener<JsonObject> {
            override fun run(jsonObject: JsonObject?, status: Boolean) {
                if (status) {
                    // A successful transport carries a flag. A false flag shows the server's msg
                    // text as an error.
                    if (jsonObject!!.get("flag").asBoolean) {
                        view.navigateToSuccessPage()
                        removeTempRegistrationData()
                    } else {
                        LoadingHelper.dismiss()
                        view.showErrorDialog(
                            errorMessage = jsonObject.get("msg").asString
                        )
                    }
                } else {
                    LoadingHelper.dismiss()
                    // A failed call with no body is treated as a lost connection. A failed call
                    // with a body shows its msg text.
                    when(jsonObject) {
                        null -> {
                            Utils.showNoConnectionDialog(view.activity!!)
                        }
                        else -> {
                            view.showErrorDialog(
                                errorMessage = jsonObject.get("msg").asString
                            )
                        }
                    }

                }
            }
        }, DataCollectionHelper.getTempRegistrationData()!!)
    }

    fun removeTempRegistrationData() {
        DataCollectionHelper.setTempRegistrationData(null)
    }
}
