/*
 * Runs a three-step sign-up flow in a pager: an info page, a password page and a privacy page. The
 * Next button asks the presenter to validate whichever page is showing. If that check passes, the
 * pager moves forward, and on the last page the collected data is submitted. A page change
 * listener keeps the presenter's pagerView on the visible page, so validation always reaches the
 * right page. build must run before the button or onDestroyView use the lateinit presenter. The
 * temporary registration data is cleared whenever the view is destroyed.
 */
package com.fenletor.goqueueapp.ui.fragment.login.registration

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.rd.PageIndicatorView
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.SuccessFragment
import com.fenletor.goqueueapp.ui.fragment.login.registration.info.InfoFragment
import com.fenletor.goqueueapp.ui.fragment.login.registration.password.PasswordFragment
import com.fenletor.goqueueapp.ui.fragment.login.registration.privacy.PrivacyFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.Utils
import com.fenletor.goqueueapp.widget.CustomViewPager

class RegistrationFragment : GoQueueAppFragment() {

    override val backStack: String
        get() = "Registration"

    lateinit var registrationPresenter: RegistrationPresenter
    override lateinit var mainPresenter: MainPresenter

    /**
     * The list order fixes the page order (0 info, 1 password, 2 privacy). InfoFragment is given
     * this fragment's arguments as they stand when the fragment is constructed.
     */
    var fragmentList = ArrayList<LoginPagerFragment>().apply {
        InfoFragment.newInstance().apply {
            arguments = this@RegistrationFragment.arguments
            add(this)
        }

        add(PasswordFragment.newInstance())
        add(PrivacyFragment.newInstance())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_main, container, false).apply {
            findViewById<Button>(R.id.button_registration_next).setOnClickListener {
                // Inside apply on the View, arguments resolves to the fragment's own arguments,
                // which are handed to the current page's validation through the presenter.
                if (registrationPresenter.validateCredentials(arguments))
                    navigateToNextPage()
            }

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing on every view teardown means that leaving the flow part-way discards what was
        // entered.
        registrationPresenter.removeTempRegistrationData()
    }

    override fun build() {
        super.build()
        // The presenter is created here, so clicks and onDestroyView that reach
        // registrationPresenter before build has run would throw for an uninitialized lateinit.
        registrationPresenter = RegistrationPresenter(this)
        val viewPager = view!!.findViewById<CustomViewPager>(R.id.viewpager_registration_main)
        setupViewPager(viewPager)
    }

    override fun start() {
        super.start()
        mainPresenter.apply {
            fragmentView = this@RegistrationFragment
            requestBottomNavigationBar(false)
            requestShowActionButton(MainActivity.ACTION_HIDE)
            requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.registration.title"))
        }
    }

    override fun setLabels() {
        super.setLabels()
        view!!.findViewById<Button>(R.id.button_registration_next).apply {
            text = DataCollectionHelper.getLabel("apps.text.common.NextStep.btn")
        }
    }

    override fun doBackPress(): Boolean {
        val customViewPager =
            view!!.findViewById<CustomViewPager>(R.id.viewpager_registration_main)
        // On page 2 this goes to page 1 and returns true to consume the back press. On page 0 it
        // returns false so the back press is handled elsewhere.
        if (customViewPager != null && customViewPager.currentItem > 0) {
            view!!.findViewById<CustomViewPager>(R.id.viewpager_registration_main).let { customViewPager ->
                customViewPager.currentItem = customViewPager.currentItem - 1
            }
            return true
        }

        return false
    }

    fun navigateToNextPage() {
        val currentPage =
            view!!.findViewById<CustomViewPager>(R.id.viewpager_registration_main).currentItem
        val adapter =
            view!!.findViewById<CustomViewPager>(R.id.viewpager_registration_main).adapter!!

        // With three pages, pages 0 and 1 advance and page 2 submits. The page index cannot exceed
        // count - 1, so no other branch is reachable.
        if (currentPage < adapter.count - 1) {
            view!!.findViewById<CustomViewPager>(R.id.viewpager_registration_main).let { customViewPager ->
                customViewPager.currentItem = customViewPager.currentItem + 1
            }
        } else if (currentPage == adapter.count - 1) {
            // Last page reached: submit the collected registration data
            registrationPresenter.callRegistration()
        }
    }

    fun navigateToSuccessPage() {
        val title = DataCollectionHelper.getLabel("apps.text.registration.success.title")
        val message = DataCollectionHelper.getLabel("apps.text.registration.success")
        val fragment = SuccessFragment.newInstance(title, message)

        // The main presenter is pointed at the new fragment before the transaction, so it
        // addresses the success screen.
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(
            fragmentManager!!,
            fragment,
            R.id.frameContent_main
        )

        // The success path in the presenter does not dismiss the loading indicator, so it is
        // closed here.
        LoadingHelper.dismiss()
    }

    fun showErrorDialog(errorMessage: String) {
        Utils.showDialog(
            activity = activity!!,
            dialogTitle = null,
            dialogMessage = errorMessage
        )
    }

    private fun setupViewPager(viewPager: CustomViewPager) {
        // Swiping is turned off so pages change only through Next, which validates, and through
        // the back press.
        viewPager.swipeEnable = false
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                view!!.findViewById<PageIndicatorView>(R.id.indicator_registration_page)
                    .setSelection(position)
                // Rebinding also passes the presenter to the newly shown page through the
                // pagerView setter.
                registrationPresenter.pagerView = fragmentList[position]
            }

        })
        // Page 0 is bound directly because it is shown without any page selection taking place.
        registrationPresenter.pagerView = fragmentList[0]
        viewPager.adapter = RegistrationPagerAdapter()
    }

    /**
     * Returns the prebuilt instances from fragmentList instead of creating new ones, and sizes the
     * pager from that list.
     */
    inner class RegistrationPagerAdapter : FragmentStatePagerAdapter(childFragmentManager) {

        override fun getItem(position: Int): Fragment? {
            return fragmentList.get(position)
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(): RegistrationFragment {
            return RegistrationFragment()
        }
    }
}
