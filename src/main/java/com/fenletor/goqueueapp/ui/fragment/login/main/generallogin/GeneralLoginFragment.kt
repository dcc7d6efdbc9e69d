/*
 * Shows the general login screen and handles the moves away from it. onCreateView wires the login
 * button to GeneralLoginPresenter.validateCredentials. The presenter reads the inputs back from
 * this fragment's view and then calls either the error setters or, after a successful login,
 * navigateToHome. build must run before any login tap because it creates the presenter. The label
 * and error setters use view!!, so they need the view made in onCreateView. The forgotten-password
 * and registration links replace the fragment in the main content frame.
 */
package com.fenletor.goqueueapp.ui.fragment.login.main.generallogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.login.forget.ForgetFragment
import com.fenletor.goqueueapp.ui.fragment.login.registration.RegistrationFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.widget.CalligraphyTextInputLayout

class GeneralLoginFragment : GoQueueAppFragment() {

    override val backStack: String = "generalLogin"
    /**
     * Declared lateinit with no assignment here, so it must be set from outside before start or
     * any navigation method runs, or access throws UninitializedPropertyAccessException.
     */
    override lateinit var mainPresenter: MainPresenter
    lateinit var generalLoginPresenter: GeneralLoginPresenter

    companion object {
        @JvmStatic
        fun newInstance(): GeneralLoginFragment {
            return GeneralLoginFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_login_general, container, false)

        view.findViewById<Button>(R.id.button_login_general_login).setOnClickListener {
            // The button is disabled to stop repeat taps while a check or request runs. The
            // presenter turns it back on after a failed check or a failed login, but not after
            // success, since the screen is then left.
            it.isEnabled = false
            // Old errors are cleared first so only the problems found by this check stay shown.
            view.findViewById<CalligraphyTextInputLayout>(R.id.layout_login_general_account).error = null
            view.findViewById<CalligraphyTextInputLayout>(R.id.layout_login_general_password).error = null

            generalLoginPresenter.validateCredentials()
        }

        view.findViewById<TextView>(R.id.textview_login_general_forgetpassword).setOnClickListener {
            navigateToForgetPassword()
        }

        view.findViewById<TextView>(R.id.textview_login_general_registration).setOnClickListener {
            navigateToRegistration()
        }

        return view
    }

    override fun build() {
        super.build()

        // Created here, so a login tap that comes before build would hit an uninitialized
        // lateinit.
        generalLoginPresenter = GeneralLoginPresenter(this)
    }

    override fun start() {
        super.start()

        // Registers this fragment as the one the main presenter drives, then hides the bottom bar
        // and shows the toolbar with the label-driven login title.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.showToolBar(MainActivity.TOOLBAR_SHOW)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.login.login.title"))
    }

    override fun setLabels() {
        super.setLabels()
        // Every text comes from DataCollectionHelper.getLabel by key, and errors are cleared too,
        // so relabelling also drops any error message already shown.
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_login_general_account).hint = DataCollectionHelper.getLabel("apps.text.login.LoginId.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_login_general_account).error = null
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_login_general_password).hint = DataCollectionHelper.getLabel("apps.text.login.password.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_login_general_password).error = null
        view!!.findViewById<TextView>(R.id.textview_login_general_forgetpassword).text = DataCollectionHelper.getLabel("apps.text.login.ForgetPw.btn")
        view!!.findViewById<Button>(R.id.button_login_general_login).text = DataCollectionHelper.getLabel("apps.text.login.login2.btn")
        view!!.findViewById<TextView>(R.id.textview_login_general_registration).text = DataCollectionHelper.getLabel("apps.text.login.register.btn")
        view!!.findViewById<TextView>(R.id.textview_login_general_title).text = DataCollectionHelper.getLabel("apps.text.login.WelcomeBack.title")
        view!!.findViewById<TextView>(R.id.textview_login_general_desc).text = DataCollectionHelper.getLabel("apps.text.login.WelcomeBack")
    }

    fun navigateToHome() {
        if(fragmentManager != null) {
            // The loop runs from the entry count down to 0, so it requests one more pop than there
            // are entries. With 2 entries it requests 3 pops, enough to empty the stack.
            for(i in fragmentManager!!.backStackEntryCount downTo 0) {
                fragmentManager!!.popBackStack()
            }
        }
    }

    fun navigateToRegistration(bundle: Bundle? = null) {
        val fragment = RegistrationFragment.newInstance()
        if (bundle != null) {
            // Set only when given, so callers without data leave the new fragment's arguments
            // untouched.
            fragment.arguments = bundle
        }
        // The main presenter is pointed at the new fragment before it is swapped into
        // frameContent_main.
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
    }

    fun navigateToForgetPassword() {
        val fragment = ForgetFragment.newInstance()
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
    }

    fun setAccountEmpty() {
        // This setter and the two below are called from GeneralLoginPresenter.validateCredentials.
        // The message goes on the text input layout, not on the edit text.
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_login_general_account).error = DataCollectionHelper.getLabel("apps.text.login.LoginID.empty.msg")
    }

    fun setPasswordEmpty() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_login_general_password).error = DataCollectionHelper.getLabel("apps.text.login.password.empty.msg")
    }

    fun setPasswordLengthError() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_login_general_password).error = DataCollectionHelper.getLabel("apps.text.login.password.format.msg")
    }
}
