/*
 * Shows the About settings screen, whose three rows each open a general page in the main content
 * frame. Clicking a row shows the loading overlay and asks SettingsAboutPresenter to fetch the
 * general page list. Any response then clears the overlay and swaps in a GeneralPageFragment for
 * that row's code. The code expects a set order: build calls requireView, so it must run after
 * onCreateView has returned the view. mainPresenter is lateinit and never assigned here, so it
 * must be set before start or any click callback runs, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.about

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.GeneralPageFragment
import com.fenletor.goqueueapp.utils.ActivityUtils

class SettingsAboutFragment : GoQueueAppFragment() {
    override val backStack: String = "settingsAbout"
    /**
     * Assigned only in build, so reading it before build throws; a second build replaces it with a
     * new instance.
     */
    lateinit var settingsAboutPresenter: SettingsAboutPresenter
    override lateinit var mainPresenter: MainPresenter

    companion object {
        @JvmStatic
        fun newInstance() = SettingsAboutFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_about,container,false)
    }

    override fun build() {
        super.build()

        // The presenter keeps this fragment as its view, so each build ties a fresh presenter to
        // the current fragment.
        settingsAboutPresenter = SettingsAboutPresenter(this)

        requireView().findViewById<ConstraintLayout>(R.id.layout_about_tnc).setOnClickListener {

            LoadingHelper.show()

            settingsAboutPresenter.callGetGeneralPage(object : WebAPIListener<JsonObject> {
                // The callback reads neither t nor status, so every response dismisses the loading
                // overlay and, while this fragment is attached, opens the page, even when the
                // request failed.
                override fun run(t: JsonObject?, status: Boolean) {

                    LoadingHelper.dismiss()
                    // fragmentManager is null once the fragment is detached, so a late response
                    // only clears the overlay and skips the fragment transaction.
                    val fm = fragmentManager ?: return
                    val fragment = GeneralPageFragment.newInstance(GeneralPageFragment.GENERAL_CODE_TNC)
                    // Points the main presenter at the incoming page before the swap, the same
                    // hand-off that start does for this fragment.
                    mainPresenter.fragmentView = fragment
                    ActivityUtils.changeFragmentTo(fm,fragment,R.id.frameContent_main)
                }
            })
        }

        // Same fetch-then-open flow as the terms row; only the GENERAL_CODE_PRIVACY code passed to
        // GeneralPageFragment differs, and the response is likewise ignored.
        requireView().findViewById<ConstraintLayout>(R.id.layout_about_privacyPolicy).setOnClickListener {

            LoadingHelper.show()

            settingsAboutPresenter.callGetGeneralPage(object : WebAPIListener<JsonObject> {
                override fun run(t: JsonObject?, status: Boolean) {

                    LoadingHelper.dismiss()
                    val fm = fragmentManager ?: return
                    val fragment = GeneralPageFragment.newInstance(GeneralPageFragment.GENERAL_CODE_PRIVACY)
                    mainPresenter.fragmentView = fragment
                    ActivityUtils.changeFragmentTo(fm,fragment,R.id.frameContent_main)
                }
            })
        }

        // Same flow again, with GENERAL_CODE_MEMBERSHIP_SCHEME as the page code.
        requireView().findViewById<ConstraintLayout>(R.id.layout_about_membership_scheme).setOnClickListener {

            LoadingHelper.show()

            settingsAboutPresenter.callGetGeneralPage(object : WebAPIListener<JsonObject> {
                override fun run(t: JsonObject?, status: Boolean) {

                    LoadingHelper.dismiss()
                    val fm = fragmentManager ?: return
                    val fragment = GeneralPageFragment.newInstance(GeneralPageFragment.GENERAL_CODE_MEMBERSHIP_SCHEME)
                    mainPresenter.fragmentView = fragment
                    ActivityUtils.changeFragmentTo(fm,fragment,R.id.frameContent_main)
                }
            })
        }
    }

    /**
     * Runs after build: it registers this fragment as the current view, hides the bottom
     * navigation bar and the action button, and sets a text title from the label store.
     */
    override fun start() {
        super.start()

        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.setting.about.title"))
    }

    override fun setLabels() {
        super.setLabels()

        requireView().findViewById<TextView>(R.id.textview_about_versionTitle).text = DataCollectionHelper.getLabel("apps.text.setting.about.version")
        // The build string is a fixed literal, unlike the other texts here, which come from
        // DataCollectionHelper label keys.
        requireView().findViewById<TextView>(R.id.textview_about_versionBuild).text = "1.0-dev"
        requireView().findViewById<TextView>(R.id.textview_about_tnc).text = DataCollectionHelper.getLabel("apps.text.setting.about.tnc.btn")
        requireView().findViewById<TextView>(R.id.textview_about_privacyPolicy).text = DataCollectionHelper.getLabel("apps.text.setting.about.privacy.btn")
        requireView().findViewById<TextView>(R.id.textview_about_membership_scheme).text = DataCollectionHelper.getLabel("apps.text.setting.about.MembershipScheme.btn")
    }
}
