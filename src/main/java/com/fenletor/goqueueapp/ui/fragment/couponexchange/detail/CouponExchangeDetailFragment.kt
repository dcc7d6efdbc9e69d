/*
 * Shows one coupon's details and lets the user redeem it for bonus points. newInstance stores the
 * coupon both in a field and in the arguments, so onCreate can restore it when the system
 * recreates the fragment. build wires the redeem button, start sets up the shared main screen
 * through mainPresenter, and setLabels fills every text and the image from the coupon and the
 * cached point data. A redemption request runs between LoadingHelper.show and dismiss. On success,
 * renewPoint clears the pending redeem timestamp and redraws the point balance.
 */
package com.fenletor.goqueueapp.ui.fragment.couponexchange.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.mikhaellopez.circularimageview.CircularImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.utils.Utils

class CouponExchangeDetailFragment : GoQueueAppFragment() {

    override val backStack: String = "couponExchangeDetail"
    /**
     * Must be assigned before start runs, since start writes itself into this presenter and would
     * otherwise throw on the uninitialized lateinit property.
     */
    override lateinit var mainPresenter: MainPresenter

    /**
     * Set through newInstance, or from the arguments in onCreate when the system recreates the
     * fragment.
     */
    lateinit var curCoupon: Coupon

    /**
     * Shared Universal Image Loader instance; setLabels uses it to load the coupon image into the
     * circular view asynchronously.
     */
    val imageLoader: ImageLoader = ImageLoader.getInstance()

