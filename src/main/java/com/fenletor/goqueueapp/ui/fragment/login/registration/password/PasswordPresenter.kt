/*
 * Checks the password page's two fields against the change-password rules. When both pass, it
 * stores the password in the temporary registration that the info page built. Errors go to
 * PasswordFragment through its setters after resetErrorHint, and the Boolean result tells the
 * pager whether to move on.
 */
package com.fenletor.goqueueapp.ui.fragment.login.registration.password

import android.os.Bundle
import android.widget.EditText
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerPresenter
import com.fenletor.goqueueapp.ui.fragment.more.setting.account.SettingsChangePasswordPresenter
import java.util.regex.Pattern

class PasswordPresenter(val passwordView: PasswordFragment) : LoginPagerPresenter {

    // Same rules as the change-password page; both fields are checked, so both errors can show.
    // When they pass, the password goes into the temp registration data built by the info page.
    override fun validateCredentials(bundle: Bundle?): Boolean {
        var validate = true
        passwordView.resetErrorHint()

        // The regex is shared with the change-password page; matches() must match the whole
        // string, not just part of it.
        val passwordPattern = Pattern.compile(SettingsChangePasswordPresenter.passwordRegEx)
        val password = passwordView.view!!.findViewById<EditText>(R.id.edittext_registration_password).text.toString()
        val confirmPassword = passwordView.view!!.findViewById<EditText>(R.id.edittext_registration_password_confirm).text.toString()

        when {
            password.isBlank() -> {
                validate = false
                passwordView.setPasswordEmpty()
            }
            // || stops at the first true, so a value shorter than BuildConfig.passwordLength fails
            // here before the regex runs.
            password.length < BuildConfig.passwordLength || !passwordPattern.matcher(password).matches() -> {
                validate = false
                passwordView.setPasswordInvalid()
            }
        }

        when {
            confirmPassword.isBlank() -> {
                validate = false
                passwordView.setConfirmPasswordEmpty()
            }
            confirmPassword.length < BuildConfig.passwordLength || !passwordPattern.matcher(confirmPassword).matches() -> {
                validate = false
                passwordView.setConfirmPasswordInvalid()
            }
            // Reached only when the confirm value is well-formed itself, so a mismatch message
            // never hides a format error on that field.
            confirmPassword != password -> {
                validate = false
                passwordView.setNonMatchingPasswordError()
            }
        }

        if (validate) {
            // The ?. chain skips the store when there is no temp registration, yet the method
            // still returns true.
            DataCollectionHelper.getTempRegistrationData()?.registrationMember?.password = password
        }

        return validate
    }
}
