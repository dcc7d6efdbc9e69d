/*
 * Shows a confirmation page with an OK button, whose title and description come from the arguments
 * set in newInstance. While visible it hides the main toolbar and the bottom navigation through
 * MainPresenter, and it brings the toolbar back when its view is destroyed. Both the OK button and
 * the back key unwind the back stack to the entry named "login".
 */
package com.fenletor.goqueueapp.ui.fragment.login.main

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

class SuccessFragment : GoQueueAppFragment() {
    override val backStack = "success"
    override lateinit var mainPresenter: MainPresenter
    /**
     * Set by newInstance (kept in the arguments, so a rebuilt fragment has them) and written to
     * the labels as-is.
     */
    val messageTitle:String? get() = arguments?.getString("messageTitle")
    val messageDesc:String? get() = arguments?.getString("messageDesc")


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_success,container,false)
        view.findViewById<Button>(R.id.button_success_confirm).setOnClickListener {
            returnToLoginPage()

        }
        return view
    }

    /**
     * Undoes the toolbar hiding done in start.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainPresenter.showToolBar(MainActivity.TOOLBAR_SHOW)
    }

    override fun start() {
        super.start()
        // Registers this fragment as the presenter's current view before changing the chrome.
        mainPresenter.fragmentView = this
        mainPresenter.showToolBar(MainActivity.TOOLBAR_HIDE)
        mainPresenter.requestBottomNavigationBar(false)
    }

    /**
     * Uses requireView, so it must run only once the view from onCreateView exists, or it throws.
     */
    override fun setLabels() {
        super.setLabels()
        requireView().findViewById<TextView>(R.id.textview_success_title).text = messageTitle
        requireView().findViewById<TextView>(R.id.textview_success_desc).text = messageDesc
        requireView().findViewById<Button>(R.id.button_success_confirm).text = DataCollectionHelper.getLabel("apps.text.common.ok.btn")
    }

    companion object {
        @JvmStatic
        fun newInstance(messageTitle:String,messageDesc:String) :SuccessFragment{
            val fragment = SuccessFragment()
            fragment.arguments = Bundle().apply {
                putString("messageTitle", messageTitle)
                putString("messageDesc", messageDesc)
            }
            return fragment
        }
    }

    /**
     * Pops entries from the top down until the one named "login" is on top; if no entry has that
     * name, the whole stack is popped. popBackStack is asynchronous, so the indices still read the
     * unchanged stack. Example: with [login, a, success], i=3 pops, i=2 pops and i=1 breaks,
     * leaving login on top.
     */
    fun returnToLoginPage() {

        val fragmentManager = fragmentManager!!

        // pop entries until the "login" entry is on top
        for (i in fragmentManager.backStackEntryCount downTo 1) {

            val backStackEntry = fragmentManager.getBackStackEntryAt(i - 1)

            if (backStackEntry.name == "login") {

                break

            }

            fragmentManager.popBackStack()

        }

    }

    /**
     * Routes the back key to the same unwinding as the confirm button.
     */
    override fun doBackPress(): Boolean {
        returnToLoginPage()
        return true
    }

}
