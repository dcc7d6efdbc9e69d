/*
 * Shows the settings menu inside the main activity's content frame and sends each row tap to a
 * settings sub-screen or to logout. On start it registers itself with the shared MainPresenter and
 * asks it to hide the bottom bar and action button and to show the settings title. The build
 * method wires the rows. SettingsPresenter handles logout and calls back into returnToHome when it
 * succeeds.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.about.SettingsAboutFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.account.SettingsAccountFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.language.SettingsLanguageFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import kotlinx.android.synthetic.main.fragment_settings_main.*

class SettingsFragment : GoQueueAppFragment() {

    // This must be assigned before start runs, because a lateinit property throws if it is read
    // while still unset.
    override lateinit var mainPresenter : MainPresenter
    lateinit var settingsPresenter: SettingsPresenter

    override val backStack: String = "setting"

    companion object {
        @JvmStatic
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_main, container, false)
    }

    // The title is looked up by label key on every start rather than being fixed in the layout.
    override fun start() {
        super.start()

        // Register fragment to main presenter
        mainPresenter.fragmentView = this

        // Hide bottom navigation
        mainPresenter.requestBottomNavigationBar(false)

        // Hide action button
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)

        // Set title
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.setting.title"))

    }

    // This reads the synthetic layout properties, so it needs the view that onCreateView inflated.
    // Each call creates a new SettingsPresenter that holds this fragment for its dialogs.
    override fun build() {

        super.build()

        settingsPresenter = SettingsPresenter(this)

        // Each navigation row first points mainPresenter.fragmentView at the new fragment and then
        // swaps that fragment into frameContent_main. The !! on fragmentManager throws if the tap
        // arrives after the fragment is detached.
        layout_settings_language.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val fragment = SettingsLanguageFragment.newInstance()
                mainPresenter.fragmentView = fragment
                ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
            }
        })

        // Login state is read only once here, so the account and logout rows keep this visibility
        // until build runs again. GONE also removes their space from the layout.
        if (DataCollectionHelper.isLoggedIn) {
            layout_settings_account.visibility = View.VISIBLE
            layout_settings_account.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    val fragment = SettingsAccountFragment.newInstance()
                    mainPresenter.fragmentView = fragment
                    ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
                }
            })
        } else {
            layout_settings_account.visibility = View.GONE
        }

        layout_settings_about.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val fragment = SettingsAboutFragment.newInstance()
                mainPresenter.fragmentView = fragment
                ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
            }
        })

        // This row only opens a confirmation. The request and the handling of its result happen in
        // SettingsPresenter.
        if (DataCollectionHelper.isLoggedIn) {
            layout_settings_logout.visibility = View.VISIBLE
            layout_settings_logout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    settingsPresenter.callLogout()
                }
            })
        } else {
            layout_settings_logout.visibility = View.GONE
        }
    }

    // All four row captions are looked up by key, including the captions of rows that build has
    // hidden.
    override fun setLabels() {

        super.setLabels()

        textview_settings_language.text = DataCollectionHelper.getLabel("apps.text.setting.language.btn")
        textview_settings_account.text = DataCollectionHelper.getLabel("apps.text.setting.account.btn")
        textview_settings_about.text = DataCollectionHelper.getLabel("apps.text.setting.aboutapp.btn")
        textview_settings_logout.text = DataCollectionHelper.getLabel("apps.text.setting.logout.btn")

    }

    // SettingsPresenter calls this after a successful logout has cleared local data.
    fun returnToHome() {
        mainPresenter.returnToHome()
    }

}
