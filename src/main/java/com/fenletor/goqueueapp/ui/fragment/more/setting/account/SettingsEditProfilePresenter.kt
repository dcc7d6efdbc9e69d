/*
 * Validates and submits the edit-profile form. validateCredentials reads every field from the
 * fragment's view and runs the shared ProfileFieldRules checks, which flag each failing field on
 * the view. Only if all fields pass does it ask the server to verify the e-mail, and only a
 * successful verification leads to saveProfile, which sends a changed copy of the cached profile.
 * The save menu item is re-enabled wherever the flow stops: a local rule failing, the verification
 * failing, or the save response arriving.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.account

import android.support.design.widget.TextInputEditText
import android.util.Patterns
import android.view.MenuItem
import android.widget.CheckBox
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.Gender
import com.fenletor.goqueueapp.model.ProfileParent
import com.fenletor.goqueueapp.model.Region
import com.fenletor.goqueueapp.ui.fragment.more.setting.SettingsEditPresenter
import com.fenletor.goqueueapp.utils.Utils
import com.fenletor.goqueueapp.widget.CustomSpinner
import java.util.regex.Pattern

class SettingsEditProfilePresenter(val view: SettingsEditProfileFragment): SettingsEditPresenter {
    override fun callSaveDetails(item: MenuItem) {
        validateCredentials(item)
    }

    fun validateCredentials(item: MenuItem) {
        // Clears error hints left by a previous attempt before the rules set new ones.
        view.resetErrorHint()

        val chineseNameView = view.view!!.findViewById<TextInputEditText>(R.id.edittext_editProfile_chineseName)
        val chineseName = chineseNameView.text.toString()
        val englishNameView = view.view!!.findViewById<TextInputEditText>(R.id.edittext_editProfile_englishName)
        val englishName = englishNameView.text.toString()
        val phoneView = view.view!!.findViewById<TextInputEditText>(R.id.edittext_editProfile_phone)
        val phone = phoneView.text.toString()
        val emailView = view.view!!.findViewById<TextInputEditText>(R.id.edittext_editProfile_email)
        val email = emailView.text.toString()
        // Runs before the spinners are read; its result decides below whether any network call is
        // made.
        var validate = ProfileFieldRules.check(view, chineseName, englishName, phone, email)
        val spinner = view.view!!.findViewById<CustomSpinner>(R.id.spinner_editProfile_gender)
        val gender = spinner.selectedItem as Gender
        val dobView = view.view!!.findViewById<TextInputEditText>(R.id.edittext_editProfile_dob)
        var dob = dobView.text.toString()
        val livingSpinner = view.view!!.findViewById<CustomSpinner>(R.id.spinner_editProfile_livingRegion)
        val livingRegion = livingSpinner.selectedItem as Region
        val workingSpinner = view.view!!.findViewById<CustomSpinner>(R.id.spinner_editProfile_workingRegion)
        val workingRegion = workingSpinner.selectedItem as Region

        // Local function, so it captures the field values read above; it is called only after
        // e-mail verification succeeds.
        fun saveProfile() {
            val profile = DataCollectionHelper.profile!!
            // Edits a copy, so the cached profile is not changed by building the request.
            val newProfile = profile.copy()
            newProfile.setName("tc", chineseName)
            newProfile.setName("en", englishName)
            // The "sc" name gets the same text as "tc", taken from the one Chinese name field.
            newProfile.setName("sc", chineseName)
            newProfile._gender = gender.value
            if (dob.isNotBlank()) {
                // Turns the displayed month-day text into a dated string, e.g. "3月15" becomes
                // "1904-3-15"; a blank date is sent unchanged.
                dob = "1904-" + dob.substringBefore("月") + "-" + dob.substringAfter("月")
            }
            newProfile._dateOfBirth = dob
            newProfile.phone = phone
            newProfile.email = email
            // true sets the living region address, false the working region.
            newProfile.setAddress(true, livingRegion.id)
            newProfile.setAddress(false, workingRegion.id)
            val box = view.view!!.findViewById<CheckBox>(R.id.checkbox_editProfile_promotion)
            newProfile.isPromotion = box.isChecked
            val profileParent = ProfileParent(newProfile)
            LoadingHelper.show()
            CallAPI.callEditProfile(profileParent, object : WebAPIListener<JsonObject> {
                override fun run(t: JsonObject?, status: Boolean) {
                    LoadingHelper.dismiss()
                    // Re-enabled whatever the outcome, so the user can try saving again.
                    item.isEnabled = true
                    if (status) {
                        // Successfully edit data
                        if(t != null) {
                            view.showDialog(t.get("msg").asString, status)
                        }
                    } else {
                        // On failure, a null body is treated as a lost connection; otherwise the
                        // server's msg text is shown.
                        if(t != null) {
                            view.showDialog(t.get("msg").asString, status)
                        } else {
                            Utils.showNoConnectionDialog(view.activity!!)
                        }
                    }
                }

            })
        }
        if(validate) {
            LoadingHelper.show()
            // Server-side check of the e-mail before saving; the email argument comes after the
            // listener.
            CallAPI.callVerifyEmailForEditProfileChecking(object : WebAPIListener<JsonObject> {
                override fun run(t: JsonObject?, status: Boolean) {
                    if(status) {
                        LoadingHelper.dismiss()
                        saveProfile()
                    } else {
                        validate = false
                        LoadingHelper.dismiss()
                        item.isEnabled = true
                        if(t != null) {
                            // Shows the server's message on the e-mail field rather than in a
                            // dialog.
                            view.setEmailVerificationError(t.get("msg").asString)
                        } else {
                            Utils.showNoConnectionDialog(view.activity!!)
                        }
                    }
                }
            }, email)
        } else {
            // A local rule failed, so no call is made and the item is re-enabled at once; check
            // has already set the field errors.
            item.isEnabled = true
        }

    }

}

/** The name, phone and e-mail rules of the profile, shared with the registration info page. */
object ProfileFieldRules {
    /**
     * Checks all four fields without stopping at the first failure, so every bad field gets its
     * own error, with at most one error per field; returns false if any check failed.
     */
    fun check(view: ProfileFieldsView, chineseName: String, englishName: String, phone: String, email: String): Boolean {
        var validate = true
        // Matches text made only of ASCII letters, digits, whitespace, or punctuation other than
        // parentheses.
        val chineseRegEx = "^[A-Za-z0-9\\s\\p{Punct}&&[^()]]{1,15}$"
        val chineseNamePattern = Pattern.compile(chineseRegEx)
        val chineseNameMatcher = chineseNamePattern.matcher(chineseName)
        var chineseNameChecking = false
        // Tests each character alone against the same pattern, so one such character anywhere
        // marks the name as invalid: "陳A" fails, while "陳大文" and "陳(大)" pass.
        for (i in 0 until chineseName.length) {
            val character = chineseName[i].toString()
            val characterMatcher = chineseNamePattern.matcher(character)
            if (characterMatcher.matches()) {
                chineseNameChecking = true
                break
            }
        }
        // The Chinese name is optional: a blank one raises no error.
        if(!chineseName.isBlank()) {
            if (chineseNameMatcher.matches()) {
                validate = false
                view.setChineseNameInvalid()
            } else if (chineseNameChecking) {
                validate = false
                view.setChineseNameInvalid()
            }
        }

        // Three to sixty characters: a letter first, then letters, whitespace, apostrophes,
        // commas, periods or hyphens.
        val englishRegEx = "^[A-Za-z][A-Za-z\\s',.-]{2,59}$"
        val englishNamePattern = Pattern.compile(englishRegEx)
        val englishNameMatcher = englishNamePattern.matcher(englishName)
        if(englishName.isBlank()) {
            validate = false
            view.setEnglishNameEmpty()
        }
        else if(englishName.length < 3) {
            validate = false
            view.setEnglishNameInvalid()
        } else if(!englishNameMatcher.matches()) {
            validate = false
            view.setEnglishNameInvalid()
        }

        val phoneLength = 8
        // Exactly eight digits, the first from 2 to 9 and not starting with 99: "98765432" passes,
        // "99123456" and "12345678" fail, and longer input fails the pattern.
        val phoneRegEx = "^(?![9]{2})[23456789][0-9]{7}\$"
        val phonePattern = Pattern.compile(phoneRegEx)
        val phoneMatcher = phonePattern.matcher(phone)
        if(phone.isBlank()) {
            validate = false
            view.setPhoneEmpty()
        }
        else if(phone.length < phoneLength) {
            validate = false
            view.setPhoneInvalid()
        } else if(!phoneMatcher.matches()) {
            validate = false
            view.setPhoneInvalid()
        }

        if(email.isBlank()) {
            validate = false
            view.setEmailEmpty()
        }
        else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            validate = false
            view.setEmailInvalidError()
        }
        return validate
    }
}
