/*
 * Shows the signed-in member's card, a flip-over QR code of the account code and the points
 * history list, and opens the stamp, history, rewards, coupon exchange and profile edit screens.
 * build wires the click handlers; onResume sends the user home when no profile is held, and
 * otherwise reloads through notifyDataSetChanged. That reload chains the account call and then the
 * member API calls before it rebuilds the history adapter and refills the card. The unflipCard
 * flag records whether the QR side is showing, so doBackPress flips back instead of leaving, and
 * onDestroyView clears it and resets the screen brightness. Both flip directions share one pair of
 * animations, and each click swaps in its own listener on the shared flip-out animation.
 */
package com.fenletor.goqueueapp.ui.fragment.members

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.adapter.CustomUnscrollableLinearLayoutManager
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.couponexchange.CouponExchangeFragment
import com.fenletor.goqueueapp.ui.fragment.members.adapter.MemberPointsHistoryAdapter
import com.fenletor.goqueueapp.ui.fragment.members.history.MemberPointHistoryFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.MemberMyRewardsFragment
import com.fenletor.goqueueapp.ui.fragment.members.stamp.MemberStampFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.account.SettingsEditProfileFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.OnSingleClickListener
import com.fenletor.goqueueapp.utils.Utils

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_member.*
import me.grantland.widget.AutofitTextView

class MemberFragment : GoQueueAppFragment() {
    /**
     * Assigned in build, so build must run before anything that calls the presenter, including
     * notifyDataSetChanged and the refresh and exchange clicks.
     */
    lateinit var membersPresenter: MemberPresenter
    override lateinit var mainPresenter: MainPresenter
    /**
     * True from the moment the card is tapped until the close button is tapped, so it is already
     * true while the flip-out animation is still running.
     */
    var unflipCard = false
    override val backStack = "memberProfile"

    companion object {
        @JvmStatic
        fun newInstance(): MemberFragment {
            return MemberFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member, container, false)
    }

