/*
 * Builds the "More" menu screen: rows for profile, rewards, coupons, food menu, About and
 * settings. `start` sets up the main activity's chrome through `mainPresenter`, and `setLabels`
 * fills texts and toggles views by login state. `build` creates `morePresenter` and attaches click
 * listeners that either open a page directly or run a `MorePresenter` request and open the page
 * from its `WebAPIListener` callback. Every navigation first points `mainPresenter.fragmentView`
 * at the new fragment, then swaps it into `R.id.frameContent_main` through
 * `ActivityUtils.changeFragmentTo`.
 */
package com.fenletor.goqueueapp.ui.fragment.more

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.couponexchange.CouponExchangeFragment
import com.fenletor.goqueueapp.ui.fragment.food.FoodMenuFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.LoginFragment
import com.fenletor.goqueueapp.ui.fragment.members.MemberFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.MemberMyRewardsFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.GeneralPageFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.main.SettingsFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.OnSingleClickListener
import com.fenletor.goqueueapp.utils.Utils
import java.util.ArrayList

/**
 * Login state is read from `DataCollectionHelper` each time labels are set or a row is clicked, so
 * a login or logout between those moments is picked up.
 */
class MoreFragment : GoQueueAppFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): MoreFragment {
            // Takes no arguments and sets no argument bundle, so the instance carries no state of
            // its own from creation.
            return MoreFragment()
        }
    }

    override val backStack: String? = null

    /**
     * Assigned only in `build`, so reading it before `build` has run throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var morePresenter: MorePresenter
    /**
     * Never assigned in this class; it must be set before `start`, `build`'s listeners or any
     * navigate method touch it.
     */
    override lateinit var mainPresenter: MainPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // `attachToRoot` is false, so the container only supplies layout params and the fragment
        // machinery adds the view itself.
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun start() {
        super.start()

        // Pointing the presenter back at this fragment lets presenter calls reach this screen
        // again after returning from a page that replaced it.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(true)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(
            MainActivity.TITLE_TEXT,
            DataCollectionHelper.getLabel("apps.text.more.title")
        )
    }

    override fun setLabels() {
        super.setLabels()

        // `requireView()` throws `IllegalStateException` if called before the view exists or after
        // it is destroyed, and this holds for every lookup below.
        val loginText = requireView().findViewById<TextView>(R.id.textview_more_login)

        //set profile
        loginText.text = "login in";
        // When logged in, the profile icon and name are shown and the login prompt is hidden; when
        // logged out, the reverse, and the profile description is hidden too.
        if (DataCollectionHelper.isLoggedIn) {
            requireView().findViewById<ImageView>(R.id.icon_more_profile).visibility = View.VISIBLE
            val tv_profileName = requireView().findViewById<TextView>(R.id.textview_more_profileName)
            tv_profileName.visibility = View.VISIBLE
            loginText.visibility = View.GONE

            requireView().findViewById<ImageView>(R.id.icon_more_profile).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textview_more_profileName).visibility = View.VISIBLE
            // Falls back to the English name when the current-language name is null or blank. For
            // example, with `lang` "zh" and an empty Chinese name, the "en" name is used. With no
            // profile, both are null and the TextView shows nothing.
            var name = DataCollectionHelper.profile?.getName(DataCollectionHelper.lang)
            if (name.isNullOrBlank()) name = DataCollectionHelper.profile?.getName("en")
            tv_profileName.text = name
            requireView().findViewById<TextView>(R.id.textview_more_profileDescription).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.icon_more_profile).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textview_more_profileName).visibility = View.GONE
            loginText.visibility = View.VISIBLE

            requireView().findViewById<ImageView>(R.id.icon_more_profile).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textview_more_profileName).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textview_more_profileDescription).visibility = View.GONE
        }

        // These texts are set in both login states; while logged out they sit on views that are
        // `GONE` and only show after the next `setLabels` call while logged in.
        requireView().findViewById<TextView>(R.id.textview_more_profileDescription).text =
                DataCollectionHelper.getLabel("apps.text.more.profile.btn")
        loginText.text =
                DataCollectionHelper.getLabel("apps.text.more.LoginSignup.btn")
        var name = DataCollectionHelper.profile?.getName(DataCollectionHelper.lang)
        if (name.isNullOrBlank()) name =
                DataCollectionHelper.profile?.getName("en")
        requireView().findViewById<TextView>(R.id.textview_more_profileName).text = name

        //set news menu
        requireView().findViewById<TextView>(R.id.textview_more_news).text =
                DataCollectionHelper.getLabel("apps.text.menu.news.btn")

        //set rewards menu
        requireView().findViewById<TextView>(R.id.textview_more_rewards).text =
                DataCollectionHelper.getLabel("apps.text.menu.reward.btn")

        //set coupon menu
        requireView().findViewById<TextView>(R.id.textview_more_coupon).text =
                DataCollectionHelper.getLabel("apps.text.menu.MyCoupon.btn")

        //set order menu
        requireView().findViewById<TextView>(R.id.textview_more_menu).text =
                DataCollectionHelper.getLabel("apps.text.menu.MyOrder.btn")

        //set food order menu
        requireView().findViewById<TextView>(R.id.textview_more_order).text =
                DataCollectionHelper.getLabel("apps.text.menu.FoodOrder.btn")

        //set gift menu
        requireView().findViewById<TextView>(R.id.textview_more_gift).text =
                DataCollectionHelper.getLabel("apps.text.menu.MemberPrivilege.btn")

        //set about menu
        requireView().findViewById<TextView>(R.id.textview_more_about).text =
                DataCollectionHelper.getLabel("apps.text.menu.AboutUs.btn")

        //set setting menu
        requireView().findViewById<TextView>(R.id.textview_more_settings).text =
                DataCollectionHelper.getLabel("apps.text.menu.setting.btn")

        requireView().findViewById<TextView>(R.id.textview_more_coupon_set).text =
                DataCollectionHelper.getLabel("apps.text.menu.couponset.btn")
        requireView().findViewById<TextView>(R.id.textview_more_coupon_history).text =
                DataCollectionHelper.getLabel("apps.text.menu.history.btn")
        requireView().findViewById<TextView>(R.id.textview_more_foodmenu).text =
                DataCollectionHelper.getLabel("apps.text.menu.food.btn")
    }

    override fun build() {
        super.build()

        // A new presenter is made on every `build`, and the listeners below capture this
        // fragment's `morePresenter` property.
        morePresenter = MorePresenter(this)

        requireView().findViewById<ConstraintLayout>(R.id.layout_more_main).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The choice is made at click time: logged in opens the member page, otherwise the
                // login page.
                val profileFragment = if (DataCollectionHelper.isLoggedIn) {
                    MemberFragment.newInstance()
                } else {
                    LoginFragment.newInstance()
                }

                mainPresenter.fragmentView = profileFragment
                // `fragmentManager!!` throws `NullPointerException` if the fragment has been
                // detached when the click arrives.
                ActivityUtils.changeFragmentTo(fragmentManager!!, profileFragment, R.id.frameContent_main)
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.layout_more_news).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.layout_more_about).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {


                // The loader is shown before the request and dismissed first thing in the
                // callback. The About page opens whatever the status, unless this fragment has
                // left meanwhile, and the response body is not read here.
                LoadingHelper.show()
                morePresenter.callGetGeneralPage(object : WebAPIListener<JsonObject> {
                    override fun run(t: JsonObject?, status: Boolean) {
                        LoadingHelper.dismiss()
                        // The return comes after `dismiss`, so the loader is cleared even when the
                        // navigation is skipped.
                        val fm = fragmentManager ?: return

                        val newFragment = GeneralPageFragment.newInstance(GeneralPageFragment.GENERAL_CODE_ABOUT)
                        mainPresenter.fragmentView = newFragment
                        ActivityUtils.changeFragmentTo(
                            fm,
                            newFragment,
                            R.id.frameContent_main
                        )
                    }
                })
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.layout_more_settings).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                val settingsFragment = SettingsFragment.newInstance()
                mainPresenter.fragmentView = settingsFragment
                ActivityUtils.changeFragmentTo(
                    fragmentManager!!,
                    settingsFragment,
                    R.id.frameContent_main
                )
            }
        })
        // Logged in, the request is started with no listener passed here and no loader shown by
        // this fragment; logged out, the login page opens instead.
        requireView().findViewById<ConstraintLayout>(R.id.layout_more_rewards).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (DataCollectionHelper.isLoggedIn) {
                    morePresenter.callGetRedeemableCoupons()
                } else {
                    navigateToLoginPage()
                }
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.layout_more_coupon).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (DataCollectionHelper.isLoggedIn) {

                    // The rewards page opens whatever the status. `!status` then goes to
                    // `showOutdatedWarning`, so a failed refresh passes true. That warning call
                    // still runs if `navigateToMyRewards` returned early because the fragment was
                    // detached.
                    morePresenter.callGetCoupon(object : WebAPIListener<JsonObject> {
                        override fun run(t: JsonObject?, status: Boolean) {
                            LoadingHelper.dismiss()
                            navigateToMyRewards()
                            mainPresenter.showOutdatedWarning(!status)
                        }

                    })

                } else {
                    navigateToLoginPage()
                }
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.layout_more_coupon_set).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.layout_more_coupon_history)
            .setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {

                }
            })

        requireView().findViewById<ConstraintLayout>(R.id.layout_more_foodmenu).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                // The food menu opens only on success, after passing false to
                // `showOutdatedWarning`. On failure no page changes and a dialog is shown instead.
                morePresenter.callGetFoodMenu(object : WebAPIListener<JsonObject> {
                    override fun run(t: JsonObject?, status: Boolean) {
                        LoadingHelper.dismiss()
                        if (status) {
                            mainPresenter.showOutdatedWarning(!status)
                            navigateToFoodMenu()
                        } else {
                            // Only a primitive "msg" is used. For example, `{"msg":"Closed"}`
                            // shows a dialog reading "Closed". `{"msg":null}` parses to
                            // `JsonNull`, the safe cast yields null, and the no-connection dialog
                            // appears.
                            val msg = (t?.get("msg") as? JsonPrimitive)?.asString
                            if (msg != null) {
                                // The body's "msg" is shown as the dialog message with an empty
                                // title.
                                Utils.showDialog(activity ?: return, "", msg, false, false)
                            } else {
                                // A null body, or one without a message, is treated as a lost
                                // connection.
                                Utils.showNoConnectionDialog(activity ?: return)
                            }
                        }
                    }

                })
            }
        })
    }

    /**
     * Unlike the other navigate methods, this one uses `fragmentManager!!` and throws when
     * detached instead of returning.
     */
    fun navigateToLoginPage() {

        val loginFragment = LoginFragment.newInstance()
        mainPresenter.fragmentView = loginFragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, loginFragment, R.id.frameContent_main)
    }

    /**
     * Returns before creating the fragment when detached, so `fragmentView` keeps pointing at the
     * previous screen. The given coupon list is passed straight to
     * `CouponExchangeFragment.newInstance`.
     */
    fun navigateToExchangeCoupon(redeemableCoupons: ArrayList<Coupon>) {
        val fm = fragmentManager ?: return
        val couponExchangeFragment = CouponExchangeFragment.newInstance(redeemableCoupons)
        mainPresenter.fragmentView = couponExchangeFragment
        ActivityUtils.changeFragmentTo(fm, couponExchangeFragment, R.id.frameContent_main)
    }

    /**
     * Reached from the coupon row's callback. Like the other guarded navigate methods, it does
     * nothing once `fragmentManager` is null.
     */
    fun navigateToMyRewards() {
        val fm = fragmentManager ?: return
        val myRewardFragment = MemberMyRewardsFragment.newInstance()
        mainPresenter.fragmentView = myRewardFragment
        ActivityUtils.changeFragmentTo(fm, myRewardFragment, R.id.frameContent_main)
    }

    /**
     * Reached only after a successful food menu request. It sets `fragmentView` before the swap,
     * so the presenter targets the menu page once it is shown.
     */
    fun navigateToFoodMenu() {
        val fm = fragmentManager ?: return
        val foodMenuFragment = FoodMenuFragment.newInstance()
        mainPresenter.fragmentView = foodMenuFragment
        ActivityUtils.changeFragmentTo(fm, foodMenuFragment, R.id.frameContent_main)
    }
}
