package com.fenletor.goqueueapp.ui.fragment.login.registration.info

import android.os.Bundle
import android.widget.EditText
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.Address
import com.fenletor.goqueueapp.model.Gender
import com.fenletor.goqueueapp.model.MemberName
import com.fenletor.goqueueapp.model.Region
import com.fenletor.goqueueapp.model.Registration
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerPresenter
import com.fenletor.goqueueapp.ui.fragment.more.setting.account.ProfileFieldRules
import com.fenletor.goqueueapp.utils.Utils
import com.fenletor.goqueueapp.widget.CustomSpinner

class InfoPresenter(val infoView: InfoFragment) : LoginPagerPresenter {

    /**
     * Checks the fields with the edit-profile page's rules, all of them at once. When
     * they pass, the e-mail is checked with the server; only then is the registration data built
     * and the next page opened, so this always returns false and the page moves on by itself.
     * The bundle holds the social sign-in extras (isSocialLogin, accountType, accountId), if any.
     */
    override fun validateCredentials(bundle: Bundle?): Boolean {
        infoView.resetErrorHint()

        val chineseName = infoView.view!!.findViewById<EditText>(R.id.edittext_registration_name_tc).text.toString()
        val englishName = infoView.view!!.findViewById<EditText>(R.id.edittext_registration_name_en).text.toString()
        val phone = infoView.view!!.findViewById<EditText>(R.id.edittext_registration_phone).text.toString()
        val email = infoView.view!!.findViewById<EditText>(R.id.edittext_registration_email).text.toString()
        if (!ProfileFieldRules.check(infoView, chineseName, englishName, phone, email)) {
            return false
        }

        // The "PleaseSelect" entries have an empty value and id -1
        val gender = infoView.view!!.findViewById<CustomSpinner>(R.id.spinner_registration_gender).selectedItem as Gender
        var dob = infoView.view!!.findViewById<EditText>(R.id.edittext_registration_dob).text.toString()
        val livingRegion = infoView.view!!.findViewById<CustomSpinner>(R.id.spinner_registration_living_region).selectedItem as Region
        val workingRegion = infoView.view!!.findViewById<CustomSpinner>(R.id.spinner_registration_working_region).selectedItem as Region

        LoadingHelper.show()
        CallAPI.callVerifyEmailChecking(object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()
                if (status) {
                    // The Chinese name is stored under both "tc" and "sc", as on the edit-profile
                    // page.
                    val names = arrayListOf(MemberName("tc", chineseName), MemberName("en", englishName), MemberName("sc", chineseName))
                    if (dob.isNotBlank()) {
                        // "M月d" becomes "1904-M-d"
                        dob = "1904-" + dob.substringBefore(BuildConfig.dobDelimiter) + "-" + dob.substringAfter(BuildConfig.dobDelimiter)
                    }
                    val addresses = ArrayList<Address>()
                    if (livingRegion.id >= 0) {
                        addresses.add(Address(true, livingRegion.id, livingRegion.id))
                    }
                    if (workingRegion.id >= 0) {
                        addresses.add(Address(false, workingRegion.id, workingRegion.id))
                    }
                    val member = Registration.RegistrationMember(names, gender.value, dob, phone, email, addresses)
                    DataCollectionHelper.setTempRegistrationData(
                        Registration(
                            member,
                            bundle?.getBoolean("isSocialLogin") ?: false,
                            bundle?.getString("accountType"),
                            bundle?.getString("accountId")
                        )
                    )
                    infoView.navigateToNextPage()
                } else {
                    if (t != null) {
                        infoView.setEmailVerificationError(t.get("msg").asString)
                    } else {
                        Utils.showNoConnectionDialog(infoView.activity!!)
                    }
                }
            }
        }, email)

        return false
    }
}