    companion object {
        @JvmStatic
        fun newInstance(coupon: Coupon): CouponExchangeDetailFragment {
            val fragment = CouponExchangeDetailFragment()
            fragment.curCoupon = coupon
            // putSerializable only accepts Serializable values, so Coupon must be Serializable for
            // this to compile.
            fragment.arguments = Bundle().apply { putSerializable("coupon", coupon) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was built without arguments, or if they have no "coupon" entry,
        // because of the !! and the non-null cast.
        if (!::curCoupon.isInitialized) curCoupon = arguments!!.getSerializable("coupon") as Coupon
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_couponexchange_detail, container, false)
    }

    override fun build() {
        super.build()
        // view!! requires build to run after onCreateView has produced the layout.
        view!!.findViewById<Button>(R.id.button_coupon_exchange_detail_redeem).setOnClickListener {
            // Keep the pending timestamp until a redemption succeeds
            if(DataCollectionHelper.couponRedeemTimeStamp == null)
                DataCollectionHelper.couponRedeemTimeStamp = System.currentTimeMillis().toString()

            LoadingHelper.show()
            // The coupon id goes as a string along with the redeem token. The first listener
            // receives a JsonObject reply, and the second receives a String for transport-level
            // errors.
            CallAPI.callRedeemCoupon(curCoupon.id.toString(), WebAPIListener<JsonObject> { data, isSuccess ->
                LoadingHelper.dismiss()

                if(isSuccess){
                    // activity?.let skips the dialog if the fragment is detached, but renewPoint
                    // still runs and clears the timestamp.
                    activity?.let { Utils.showDialog(it, DataCollectionHelper.getLabel("apps.text.reward.RedeemSuccess.msgtitle"), DataCollectionHelper.getLabel("apps.text.reward.RedeemSuccess.msg"), true, false) }
                    renewPoint()
                }
                else if((data?.get("msg") as? JsonPrimitive)?.asString != null)
                    // A failed reply's string "msg" field is shown as-is under the fail title.
                    Utils.showDialog(activity ?: return@WebAPIListener, DataCollectionHelper.getLabel("apps.text.reward.RedeemFail.msgtitle"), data!!["msg"].asString, true, false)
                else
                    Utils.showDialog(activity ?: return@WebAPIListener, null, DataCollectionHelper.getLabel("apps.text.reward.RedeemFail.msgtitle"), true, false)
            }, WebAPIListener<String> { data, isSuccess ->
                LoadingHelper.dismiss()

                if(!isSuccess){
                    // Only the timeout marker string gets a dialog. Any other error string just
                    // dismisses the loader, and the pending timestamp stays set.
                    if (data == BuildConfig.serverTimeoutException)
                        Utils.showDialog(activity ?: return@WebAPIListener, DataCollectionHelper.getLabel("apps.text.queue.RequestTimeOut.msgtitle"), DataCollectionHelper.getLabel("apps.text.queue.RequestTimeOut.msg"), DataCollectionHelper.getLabel("apps.text.common.ok.btn"), false)

                }
            }, DataCollectionHelper.getCouponRedeemToken())
        }
    }

    override fun start() {
        super.start()
        // Registers this fragment as the presenter's current view before asking it to hide the
        // bottom bar and action button and to set the title.
        mainPresenter.fragmentView = this

        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.reward.RewardList.title"))
    }

    override fun setLabels() {
        super.setLabels()
        // Without cached point data, the points and expiry views keep whatever text the layout
        // gives them.
        if(DataCollectionHelper.getTempPointData() != null) {

            view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_points).text = "${DataCollectionHelper.getLabel("apps.text.reward.YouNowHave")} ${DataCollectionHelper.getTempPointData()!!.pointValue} ${DataCollectionHelper.getLabel("apps.text.common.BonusPoint")}"
            // A nonzero balance shows the earliest expiry date run through Utils.formatDate. A
            // balance of 0 shows the label followed by " - / - / -".
            if (0 != DataCollectionHelper.getTempPointData()!!.pointValue && 0 != DataCollectionHelper.getTempPointData()!!.pointValue) {
                view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_expiry).text = "${DataCollectionHelper.getLabel("apps.text.common.ExpiryDateTo")}${Utils.formatDate(DataCollectionHelper.getTempPointData()!!.earliestExpiryDate)}"
            } else {
                view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_expiry).text =
                    "${DataCollectionHelper.getLabel("apps.text.common.ExpiryDateTo")} - / - / -"
            }
        }

        view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_id).text = curCoupon.couponTypeCode
        view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_couponTitle).text = curCoupon.couponName
        view!!.findViewById<TextView>(R.id.label_coupon_exchange_detail_redeemStart).text = DataCollectionHelper.getLabel("apps.text.common.CouponRedeemStartDate")
        // Coupon dates are shown exactly as stored, unlike the point expiry date, which is
        // formatted.
        view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_redeemStart).text = curCoupon.redemptionStartDate
        view!!.findViewById<TextView>(R.id.label_coupon_exchange_detail_redeemEnd).text = DataCollectionHelper.getLabel("apps.text.common.CouponRedeemEndDate")
        view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_redeemEnd).text = curCoupon.redemptionEndDate
        view!!.findViewById<TextView>(R.id.label_coupon_exchange_detail_effectiveStart).text = DataCollectionHelper.getLabel("apps.text.common.CouponUseStartDate")
        view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_effectiveStart).text = curCoupon.effectiveStartDate
        view!!.findViewById<TextView>(R.id.label_coupon_exchange_detail_effectiveEnd).text = DataCollectionHelper.getLabel("apps.text.common.CouponUseEndDate")
        view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_effectiveEnd).text = curCoupon.effectiveEndDate
        view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_couponDesc).text = curCoupon.couponDescription
        view!!.findViewById<TextView>(R.id.label_coupon_exchange_detail_lastDate).text = DataCollectionHelper.getLabel("apps.text.reward.RedeemEndDate")
        // Shows the same redemptionEndDate as the redeem-end field, under a different label.
        view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_lastDate).text = curCoupon.redemptionEndDate
        view!!.findViewById<TextView>(R.id.label_coupon_exchange_detail_couponPoints).text = DataCollectionHelper.getLabel("apps.text.common.BonusPoint")
        // Shows the coupon's point cost as a plain number.
        view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_couponPoints).text = curCoupon.redeemCost.toString()
        view!!.findViewById<Button>(R.id.button_coupon_exchange_detail_redeem).text = DataCollectionHelper.getLabel("apps.text.reward.redeem.btn")

        // The image loads asynchronously from imagePath into the circular image view.
        imageLoader.displayImage(curCoupon.imagePath, view!!.findViewById<CircularImageView>(R.id.circularimageview_coupon_exchange_detail_image))
    }

    /**
     * Makes no request of its own. It re-renders the balance and expiry from whatever
     * getTempPointData returns at call time, using the same rules as setLabels.
     */
    fun renewPoint(){
        // Clearing here, only after success, means failed or timed-out attempts keep the first
        // tap's timestamp. The next tap after a success records a fresh one.
        DataCollectionHelper.couponRedeemTimeStamp = null
        // The reply can arrive after the view is gone; only the timestamp is cleared then.
        if (view == null) return

        // If no cached point data exists, the displayed balance is left unchanged.
        if(DataCollectionHelper.getTempPointData() != null){
            view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_points).text = "${DataCollectionHelper.getLabel("apps.text.reward.YouNowHave")} ${DataCollectionHelper.getTempPointData()!!.pointValue} ${DataCollectionHelper.getLabel("apps.text.common.BonusPoint")}"
            if(0 != DataCollectionHelper.getTempPointData()!!.pointValue && 0 != DataCollectionHelper.getTempPointData()!!.pointValue){
                view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_expiry).text = "${DataCollectionHelper.getLabel("apps.text.common.ExpiryDateTo")}${Utils.formatDate(DataCollectionHelper.getTempPointData()!!.earliestExpiryDate)}"

            } else {
                view!!.findViewById<TextView>(R.id.textview_coupon_exchange_detail_expiry).text = "${DataCollectionHelper.getLabel("apps.text.common.ExpiryDateTo")} - / - / -"
            }
        }
    }
}
