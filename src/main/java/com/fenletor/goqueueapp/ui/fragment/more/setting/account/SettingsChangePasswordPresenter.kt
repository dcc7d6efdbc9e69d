/*
 * Validates a change-password form and, if every check passes, sends the change request and shows
 * the server's reply. callSaveDetails hands off to validateCredentials, which reads the old, new
 * and confirm fields and marks any that are blank, too short or fail the pattern. It also marks a
 * new/confirm mismatch. Only when no check fails does it show the loader and call CallAPI, whose
 * callback shows the reply message or a no-connection dialog; the menu item is re-enabled on both
 * paths.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.account

import android.support.design.widget.TextInputEditText
import android.view.MenuItem
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.ui.fragment.more.setting.SettingsEditPresenter
import com.fenletor.goqueueapp.utils.Utils
import java.util.regex.Pattern

class SettingsChangePasswordPresenter(val view: SettingsChangePasswordFragment) : SettingsEditPresenter{

    companion object {
        // 8 to 20 characters: letters, digits and common punctuation
        val passwordRegEx = "^[A-Za-z0-9.,?!'-/:;()\\\\\$&@\"\\[\\]{}#%^*+=_|~<>]{8,20}\$"
    }

    override fun callSaveDetails(item: MenuItem) {
        validateCredentials(item)
    }

    fun validateCredentials(item: MenuItem) {
        var validate = true
        // Clearing hints first stops errors from an earlier save attempt staying on fields that
        // now pass.
        view.resetErrorHint()

        val passwordPattern = Pattern.compile(passwordRegEx)
        // The fragment's view must exist here, since each field lookup forces it with !!.
        val oldPassword = view.view!!.findViewById<TextInputEditText>(R.id.edittext_changePassword_old).text.toString()
        val newPassword = view.view!!.findViewById<TextInputEditText>(R.id.edittext_changePassword_new).text.toString()
        val confirmPassword = view.view!!.findViewById<TextInputEditText>(R.id.edittext_changePassword_confirm).text.toString()

        val oldPasswordMatcher = passwordPattern.matcher(oldPassword)
        val newPasswordMatcher = passwordPattern.matcher(newPassword)
        val confirmPasswordMatcher = passwordPattern.matcher(confirmPassword)

        // Both lists keep the order old, new, confirm, so index i tells the view's setters which
        // field to mark: 0 old, 1 new, 2 confirm.
        val passwordList = arrayListOf(oldPassword, newPassword, confirmPassword)
        val matcherList = arrayListOf(oldPasswordMatcher, newPasswordMatcher, confirmPasswordMatcher)

        // Branches are tried in order, so each field gets at most one error: blank comes before
        // too short, and too short before a pattern mismatch.
        passwordList.forEachIndexed { i, _ ->
            when {
                passwordList[i].isBlank() -> {
                    validate = false
                    view.setPasswordEmpty(i)
                }
                passwordList[i].length < BuildConfig.passwordLength -> {
                    validate = false
                    view.setPasswordInvalid(i)
                }
                !matcherList[i].matches()-> {
                    validate = false
                    view.setPasswordInvalid(i)
                }
            }
        }

        // Runs even when fields already failed; new "abcdefgh1" and confirm "abcdefgh2" both match
        // the pattern but still block the save here.
        if (confirmPassword != newPassword) {
            validate = false
            view.setNonMatchingPasswordError()
        }

        if (validate) {
            LoadingHelper.show()
            CallAPI.callChangePassword(oldPassword, newPassword, object : WebAPIListener<JsonObject> {
                override fun run(t: JsonObject?, status: Boolean) {
                    LoadingHelper.dismiss()
                    item.isEnabled = true
                    if (status) {
                        // A successful status with a null body shows no dialog.
                        t?.let {
                            view.showDialog(it.get("msg").asString, status)
                        }
                    } else {
                        // On failure a body carries the server's message, while a null body is
                        // treated as no connection.
                        if (t != null) {
                            view.showDialog(t.get("msg").asString, status)
                        } else {
                            Utils.showNoConnectionDialog(view.activity!!)
                        }
                    }
                }
            })
        } else {
            item.isEnabled = true
        }

    }

}
