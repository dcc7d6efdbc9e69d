/*
 * Shows one coupon as a two-sided card: the front holds its name, code, dates and image, and the
 * back holds a QR code built from the coupon code and the signed-in profile's account code. The
 * use button flips the front away with push-up animations and reveals the back. The cancel button
 * flips back with push-down animations. Each button becomes clickable again only when the other
 * side's flip-out animation ends. Screen brightness may be raised when the back appears, and it is
 * reset on cancel and in onDestroyView.
 */
package com.fenletor.goqueueapp.ui.fragment.members.myrewards.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.support.constraint.ConstraintLayout
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.mikhaellopez.circularimageview.CircularImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.utils.Utils

class MyRewardsDetailFragment : GoQueueAppFragment() {

    override lateinit var mainPresenter: MainPresenter
    /**
     * Set by newInstance, or from the arguments in onCreate when the system recreates the
     * fragment; build and setLabels read it.
     */
    lateinit var curCoupon: Coupon
    /**
     * Name this fragment uses for its back-stack entry.
     */
    override val backStack: String = "myRewardsDetail"
    val imageLoader: ImageLoader = ImageLoader.getInstance()

    companion object {
        @JvmStatic
        fun newInstance(couponData: Coupon): MyRewardsDetailFragment {
            val fragment = MyRewardsDetailFragment()
            fragment.curCoupon = couponData
            // The coupon is also stored in the arguments so that onCreate can recover it after the
            // system recreates the fragment without calling newInstance; Coupon therefore has to
            // be Serializable.
            fragment.arguments = Bundle().apply { putSerializable("coupon", couponData) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The initialization check skips the bundle read when newInstance already set the coupon.
        // The arguments!! throws if the fragment was created without newInstance.
        if (!::curCoupon.isInitialized) curCoupon = arguments!!.getSerializable("coupon") as Coupon
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_myreward_detail, container, false)
    }

    /**
     * super.build runs first, then the flip listeners are wired; the animations below are loaded
     * once and shared by every click on both buttons.
     */
    override fun build() {
        super.build()

        val flipOut = AnimationUtils.loadAnimation(context, R.anim.card_push_up_out)
        val flipIn = AnimationUtils.loadAnimation(context, R.anim.card_push_up_in)
        val flipPushDownOut = AnimationUtils.loadAnimation(context, R.anim.card_push_down_out)
        val flipPushDownIn = AnimationUtils.loadAnimation(context, R.anim.card_push_down_in)

        // Only a false value hides the use button. INVISIBLE keeps the button's space in the
        // layout, and its click listener is still attached below.
        if (curCoupon.bolAvailable == false) {
            view!!.findViewById<Button>(R.id.button_reward_detail_use).visibility = View.INVISIBLE
        }
        view!!.findViewById<Button>(R.id.button_reward_detail_use).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // For coupon code "C1" and account code "A9" the QR content is "C1,A9". The
                // profile!! throws if no profile is loaded.
                var qrCodeContent = curCoupon.couponCode + "," + DataCollectionHelper.profile!!.accountCode
                // The bitmap is sized to the QR ImageView's current measured width and height, and
                // it is set before the flip starts so the back shows it as soon as it appears.
                view!!.findViewById<View>(R.id.cardview_coupon_detail_back).findViewById<ImageView>(R.id.imageview_rewards_coupon_qr).setImageBitmap(Utils.generateQRCode(qrCodeContent, view!!.findViewById<View>(R.id.cardview_coupon_detail_back).findViewById<ImageView>(R.id.imageview_rewards_coupon_qr).width, view!!.findViewById<View>(R.id.cardview_coupon_detail_back).findViewById<ImageView>(R.id.imageview_rewards_coupon_qr).height))
                // setAnimationListener replaces any earlier listener, so repeated taps do not
                // stack listeners on the shared animation.
                flipOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    // Cancel is re-enabled only after the flip-out finishes, so it cannot be
                    // tapped in the middle of the animation.
                    override fun onAnimationEnd(animation: Animation?) {
                        if (view!!.findViewById<Button>(R.id.button_reward_detail_cancel) != null) {
                            view!!.findViewById<Button>(R.id.button_reward_detail_cancel).isClickable = true
                        }
                    }

                    // The sides are swapped at the start of the flip-out: the front is hidden and
                    // the back is shown and animated in while the front animates out.
                    override fun onAnimationStart(animation: Animation?) {
                        view!!.findViewById<ConstraintLayout>(R.id.constrainLayout_reward_coupon_front).visibility = View.INVISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.constrainLayout_reward_coupon_back).visibility = View.VISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.constrainLayout_reward_coupon_back).startAnimation(flipIn)

                        //main title
                        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.MyCoupon.UseCoupon.title"))

                        //other settings
                        view!!.findViewById<Button>(R.id.button_reward_detail_use).isClickable = false

                        // Brightness is changed only when the fragment is still attached to an
                        // activity, and only when the current value is at or below 191.
                        val activity = activity
                        if (activity != null) {
                            // Brighten the screen so the QR code can be scanned
                            if (Utils.getCurrentBrightness(activity) <= 191) {
                                Utils.setBrightness(activity, 75)
                            }
                        }
                    }
                })
                view!!.findViewById<ConstraintLayout>(R.id.constrainLayout_reward_coupon_front).startAnimation(flipOut)
            }
        })

        view!!.findViewById<Button>(R.id.button_reward_detail_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // This mirrors the use flow in reverse: the back pushes down out, the front pushes
                // down in, the title returns to the detail label, and the use button is re-enabled
                // when the animation ends.
                flipPushDownOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        if (view!!.findViewById<Button>(R.id.button_reward_detail_use) != null) {
                            view!!.findViewById<Button>(R.id.button_reward_detail_use).isClickable = true
                        }
                    }

                    override fun onAnimationStart(animation: Animation?) {
                        view!!.findViewById<ConstraintLayout>(R.id.constrainLayout_reward_coupon_back).visibility = View.INVISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.constrainLayout_reward_coupon_front).visibility = View.VISIBLE
                        view!!.findViewById<ConstraintLayout>(R.id.constrainLayout_reward_coupon_front).startAnimation(flipPushDownIn)

                        //main title
                        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.MyCoupon.CouponDetail.title"))

                        //other settings
                        view!!.findViewById<Button>(R.id.button_reward_detail_cancel).isClickable = false
                        // The brightness reset runs only when an activity is attached.
                        activity?.let { Utils.resetBrightness(it) }
                    }
                })
                view!!.findViewById<ConstraintLayout>(R.id.constrainLayout_reward_coupon_back).startAnimation(flipPushDownOut)
            }
        })
    }

    /**
     * Hides the bottom navigation, shows the gift action button while the detail is shown, and sets
     * the detail title.
     */
    override fun start() {
        super.start()
        // Registers this fragment as the presenter's current fragment view before the presenter
        // requests are made.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_SHOW_GIFT)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.MyCoupon.CouponDetail.title"))
    }

    /**
     * Fills the card's texts from curCoupon and the label lookups. Front-side views are found
     * under cardview_coupon_detail_front and back-side views under cardview_coupon_detail_back.
     */
    override fun setLabels() {
        super.setLabels()
        view!!.findViewById<View>(R.id.cardview_coupon_detail_front).findViewById<TextView>(R.id.textview_coupon_title).text = curCoupon.couponName
        view!!.findViewById<View>(R.id.cardview_coupon_detail_front).findViewById<TextView>(R.id.textview_coupon_id).text = curCoupon.couponCode
        view!!.findViewById<View>(R.id.cardview_coupon_detail_front).findViewById<TextView>(R.id.textview_coupon_description).text = curCoupon.couponDescription
        // Both this date field and the expiry field below show expiryDate.
        view!!.findViewById<View>(R.id.cardview_coupon_detail_front).findViewById<TextView>(R.id.textview_coupon_date).text = curCoupon.expiryDate
        view!!.findViewById<View>(R.id.cardview_coupon_detail_front).findViewById<TextView>(R.id.textview_coupon_expiry_date).text = curCoupon.expiryDate
        view!!.findViewById<View>(R.id.cardview_coupon_detail_front).findViewById<TextView>(R.id.textview_coupon_available_date).text = curCoupon.redemptionStartDate
        view!!.findViewById<Button>(R.id.button_reward_detail_use).text = DataCollectionHelper.getLabel("apps.text.common.use.btn")
        view!!.findViewById<View>(R.id.cardview_coupon_detail_front).findViewById<TextView>(R.id.textview_coupon_date_title).text = DataCollectionHelper.getLabel("apps.text.common.CouponUseEndDate")
        view!!.findViewById<View>(R.id.cardview_coupon_detail_back).findViewById<TextView>(R.id.textview_reward_coupon_qr_desc1).text = DataCollectionHelper.getLabel("apps.text.MyCoupon.CouponShowQRdesc")
        view!!.findViewById<View>(R.id.cardview_coupon_detail_back).findViewById<TextView>(R.id.textview_reward_coupon_qr_desc2).text = DataCollectionHelper.getLabel("apps.text.MyCoupon.CouponSafeQRdesc")
        view!!.findViewById<View>(R.id.cardview_coupon_detail_front).findViewById<TextView>(R.id.textview_coupon_available_date_title).text = DataCollectionHelper.getLabel("apps.text.common.CouponUseStartDate")
        view!!.findViewById<View>(R.id.cardview_coupon_detail_front).findViewById<TextView>(R.id.textview_coupon_expiry_date_title).text = DataCollectionHelper.getLabel("apps.text.common.CouponUseEndDate")
        // ImageLoader loads the coupon image from imagePath into the circular view.
        imageLoader.displayImage(curCoupon.imagePath, view!!.findViewById<CircularImageView>(R.id.circularimageview_coupon_image))
    }

    /**
     * Resets brightness when the view is torn down, so leaving the screen while the QR side is up
     * does not keep the brightness that was set for it. The reset is skipped if the fragment is
     * already detached.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val activity = activity
        if (activity != null) {
            Utils.resetBrightness(activity)
        }
    }
}
