/*
 * Shows a member's bonus point total and point history, and opens coupon exchange from its button.
 * build wires up the list and button, start sets up the main screen's bar, action button and
 * title, and setLabels fills the texts. Each resume chains two requests through the presenter:
 * fetch the account, then, only on success, fetch the point history and swap in a new adapter so
 * the refreshed helper list appears. A failure at either step dismisses loading and shows the
 * outdated warning. mainPresenter must be assigned before start runs, since start and every
 * callback dereference it.
 */
package com.fenletor.goqueueapp.ui.fragment.members.history

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.couponexchange.CouponExchangeFragment
import com.fenletor.goqueueapp.ui.fragment.members.adapter.MemberPointsHistoryAdapter
import com.fenletor.goqueueapp.utils.ActivityUtils
import kotlinx.android.synthetic.main.fragment_member_pointhistory.*

class MemberPointHistoryFragment : GoQueueAppFragment() {
    // Created in build, so onResume and the exchange button depend on build having run first.
    lateinit var memberPointHistoryPresenter: MemberPointHistoryPresenter

    override val backStack: String = "memberPointHistory"
    override lateinit var mainPresenter: MainPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member_pointhistory, container, false)
    }

    override fun build() {
        super.build()
        memberPointHistoryPresenter = MemberPointHistoryPresenter(this)

        //must set the gone when been in point history fragment
        imageview_pointsHistory_refresh.visibility = View.GONE
        //set the recyclerview layoutmanager
        recyclerview_member_pointhistory.layoutManager = LinearLayoutManager(context!!,LinearLayoutManager.VERTICAL,false)
        // This first adapter shows whatever history the helper already holds until the resume
        // requests finish.
        recyclerview_member_pointhistory.adapter = MemberPointsHistoryAdapter(context!!)

        //set up exchange button
        button_pointsHistory_exchange.setOnClickListener { memberPointHistoryPresenter.callGetRedeemableCoupons() }
    }

    override fun start() {
        super.start()
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.member.MyBonusPoint.title"))
    }

    override fun setLabels() {
        super.setLabels()
        textview_pointsHistory_title.text = DataCollectionHelper.getLabel("apps.text.member.MyBonusPoint")
        // When no temporary point data exists, the points text keeps its value from the layout.
        if(DataCollectionHelper.getTempPointData()!=null){
            textview_pointsHistory_points.text = "${DataCollectionHelper.getTempPointData()!!.pointValue}"
        }

        button_pointsHistory_exchange.text = DataCollectionHelper.getLabel("apps.text.member.redeem.btn")
    }
    override fun onResume() {
        super.onResume()
        // The presenter shows the loading indicator before each of the two requests; only the
        // failure branch here and the inner callback dismiss it.
        memberPointHistoryPresenter.callGetAccountBySID(object : WebAPIListener<JsonObject>{
            override fun run(t: JsonObject?, status: Boolean) {
                if(!status){
                    LoadingHelper.dismiss()
                    mainPresenter.showOutdatedWarning(true)
                }else{
                    memberPointHistoryPresenter.callGetRedeemPointsHistory(object : WebAPIListener<JsonObject>{
                        override fun run(t: JsonObject?, status: Boolean) {
                            LoadingHelper.dismiss()
                            if(!status){
                                mainPresenter.showOutdatedWarning(true)
                            }else{
                                // The reply can arrive after the view is destroyed, when the
                                // synthetic view lookup yields null; the refresh is then skipped.
                                if(recyclerview_member_pointhistory!=null)
                                {
                                    // A new adapter is needed because the adapter reads the helper
                                    // list only once, when constructed.
                                    recyclerview_member_pointhistory.adapter = MemberPointsHistoryAdapter(context!!)
                                    notifyAdaptersDataSetChanged()
                                }

                            }

                        }
                    })
                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reverses the GONE set in build when the view is torn down.
        imageview_pointsHistory_refresh.visibility = View.VISIBLE
    }

    override fun notifyAdaptersDataSetChanged() {
        if(recyclerview_member_pointhistory!=null){
            // Only acts while the view exists, for the same reason as the null check in onResume.
            recyclerview_member_pointhistory.adapter.notifyDataSetChanged()
        }
    }

    fun navigateToCouponExchange(redeemableCoupons : ArrayList<Coupon>){
        // The reply can arrive after this fragment has left; it then navigates nowhere.
        val fm = fragmentManager ?: return
        val fragment = CouponExchangeFragment.newInstance(redeemableCoupons)
        // Points the main presenter at the incoming fragment before the swap, as start does for
        // this one.
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fm,fragment,R.id.frameContent_main)
    }

    companion object {
        @JvmStatic
        fun newInstance() : MemberPointHistoryFragment{
            return MemberPointHistoryFragment()
        }
    }
}
