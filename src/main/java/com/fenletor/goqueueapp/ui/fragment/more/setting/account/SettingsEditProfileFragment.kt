/*
 * Lets the user edit their cached profile: name, gender, date of birth, phone, email, living and
 * working region, and the promotion opt-in. build() creates the presenter, wires the spinners and
 * the date picker, and moves each spinner to the profile's current value. start() configures the
 * main screen's chrome and attaches this fragment as the text watcher for every field. setLabels()
 * fills in the hints and current values. The first edit or promotion click asks for the save
 * action, and displaySave keeps that to one request until onResume clears it; field errors arrive
 * through the ProfileFieldsView overrides.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.account

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.more.setting.SettingsEditFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.SettingsEditPresenter
import com.fenletor.goqueueapp.utils.Utils
import kotlinx.android.synthetic.main.fragment_settings_edit_profile.view.*

class SettingsEditProfileFragment : SettingsEditFragment(), TextWatcher, ProfileFieldsView {
    /*****************************************************************
     * companion object
     ****************************************************************/
    companion object {
        /**
         * Lets Java callers write SettingsEditProfileFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): SettingsEditProfileFragment {
            return SettingsEditProfileFragment()
        }
    }

    /*****************************************************************
     * members
     ****************************************************************/
    override val backStack: String
        get() { return "settingsEditProfile" }

    // Assigned in build(); reading it before build() runs throws
    // UninitializedPropertyAccessException.
    override lateinit var presenter: SettingsEditPresenter

    // Not assigned in this class, so it must be set before start() runs, because start() and both
    // edit listeners call it.
    override lateinit var mainPresenter: MainPresenter

    // Records whether the save action has already been requested, so repeated edits do not send
    // the same request again.
    var displaySave: Boolean = false

    /*****************************************************************
     * fragment life cycle functions
     ****************************************************************/
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_edit_profile, container, false)
    }

    override fun build() {
        super.build()

        // Each call to build() replaces the presenter with a new one bound to this fragment.
        presenter = SettingsEditProfilePresenter(this)

        //gender spinner
        Utils.buildGenderSpinner(this.activity!!, this.view.spinner_editProfile_gender, this.view.edittext_editProfile_gender)
        // The button only opens the spinner's dropdown; the chosen value is written into the
        // paired EditText by the Utils builder.
        this.view.button_editProfile_gender.setOnClickListener {
            this.view.spinner_editProfile_gender.performClick()
        }

        //dob picker
        val profile = DataCollectionHelper.profile!!
        // A date of birth can only be entered while the profile has none (an empty string); once
        // one is stored, the field is disabled and the button gets no picker listener. The
        // profile!! above throws if no profile is cached.
        if (profile._dateOfBirth.length == 0) {
            this.view.edittext_editProfile_dob.isEnabled = true

            this.view.button_editProfile_dob.setOnClickListener {
                Utils.showDateOfBirthDatePicker(this.activity!!, this.view.edittext_editProfile_dob)
            }
        } else {
            this.view.edittext_editProfile_dob.isEnabled = false
        }

        //region spinner
        Utils.buildDistrictSpinner(this.activity!!, this.view.spinner_editProfile_livingRegion, this.view.edittext_editProfile_livingRegion)
        this.view.button_editProfile_livingRegion.setOnClickListener {
            this.view.spinner_editProfile_livingRegion.performClick()
        }

        // The working region uses the same district list as the living region, so the regionRow
        // lookup below indexes both spinners the same way.
        Utils.buildDistrictSpinner(this.activity!!, this.view.spinner_editProfile_workingRegion, this.view.edittext_editProfile_workingRegion)
        this.view.button_editProfile_workingRegion.setOnClickListener {
            this.view.spinner_editProfile_workingRegion.performClick()
        }

        // Each spinner starts on the profile's own value (row 0 is "Please select"), so a save
        // keeps what was not changed.
        this.view.spinner_editProfile_gender.setSelection(DataCollectionHelper.genderList.indexOfFirst { it.value == profile._gender } + 1)
        // Picks the first region that matches an address of the requested kind and shifts it past
        // the prompt row. For regionList ids [A, B, C] and a living address with countryRegionId
        // B, indexOfFirst gives 1 and the row is 2. With no match, -1 + 1 gives row 0.
        fun regionRow(living: Boolean) = DataCollectionHelper.regionList.indexOfFirst { region -> profile.addressList.any { it.isLivingAddress == living && it.countryRegionId == region.id } } + 1
        this.view.spinner_editProfile_livingRegion.setSelection(regionRow(true))
        this.view.spinner_editProfile_workingRegion.setSelection(regionRow(false))
    }

    override fun start() {
        super.start()

        // Registers this fragment as the main presenter's current view before the chrome requests
        // that follow.
        this.mainPresenter.fragmentView = this
        // Hides the bottom navigation bar while editing.
        this.mainPresenter.requestBottomNavigationBar(false)
        // Starts with no action button; the save action appears only after an edit.
        this.mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        this.mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.setting.account.EditProfile.title"))

        // One watcher serves all eight fields, because any change just triggers the same one-time
        // save request.
        this.view.edittext_editProfile_chineseName.addTextChangedListener(this)
        this.view.edittext_editProfile_englishName.addTextChangedListener(this)
        this.view.edittext_editProfile_gender.addTextChangedListener(this)
        this.view.edittext_editProfile_dob.addTextChangedListener(this)
        this.view.edittext_editProfile_phone.addTextChangedListener(this)
        this.view.edittext_editProfile_email.addTextChangedListener(this)
        this.view.edittext_editProfile_livingRegion.addTextChangedListener(this)
        this.view.edittext_editProfile_workingRegion.addTextChangedListener(this)

        // With no cached profile the box starts unchecked.
        this.view.checkbox_editProfile_promotion.isChecked = DataCollectionHelper.profile?.isPromotion ?: false

        //show the save button once the promotion choice is changed
        this.view.checkbox_editProfile_promotion.setOnClickListener {
            // A checkbox click does not pass through the TextWatcher, so it needs its own path to
            // the same save request.
            if (!this.displaySave) {
                this.mainPresenter.requestShowActionButton(MainActivity.ACTION_SHOW_SAVE)
                this.displaySave = true
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Clearing the flag means the first edit after resuming requests the save action again.
        this.displaySave = false
        // Date of birth and the region fields are not cleared here, since this class sets no
        // errors on them.
        this.resetErrorHint()
    }

    override fun setLabels() {
        super.setLabels()

        this.view.layout_editProfile_chineseName.hint = DataCollectionHelper.getLabel("apps.text.common.ChineseName.placeholder")
        // Fills the name fields with the "tc" and "en" variants of the profile name; a null
        // profile passes null to setText.
        this.view.edittext_editProfile_chineseName.setText(DataCollectionHelper.profile?.getName("tc"))

        this.view.layout_editProfile_englishName.hint = DataCollectionHelper.getLabel("apps.text.common.EnglishName.placeholder")
        this.view.edittext_editProfile_englishName.setText(DataCollectionHelper.profile?.getName("en"))

        this.view.layout_editProfile_gender.hint = DataCollectionHelper.getLabel("apps.text.common.gender.placeholder")
        this.view.edittext_editProfile_gender.setText(DataCollectionHelper.profile?.gender)

        this.view.layout_editProfile_dob.hint = DataCollectionHelper.getLabel("apps.text.common.dob.placeholder")
        this.view.edittext_editProfile_dob.setText(DataCollectionHelper.profile?.dateOfBirth)

        this.view.layout_editProfile_phone.hint = DataCollectionHelper.getLabel("apps.text.common.phone.placeholder")
        this.view.edittext_editProfile_phone.setText(DataCollectionHelper.profile?.phone)

        this.view.layout_editProfile_email.hint = DataCollectionHelper.getLabel("apps.text.common.email.placeholder")
        this.view.edittext_editProfile_email.setText(DataCollectionHelper.profile?.email)

        this.view.layout_editProfile_livingRegion.hint = DataCollectionHelper.getLabel("apps.text.common.LivingRegion.placeholder")
        // true selects the living address and false the working one, the same flag regionRow
        // checks against isLivingAddress.
        this.view.edittext_editProfile_livingRegion.setText(DataCollectionHelper.profile?.getAddress(true))

        this.view.layout_editProfile_workingRegion.hint = DataCollectionHelper.getLabel("apps.text.common.WorkingRegion.placeholder")
        this.view.edittext_editProfile_workingRegion.setText(DataCollectionHelper.profile?.getAddress(false))

        this.view.checkbox_editProfile_promotion.text = DataCollectionHelper.getLabel("apps.text.registration.AcceptPromotion")
    }

    /*****************************************************************
     * self defined functions
     ****************************************************************/
    fun resetErrorHint() {
        // Setting error to null removes both the message and the error styling on each layout.
        this.view.layout_editProfile_chineseName.error = null
        this.view.layout_editProfile_englishName.error = null
        this.view.layout_editProfile_gender.error = null
        this.view.layout_editProfile_phone.error = null
        this.view.layout_editProfile_email.error = null
    }

    override fun setChineseNameInvalid() {
        // Each of these setters puts a localised message on its own field, so several fields can
        // show errors at the same time.
        this.view.layout_editProfile_chineseName.error = DataCollectionHelper.getLabel("apps.text.common.ChineseName.format.msg")
    }

    override fun setEnglishNameEmpty() {
        this.view.layout_editProfile_englishName.error = DataCollectionHelper.getLabel("apps.text.common.EnglishName.empty.msg")
    }

    override fun setEnglishNameInvalid() {
        this.view.layout_editProfile_englishName.error = DataCollectionHelper.getLabel("apps.text.common.EnglishName.format.msg")
    }

    override fun setPhoneEmpty() {
        this.view.layout_editProfile_phone.error = DataCollectionHelper.getLabel("apps.text.common.phone.empty.msg")
    }

    override fun setPhoneInvalid() {
        this.view.layout_editProfile_phone.error = DataCollectionHelper.getLabel("apps.text.common.phone.format.msg")
    }

    override fun setEmailEmpty() {
        this.view.layout_editProfile_email.error = DataCollectionHelper.getLabel("apps.text.common.email.empty.msg")
    }

    override fun setEmailInvalidError() {
        this.view.layout_editProfile_email.error = DataCollectionHelper.getLabel("apps.text.common.email.format.msg")
    }

    // msgKey is a label key, resolved through getLabel like the fixed messages above.
    fun setEmailVerificationError(msgKey: String) {
        this.view.layout_editProfile_email.error = DataCollectionHelper.getLabel(msgKey)
    }

    fun showDialog(msgKey: String, success: Boolean) {
        // After a success, pressing the dialog button pops the back stack to leave this screen;
        // after a failure, null is passed, so the user stays on the form.
        val positiveHandler = if (success) DialogInterface.OnClickListener { p0, p1 -> fragmentManager!!.popBackStack() } else null
        Utils.showDialog(this.activity!!, null, DataCollectionHelper.getLabel(msgKey), onClickListener = positiveHandler)
    }

    /*****************************************************************
     * override functions
     ****************************************************************/
    override fun afterTextChanged(p0: Editable?) {
    }

    // No-op; only onTextChanged is needed from TextWatcher.
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    // Also fires when setText changes a field from code, so filling a watched field that way can
    // bring up the save action without a user edit.
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        //show the save button once any field is edited
        if (!this.displaySave) {
            this.mainPresenter.requestShowActionButton(MainActivity.ACTION_SHOW_SAVE)
            this.displaySave = true
        }
    }
}
