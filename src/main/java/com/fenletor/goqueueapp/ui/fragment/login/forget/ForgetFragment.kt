/*
 * Screen for requesting a password reset by email, with labels looked up by key through
 * DataCollectionHelper. build() creates a ForgetPresenter and wires the confirm button so that a
 * tap clears the old field error and then asks the presenter to validate. The presenter reports
 * back by calling setEmailEmpty, setEmailInvalidError, navigateToSuccessPage or showErrorDialog.
 * start() registers this fragment with the main presenter and hides the bottom bar and action
 * button.
 */
package com.fenletor.goqueueapp.ui.fragment.login.forget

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
import com.fenletor.goqueueapp.ui.fragment.login.main.SuccessFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.Utils
import com.fenletor.goqueueapp.widget.CalligraphyTextInputLayout

class ForgetFragment : GoQueueAppFragment() {
    /**
     * Tag name under which this screen is identified on the back stack.
     */
    override val backStack = "forgetpassword"

    companion object {
        @JvmStatic
        fun newInstance() = ForgetFragment()
    }

    override lateinit var mainPresenter: MainPresenter
    /**
     * Assigned in build() before the click listener is attached, so the listener never sees it
     * uninitialised.
     */
    lateinit var forgetPresenter: ForgetPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgetpassword, container, false)
    }

    override fun build() {
        super.build()
        forgetPresenter = ForgetPresenter(this)

        view!!.findViewById<Button>(R.id.button_forget_confirm).setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View) {
                // Clears the previous message first, so a corrected email does not keep showing a
                // stale error when validation passes.
                view?.findViewById<CalligraphyTextInputLayout>(R.id.layout_forget_email)?.error = null
                forgetPresenter.validateCredentials()
            }
        })
    }

    override fun start() {
        super.start()
        // Runs on every start, so the main presenter addresses this fragment again after returning
        // from another screen.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.ForgetPw.title"))
    }

    override fun setLabels() {
        super.setLabels()
        view!!.findViewById<TextView>(R.id.textview_forget_password_title).text = DataCollectionHelper.getLabel("apps.text.ForgetPw.InputEmail.title")
        view!!.findViewById<TextView>(R.id.textview_forget_password_desc).text = DataCollectionHelper.getLabel("apps.text.ForgetPw.InputEmail")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_forget_email).hint = DataCollectionHelper.getLabel("apps.text.common.email.placeholder")
        view!!.findViewById<TextView>(R.id.textview_forget_password_contact).text = DataCollectionHelper.getLabel("apps.text.ForgetPw.ForgetEmail")
        view!!.findViewById<Button>(R.id.button_forget_confirm).text = DataCollectionHelper.getLabel("apps.text.common.NextStep.btn")
    }

    fun setEmailEmpty() {
        // The empty-field and bad-format errors share the email layout, so each new error replaces
        // the previous one.
        view?.findViewById<CalligraphyTextInputLayout>(R.id.layout_forget_email)?.error = DataCollectionHelper.getLabel("apps.text.common.email.empty.msg")
    }

    fun setEmailInvalidError() {
        view?.findViewById<CalligraphyTextInputLayout>(R.id.layout_forget_email)?.error = DataCollectionHelper.getLabel("apps.text.common.email.format.msg")
    }

    fun navigateToSuccessPage() {
        val successMessageTitle = DataCollectionHelper.getLabel("apps.text.ForgetPw.ResetSuccess.title")
        val successMessageDesc = DataCollectionHelper.getLabel("apps.text.ForgetPw.ResetSuccess")
        val fragment = SuccessFragment.newInstance(successMessageTitle, successMessageDesc)
        // The main presenter is pointed at the success screen before the swap, so later presenter
        // calls reach the new fragment.
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
    }

    fun showErrorDialog(errorMessage: String) {
        // The message is treated as a label key and resolved through getLabel, not shown as raw
        // text.
        Utils.showDialog(activity!!, null, DataCollectionHelper.getLabel(errorMessage))
    }
}
