/*
 * Checks the privacy page before the pager moves on. It fails and shows the fragment's error
 * dialog while the terms checkbox is unchecked. Once the box is ticked, it records acceptance and
 * the promotion choice in the temporary registration data.
 */
package com.fenletor.goqueueapp.ui.fragment.login.registration.privacy

import android.os.Bundle
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerPresenter
import kotlinx.android.synthetic.main.fragment_registration_privacy.*

class PrivacyPresenter(val privacyView: PrivacyFragment) : LoginPagerPresenter {

    override fun validateCredentials(bundle: Bundle?): Boolean {
        val confirmStatus = privacyView.checkbox_registration_privacy.isChecked
        var validate = true
        if (!confirmStatus) {
            validate = false
            privacyView.showErrorDialog()
        }

        if (validate) {
            // The writes are skipped silently if the temp registration data or its member is null,
            // but validation still returns true.
            DataCollectionHelper.getTempRegistrationData()?.registrationMember?.privacyAgreement = true
            DataCollectionHelper.getTempRegistrationData()?.registrationMember?.promotionAgreement = privacyView.checkbox_registration_promotion.isChecked
        }

        return validate
    }
}
