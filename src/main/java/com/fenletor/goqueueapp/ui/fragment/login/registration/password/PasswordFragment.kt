/*
 * Shows the registration password page and reports its field errors. build() attaches a
 * PasswordPresenter, which reads the two EditTexts and calls the error setters here.
 * resetErrorHint clears both layouts before each check, so only the errors of the latest attempt
 * stay. The hints and error texts come from DataCollectionHelper labels under the change-password
 * keys, so both pages use the same wording. The two password setters touch only the password
 * layout; the three confirm setters touch only the confirm layout.
 */
package com.fenletor.goqueueapp.ui.fragment.login.registration.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerFragment
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerPresenter
import com.fenletor.goqueueapp.ui.fragment.login.registration.RegistrationPresenter
import com.fenletor.goqueueapp.widget.CalligraphyTextInputLayout

/**
 * Second registration page, between the info page and the privacy page: the password and its
 * confirmation.
 */
class PasswordFragment : LoginPagerFragment() {

    /**
     * Builds a bare page; the lateinit presenters below have no value until build() runs.
     */
    companion object {
        @JvmStatic
        fun newInstance(): PasswordFragment {
            return PasswordFragment()
        }
    }

    /**
     * lateinit: reading pagerPresenter before build() throws. build() sets it to a
     * PasswordPresenter.
     */
    override lateinit var pagerPresenter: LoginPagerPresenter
    override lateinit var mainPresenter: MainPresenter
    override lateinit var registrationPresenter: RegistrationPresenter
    override val backStack = "registryPassword"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_password, container, false)
    }

    override fun build() {
        super.build()
        // super.build() runs first, then the presenter is tied to this page. The presenter's
        // constructor only stores the fragment and reads views only in validateCredentials, so the
        // view need not exist yet.
        pagerPresenter = PasswordPresenter(this)
    }

    override fun setLabels() {
        super.setLabels()
        // view!! needs the layout that onCreateView inflates, so calling setLabels before the view
        // exists throws.
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_password).hint = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.NewPw.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_password_confirm).hint = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.ConfirmNewPw.placeholder")
    }

    /**
     * Clearing both errors lets a field the user has corrected drop its old message; the presenter
     * calls this before it checks anything.
     */
    fun resetErrorHint() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_password).error = null
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_password_confirm).error = null
    }

    fun setPasswordEmpty() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_password).error = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.NewPw.empty.msg")
    }

    fun setPasswordInvalid() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_password).error = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.NewPw.format.msg")
    }

    fun setConfirmPasswordEmpty() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_password_confirm).error = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.ConfirmNewPw.empty.msg")
    }

    fun setConfirmPasswordInvalid() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_password_confirm).error = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.ConfirmNewPw.format.msg")
    }

    fun setNonMatchingPasswordError() {
        // Set on the confirm field, and only when both values already pass the format rules,
        // because PasswordPresenter tries this case last.
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_password_confirm).error = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.ConfirmNewPw.match.msg")
    }
}
