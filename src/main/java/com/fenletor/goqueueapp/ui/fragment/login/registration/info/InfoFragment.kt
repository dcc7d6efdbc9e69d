/*
 * Runs the personal-info page of a registration flow inside a login pager: names, gender, date of
 * birth, phone, email, and living and working regions. onCreateView inflates the layout and ties
 * each hidden spinner to its visible button and its EditText through Utils. build installs an
 * InfoPresenter as pagerPresenter, and setLabels fills hints and pre-fills English name and email
 * from temporary registration data. The error setters write looked-up label text into one input
 * layout's error, and resetErrorHint clears five of them. Every method that uses view!! throws
 * unless the fragment currently has a view.
 */
package com.fenletor.goqueueapp.ui.fragment.login.registration.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerFragment
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerPresenter
import com.fenletor.goqueueapp.ui.fragment.login.registration.RegistrationPresenter
import com.fenletor.goqueueapp.ui.fragment.more.setting.account.ProfileFieldsView
import com.fenletor.goqueueapp.utils.Utils
import com.fenletor.goqueueapp.widget.CalligraphyTextInputLayout
import com.fenletor.goqueueapp.widget.CustomSpinner

/**
 * Acts as the ProfileFieldsView, so each error callback maps one validation outcome to one input
 * layout's error text.
 */
class InfoFragment : LoginPagerFragment(), ProfileFieldsView {

    companion object {
        @JvmStatic
        fun newInstance() : InfoFragment {
            // Builds the fragment with no arguments Bundle; all state comes from presenters and
            // DataCollectionHelper.
            return InfoFragment()
        }
    }