    /**
     * Sets up the presenter, the profile edit link, the card flip in both directions, the stamp
     * and exchange buttons, the history list and the refresh button.
     */
    override fun build() {
        super.build()
        membersPresenter = MemberPresenter(this)
        imageview_member_card_edit.setOnClickListener {
            val fragment = SettingsEditProfileFragment.newInstance()
            mainPresenter.fragmentView = fragment
            ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
        }

        // Both directions share these two Animation objects. Each click replaces flipOut's
        // listener, so only the most recently clicked direction reacts when flipOut ends.
        val flipOut = AnimationUtils.loadAnimation(context, R.anim.card_flip_out)
        val flipIn = AnimationUtils.loadAnimation(context, R.anim.card_flip_in)

        // Flip the member card over to show the QR code of the account
        cardview_member_profile.setOnClickListener {
            unflipCard = true
            // The QR bitmap is generated again on every tap, sized to the image view's current
            // width and height.
            imageview_member_qr_qr.setImageBitmap(Utils.generateQRCode(DataCollectionHelper.profile!!.accountCode, imageview_member_qr_qr.width, imageview_member_qr_qr.height))
            flipOut.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(p0: Animation?) {

                }

                override fun onAnimationEnd(p0: Animation?) {
                    // An IllegalStateException thrown while the views are swapped is swallowed,
                    // and the card is left as it is.
                    try {
                        cardview_member_profile.visibility = View.INVISIBLE
                        cardview_member_qr.visibility = View.VISIBLE
                        cardview_member_qr.startAnimation(flipIn)
                        // The close button becomes clickable only after the flip ends. The card
                        // was made unclickable when the flip started, so a second tap cannot start
                        // another flip partway through.
                        imageview_member_qr_close.isClickable = true
                    } catch(e: IllegalStateException){

                    }
                }

                override fun onAnimationStart(p0: Animation?) {
                    cardview_member_profile.isClickable = false
                    if(activity != null){
                        // The screen is set to 75 only when the current reading is 191 or less.
                        // Higher readings are left alone. resetBrightness, on close and in
                        // onDestroyView, undoes the change.
                        if(Utils.getCurrentBrightness(activity!!) <= 191 ){
                            Utils.setBrightness(activity!!, 75)
                        }
                    }
                }

            })
            cardview_member_profile.startAnimation(flipOut)
        }

        // Flip back from the QR code to the member card
        imageview_member_qr_close.setOnClickListener {
            // The flag is cleared at click time, before the flip back has finished.
            unflipCard = false
            flipOut.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(p0: Animation?) {

                }

                override fun onAnimationEnd(p0: Animation?) {
                    try {
                        cardview_member_qr.visibility = View.INVISIBLE
                        cardview_member_profile.visibility = View.VISIBLE
                        cardview_member_profile.startAnimation(flipIn)
                        cardview_member_profile.isClickable = true
                    } catch(e: IllegalStateException){

                    }
                }

                override fun onAnimationStart(p0: Animation?) {
                    imageview_member_qr_close.isClickable = false
                    if(activity != null){
                        Utils.resetBrightness(activity!!)
                    }
                }

            })
            // The same flipOut animation now runs on the QR card, with the flip-back listener set
            // just above.
            cardview_member_qr.startAnimation(flipOut)
        }

        button_member_stampcard.setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                navigateToStamp()
            }
        })

        recyclerview_member_history.layoutManager = CustomUnscrollableLinearLayoutManager(context!!, LinearLayoutManager.VERTICAL)
        // The adapter is built from context alone, and it is replaced with a fresh instance after
        // every successful reload.
        recyclerview_member_history.adapter =
            MemberPointsHistoryAdapter(
                context!!
            )
        button_pointsHistory_exchange.setOnClickListener {
            membersPresenter.callGetRedeemableCoupons()
        }
        // The refresh button uses this listener. On success it runs the full reload in
        // notifyDataSetChanged, which repeats the necessary API calls after the account call. On
        // failure it shows the no-connection dialog.
        val refreshListener = object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                // The loading indicator is dismissed before either branch. On failure the dialog
                // is skipped when the fragment has no activity.
                LoadingHelper.dismiss()
                if (status) {
                    notifyDataSetChanged()
                    Log.i("TEST","Success")
                } else {
                    Log.i("TEST","fail")
                    Utils.showNoConnectionDialog(activity ?: return)
                }
            }
        }

        imageview_pointsHistory_refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // On success the refresh listener then runs notifyDataSetChanged, so the member
                // APIs are called twice for each refresh.
                membersPresenter.callNecessaryAPIInMember(refreshListener)
            }
        })
    }

    /**
     * Makes this fragment the presenter's current view, hides the bottom navigation bar, shows the
     * logout action and sets the title label.
     */
    override fun start() {
        super.start()
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_SHOW_LOGOUT)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.member.title"))
    }

    /**
     * Every text here is looked up by key in DataCollectionHelper, so the shown wording depends on
     * the labels loaded there.
     */
    override fun setLabels() {
        super.setLabels()
        textview_member_card_qrInstructions.text = DataCollectionHelper.getLabel("apps.text.member.DisplayQR.btn")

        textview_member_qr_instruction1.text = DataCollectionHelper.getLabel("apps.text.member.CardShowQRdesc")
        textview_member_qr_instruction2.text = DataCollectionHelper.getLabel("apps.text.member.CardSafeQRdesc")

        textview_pointsHistory_title.text = DataCollectionHelper.getLabel("apps.text.member.YourStampsNo")

        button_pointsHistory_exchange.text = DataCollectionHelper.getLabel("apps.text.member.redeem.btn")

        textview_member_norecord.text = DataCollectionHelper.getLabel("apps.text.MyBonusPoint.NoRecord")

        textview_member_pointHistoryExpand.text = DataCollectionHelper.getLabel("apps.text.common.ViewMore.btn")

        textview_member_stampcard.text = DataCollectionHelper.getLabel("apps.text.member.StampCard.btn")
    }

    /**
     * With no profile held, the user is returned home. Otherwise the card is filled at once from
     * the held profile while the reload runs, and it is filled again when the reload finishes.
     */
    override fun onResume() {
        super.onResume()
        if(DataCollectionHelper.profile == null)
            mainPresenter.returnToHome()
        else {
            notifyDataSetChanged()
            getMemberData(view!!)
        }
    }

    /**
     * The brightness reset covers leaving the screen while the QR side is showing. Clearing the
     * flag stops a later back press from clicking the close button on a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if(activity != null){
            Utils.resetBrightness(activity!!)
        }
        unflipCard = false
    }

    /**
     * Copies the held profile into the card's views. For example, an accountCode of 12345 is shown
     * as "#12345".
     */
    fun getMemberData(view: View){

        view.findViewById<AutofitTextView>(R.id.textview_member_card_chineseName).text = DataCollectionHelper.profile!!.getName("tc")
        view.findViewById<TextView>(R.id.textview_member_card_englishName).text = DataCollectionHelper.profile!!.getName("en")
        view.findViewById<AutofitTextView>(R.id.textview_member_card_email).text = DataCollectionHelper.profile!!.email
        view.findViewById<TextView>(R.id.textview_member_card_memberNumber).text = "#${DataCollectionHelper.profile!!.accountCode}"
        view.findViewById<TextView>(R.id.textview_member_card_memberType).text = DataCollectionHelper.profile!!.accountTypeValue
        // With no temporary point data, the points text keeps whatever it showed before.
        if(DataCollectionHelper.getTempPointData() != null) {
            view.findViewById<TextView>(R.id.textview_pointsHistory_points).text = DataCollectionHelper.getTempPointData()!!.pointValue.toString()
        }
    }

    /**
     * Returning true consumes the back press. While the QR side is up, it only flips back to the
     * card.
     */
    override fun doBackPress(): Boolean {
        return if(unflipCard){
            imageview_member_qr_close.performClick()
            true
        } else {
            super.doBackPress()
        }
    }

    /**
     * Builds a fresh adapter and switches between the record layout and the no-record layout based
     * on its pointsList. The stamp button is set visible only in the empty case; the non-empty
     * branch leaves it as it was.
     */
    override fun notifyAdaptersDataSetChanged() {
        recyclerview_member_history.adapter = MemberPointsHistoryAdapter(context!!)
        recyclerview_member_history.adapter!!.notifyDataSetChanged()
        if((recyclerview_member_history.adapter as MemberPointsHistoryAdapter).pointsList.isEmpty()){
            layout_member_record.visibility = View.GONE
            button_member_historyExpand.visibility= View.GONE
            button_member_stampcard.visibility = View.VISIBLE
            layout_member_norecord.visibility = View.VISIBLE
        }
        else
        {
            layout_member_record.visibility = View.VISIBLE
            button_member_historyExpand.visibility= View.VISIBLE
            // The expand listener is set again on every refresh. Each new one replaces the
            // previous one.
            button_member_historyExpand.setOnClickListener(object: View.OnClickListener {
                override fun onClick(p0: View?) {
                    navigateToMemberPointHistory()
                }
            })
            layout_member_norecord.visibility = View.GONE
        }
    }

    /**
     * Reloads the member screen in two steps: the account call first, then the member API calls.
     */
    fun notifyDataSetChanged(){
        membersPresenter.callGetAccountBySID(object: WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                // When the account call fails, the outdated warning is shown with true, the member
                // APIs are not called and the card is not refilled.
                if (!status) {
                    LoadingHelper.dismiss()
                    mainPresenter.showOutdatedWarning(!status)
                } else {
                    membersPresenter.callNecessaryAPIInMember(object : WebAPIListener<JsonObject> {
                        override fun run(t: JsonObject?, status: Boolean) {
                            LoadingHelper.dismiss()
                            // The warning gets the inverse of the member APIs' status, so it shows
                            // only when they failed.
                            mainPresenter.showOutdatedWarning(!status)
                            if (status) {
                                // A null view accessor means the fragment's view is gone. The
                                // return then also skips the card refill below.
                                if (recyclerview_member_history == null) {
                                    return
                                }
                                // notifyAdaptersDataSetChanged sets another new adapter right
                                // after this one.
                                recyclerview_member_history.adapter =
                                    MemberPointsHistoryAdapter(context!!)

                                notifyAdaptersDataSetChanged()
                            }
                            // The card fields are filled again even when the member APIs failed,
                            // unless the view is gone. They show the profile already held in
                            // DataCollectionHelper.
                            getMemberData(view ?: return)
                        }
                    })
                }
            }
        })
    }

    /**
     * Does nothing when the fragment has no fragment manager. The other navigate methods use !!
     * instead.
     */
    fun navigateToCouponExchange(redeemableCoupons: ArrayList<Coupon>){
        val fm = fragmentManager ?: return
        val fragment = CouponExchangeFragment.newInstance(redeemableCoupons)
        // The presenter is pointed at the new fragment before the switch, the same order used in
        // every navigate method here.
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fm, fragment, R.id.frameContent_main)
    }

    fun navigateToMemberPointHistory(){
        val fragment = MemberPointHistoryFragment.newInstance()
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
    }

    fun navigateToMyRewards(){
        val fragment = MemberMyRewardsFragment.newInstance()
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
    }

    fun navigateToStamp(){
        val fragment = MemberStampFragment.newInstance()
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
    }
}
