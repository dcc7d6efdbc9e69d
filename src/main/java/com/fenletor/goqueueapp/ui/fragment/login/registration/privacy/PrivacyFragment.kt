/*
 * Shows the registration terms-and-conditions page and its two consent checkboxes. build()
 * installs a PrivacyPresenter that holds this fragment, so the presenter can read the checkboxes
 * and call showErrorDialog. setLabels() fills the title and HTML body from the general page whose
 * code is GENERAL_REGISTRATION_TNC. The checkbox texts and the error dialog text come from
 * DataCollectionHelper labels.
 */
package com.fenletor.goqueueapp.ui.fragment.login.registration.privacy

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.GeneralPage
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerFragment
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerPresenter
import com.fenletor.goqueueapp.ui.fragment.login.registration.RegistrationPresenter
import com.fenletor.goqueueapp.utils.Utils
import kotlinx.android.synthetic.main.fragment_registration_privacy.*

class PrivacyFragment : LoginPagerFragment() {

    override lateinit var mainPresenter: MainPresenter
    override lateinit var pagerPresenter: LoginPagerPresenter
    override lateinit var registrationPresenter: RegistrationPresenter

    override val backStack = "registryPrivacy"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_privacy, container, false)
    }

    override fun build() {
        super.build()
        // Assigned after super.build(), so this presenter replaces any pagerPresenter the base
        // class set there.
        pagerPresenter = PrivacyPresenter(this)
    }

    override fun start() {
        super.start()

    }

    override fun setLabels() {
        super.setLabels()
        // The page description is HTML and is converted before display. getTnc() runs once here
        // and again for the title. If no page matches, both lookups give null.
        textview_registration_privacy_content.text = Utils.convertHtmlToString(getTnc()?.description)
        textview_registration_privacy_title.text = getTnc()?.title

        // Label keys name the entries in DataCollectionHelper's label set; the same AcceptTnc
        // prefix with ".msg" is used for the error dialog text.
        checkbox_registration_privacy.text = DataCollectionHelper.getLabel("apps.text.registration.AcceptTnc")
        checkbox_registration_promotion.text = DataCollectionHelper.getLabel("apps.text.registration.AcceptPromotion")
    }

    companion object {
        /**
         * Compared with GeneralPage.code in getTnc() to pick the terms page out of the general
         * page list.
         */
        val GENERAL_REGISTRATION_TNC = "registration_tnc"

        @JvmStatic
        fun newInstance(): PrivacyFragment {
            return PrivacyFragment()
        }
    }

    // Scans generalPageList in order and returns the first page whose code matches. It returns
    // null when the list is empty or no code matches.
    private fun getTnc(): GeneralPage? {
        for (page in DataCollectionHelper.generalPageList) {
            Log.i("test",page.description)
            if (page.code == GENERAL_REGISTRATION_TNC) {
                return page
            }
        }
        return null
    }

    fun showErrorDialog() {
        // The activity!! dereference throws if the fragment is not attached to an activity when
        // the presenter calls this.
        Utils.showDialog(activity!!, DataCollectionHelper.getLabel("apps.text.common.tips.msgtitle"), DataCollectionHelper.getLabel("apps.text.registration.AcceptTnc.msg"))
    }

}