    /**
     * Set in build(); reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var pagerPresenter: LoginPagerPresenter
    override lateinit var mainPresenter: MainPresenter
    /**
     * This class never assigns it, so it must be set before navigateToNextPage runs or the
     * lateinit read throws.
     */
    override lateinit var registrationPresenter: RegistrationPresenter
    /**
     * Tag for this page in the back stack.
     */
    override val backStack = "registryinfo"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.fragment_registration_info, container, false)
        view.findViewById<View>(R.id.button_registration_birthday).setOnClickListener {
            // activity!! throws if the fragment is detached when the button is tapped; the dob
            // EditText is handed over as the picker's target field.
            Utils.showDateOfBirthDatePicker(activity!!, view.findViewById<EditText>(R.id.edittext_registration_dob))
        }

        // The spinners stay hidden; each is opened through its button
        view.findViewById<CustomSpinner>(R.id.spinner_registration_gender).visibility = View.INVISIBLE
        // The spinner and its EditText are passed as a pair, so the spinner fills the gender field
        // shown to the user.
        Utils.buildGenderSpinner(activity!!,
                view.findViewById<CustomSpinner>(R.id.spinner_registration_gender),
                view.findViewById<EditText>(R.id.edittext_registration_gender))
        view.findViewById<View>(R.id.button_registration_gender).setOnClickListener {
            // performClick on the spinner opens its dropdown even though the spinner itself is
            // INVISIBLE.
            view.findViewById<CustomSpinner>(R.id.spinner_registration_gender).performClick()
        }


        view.findViewById<CustomSpinner>(R.id.spinner_registration_living_region).visibility = View.INVISIBLE
        // The same district builder serves both region fields; only the spinner and EditText pair
        // differs.
        Utils.buildDistrictSpinner(activity!!,
                view.findViewById<CustomSpinner>(R.id.spinner_registration_living_region),
                view.findViewById<EditText>(R.id.edittext_registration_living_region))
        view.findViewById<View>(R.id.button_registration_living_region).setOnClickListener {
            view.findViewById<CustomSpinner>(R.id.spinner_registration_living_region).performClick()
        }


        view.findViewById<CustomSpinner>(R.id.spinner_registration_working_region).visibility = View.INVISIBLE
        // Uses its own spinner so the working region is chosen independently of the living region.
        Utils.buildDistrictSpinner(activity!!,
                view.findViewById<CustomSpinner>(R.id.spinner_registration_working_region),
                view.findViewById<EditText>(R.id.edittext_registration_working_region))
        view.findViewById<View>(R.id.button_registration_working_region).setOnClickListener {
            view.findViewById<CustomSpinner>(R.id.spinner_registration_working_region).performClick()
        }

        return view
    }

    override fun build() {
        // super.build() runs first, so this InfoPresenter is the value left in pagerPresenter when
        // build returns.
        super.build()
        pagerPresenter = InfoPresenter(this)
    }

    override fun setLabels() {
        super.setLabels()
        // Pre-filling happens only when temporary registration data exists; if it is null, the
        // name and email fields keep their current text.
        if(DataCollectionHelper.getTempRegistrationData() != null) {
            // The English name comes from getName with the "en" key on the stored registration
            // member.
            view!!.findViewById<EditText>(R.id.edittext_registration_name_en).setText(DataCollectionHelper.getTempRegistrationData()!!.registrationMember.getName("en"))
            view!!.findViewById<EditText>(R.id.edittext_registration_email).setText(DataCollectionHelper.getTempRegistrationData()!!.registrationMember.email)
        }
        // Every text and hint on the page comes from a DataCollectionHelper label key, not from
        // string resources.
        view!!.findViewById<TextView>(R.id.textview_registration_info_title).text = DataCollectionHelper.getLabel("apps.text.registration.InputInfo.title")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_name_tc).hint = DataCollectionHelper.getLabel("apps.text.common.ChineseName.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_name_en).hint = DataCollectionHelper.getLabel("apps.text.common.EnglishName.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_gender).hint = DataCollectionHelper.getLabel("apps.text.common.gender.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_birthday).hint = DataCollectionHelper.getLabel("apps.text.common.dob.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_phone).hint = DataCollectionHelper.getLabel("apps.text.common.phone.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_email).hint = DataCollectionHelper.getLabel("apps.text.common.email.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_living_region).hint = DataCollectionHelper.getLabel("apps.text.common.LivingRegion.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_working_region).hint = DataCollectionHelper.getLabel("apps.text.common.WorkingRegion.placeholder")
        // Both region fields are reset to the "please select" label on every setLabels call, which
        // replaces any earlier selection text.
        view!!.findViewById<EditText>(R.id.edittext_registration_working_region).setText(DataCollectionHelper.getLabel("apps.text.common.PleaseSelect"))
        view!!.findViewById<EditText>(R.id.edittext_registration_living_region).setText(DataCollectionHelper.getLabel("apps.text.common.PleaseSelect"))
    }

    override fun setChineseNameInvalid() {
        // Writing error on the input layout shows the message under the Chinese name field until
        // resetErrorHint clears it.
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_name_tc).error = DataCollectionHelper.getLabel("apps.text.common.ChineseName.format.msg")
    }

    override fun setEnglishNameEmpty() {
        // The empty and invalid cases for the English name share one layout, so whichever setter
        // runs last decides the message.
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_name_en).error = DataCollectionHelper.getLabel("apps.text.common.EnglishName.empty.msg")
    }

    override fun setEnglishNameInvalid() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_name_en).error = DataCollectionHelper.getLabel("apps.text.common.EnglishName.format.msg")
    }

    override fun setEmailEmpty() {
        // Like the name setters, the email empty and format errors overwrite each other on the
        // same layout.
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_email).error = DataCollectionHelper.getLabel("apps.text.common.email.empty.msg")
    }

    override fun setEmailInvalidError() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_email).error = DataCollectionHelper.getLabel("apps.text.common.email.format.msg")
    }

    /**
     * Not a ProfileFieldsView override; the caller supplies any label key, so one method covers
     * every email verification message.
     */
    fun setEmailVerificationError(msgKey: String) {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_email).error = DataCollectionHelper.getLabel(msgKey)
    }

    override fun setPhoneEmpty() {
        // Phone empty and format errors share the phone layout's single error slot.
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_phone).error = DataCollectionHelper.getLabel("apps.text.common.phone.empty.msg")
    }

    override fun setPhoneInvalid() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_phone).error = DataCollectionHelper.getLabel("apps.text.common.phone.format.msg")
    }

    /**
     * Clears errors for the Chinese name, English name, phone, email and birthday layouts; the
     * gender and region layouts are left as they are.
     */
    fun resetErrorHint() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_name_tc).error = null
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_name_en).error = null
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_phone).error = null
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_email).error = null
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_registration_birthday).error = null
    }

    fun navigateToNextPage() {
        // Moving to the next registration page is handled by registrationPresenter, not by
        // pagerPresenter.
        registrationPresenter.navigateToNextPage()
    }

}
