/*
 * Shows one of the member's coupons on a card and lets the member send it to another member by
 * receiver ID. build() fills the card from curCoupon and wires the send button to the presenter's
 * validateCredentials; start() sets up the main screen's bars and title; setLabels() fills the
 * localized texts and loads the coupon image. The public error and dialog methods update the input
 * field or open dialogs. Confirming calls callReassignCoupon, and closing the success dialog pops
 * the back stack to the rewards page.
 */
package com.fenletor.goqueueapp.ui.fragment.members.myrewards.gift

import android.content.DialogInterface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputEditText
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.fenletor.goqueueapp.widget.CalligraphyTextInputLayout

class MyRewardCouponTransferFragment : GoQueueAppFragment() {
    /**
     * Name of this screen's back stack entry; returnToMyRewardsPage stops at a different entry
     * name, "myrewards".
     */
    override val backStack: String = "myRewardCouponTransfer"

    companion object {
        @JvmStatic
        fun newInstance(curCoupon: Coupon) =
                MyRewardCouponTransferFragment().apply {
                    // curCoupon is lateinit, so build() and setLabels() throw
                    // UninitializedPropertyAccessException if the fragment is created without
                    // going through newInstance.
                    this.curCoupon = curCoupon
                }
    }

    lateinit var curCoupon: Coupon
    lateinit var myRewardCouponTransferPresenter: MyRewardCouponTransferPresenter
    override lateinit var mainPresenter: MainPresenter

    val imageLoader = ImageLoader.getInstance()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_member_coupon_transfer, container, false)
    }

    override fun build() {
        super.build()

        myRewardCouponTransferPresenter = MyRewardCouponTransferPresenter(this)

        if (curCoupon != null) {
            view!!.findViewById<ConstraintLayout>(R.id.constraintlayout_coupon_date).visibility = View.VISIBLE
        }
        (view!!.findViewById<TextInputEditText>(R.id.edittext_member_gift_member_id)).apply {
            // Caps the receiver ID input at 64 characters; longer typed or pasted text is cut off
            // by the filter.
            this.filters =
                    arrayOf<InputFilter>(
                            InputFilter.LengthFilter(
                                    64
                            )
                    )
        }

        view!!.findViewById<View>(R.id.cardview_member_gift_transfer).findViewById<TextView>(R.id.textview_coupon_title).text = curCoupon.couponName
        view!!.findViewById<View>(R.id.cardview_member_gift_transfer).findViewById<TextView>(R.id.textview_coupon_description).text = curCoupon.couponDescription
        view!!.findViewById<View>(R.id.cardview_member_gift_transfer).findViewById<TextView>(R.id.textview_coupon_id).text = curCoupon.couponCode
        view!!.findViewById<View>(R.id.cardview_member_gift_transfer).findViewById<TextView>(R.id.textview_coupon_date).text = curCoupon.expiryDate
        // Only the coupon's id, as text, is passed from here; this method does not read the
        // receiver ID field itself.
        view!!.findViewById<Button>(R.id.button_member_gift_send).setOnClickListener {
            myRewardCouponTransferPresenter.validateCredentials(curCoupon.id.toString())
        }
    }

    override fun start() {
        super.start()

        // Registers this fragment as the main presenter's current view before hiding the bottom
        // navigation bar and action button and setting the gift title.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.gift.title"))
    }

    override fun setLabels() {
        super.setLabels()

        view!!.findViewById<View>(R.id.cardview_member_gift_transfer).findViewById<TextView>(R.id.textview_coupon_date_title).text = DataCollectionHelper.getLabel("apps.text.common.CouponUseEndDate")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_member_gift_member_id).hint = DataCollectionHelper.getLabel("apps.text.gift.ReceiverID.placeholder")
        view!!.findViewById<Button>(R.id.button_member_gift_send).text = DataCollectionHelper.getLabel("apps.text.gift.send.btn")
        // The coupon image is loaded here rather than in build(), next to the label setup.
        imageLoader.displayImage(curCoupon.imagePath, view!!.findViewById<View>(R.id.cardview_member_gift_transfer).findViewById<CircularImageView>(R.id.circularimageview_coupon_image))

    }

    // Pops the back stack until the "myrewards" entry is on top.
    fun returnToMyRewardsPage() {
        // Walks from the top entry downward, popping every entry above "myrewards". popBackStack()
        // is asynchronous, so indexes still refer to the unchanged stack while the loop runs.
        // Example: with [home, myrewards, detail, transfer], i=3 pops transfer, i=2 pops detail,
        // and i=1 finds myrewards and stops. If no entry is named "myrewards", every entry is
        // popped.
        val fragmentManager = fragmentManager!!
        var i = fragmentManager.backStackEntryCount - 1
        while (i >= 0) {
            val stackEntry = fragmentManager.getBackStackEntryAt(i)
            if (stackEntry.name == "myrewards") {
                break
            }
            fragmentManager.popBackStack()
            i--
        }
    }

    fun setAccountIdEmpty() {
        // Shows the empty-ID message as an error on the receiver ID layout, under the field.
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_member_gift_member_id)?.error = DataCollectionHelper.getLabel("apps.text.gift.ReceiverID.empty.msg")
    }

    fun setAccountIdFormatError() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_member_gift_member_id)?.error = DataCollectionHelper.getLabel("apps.text.gift.ReceiverID.format.msg")
    }

    fun showSuccessDialog(successMessage: String) {
        // The dialog's only listener returns to the rewards page, so the member leaves this screen
        // once the success message is confirmed.
        val confirmListener = DialogInterface.OnClickListener { _, _ ->
            returnToMyRewardsPage()
        }

        Utils.showDialog(activity!!, null, successMessage, null, false, confirmListener)
    }

    fun showErrorDialog(errorMessage: String) {
        Utils.showDialog(activity!!, null, errorMessage)
    }

    fun showConfirmDialog(couponId: String, receiverId: String, accountName: String, receiveTitle: String) {
        // Nothing is sent until the member presses confirm; the listener calls callReassignCoupon
        // with the coupon and receiver IDs.
        val confirmListener = DialogInterface.OnClickListener { _, _ ->
            myRewardCouponTransferPresenter.callReassignCoupon(couponId, receiverId)
        }
        // Builds a three-line message: the confirm text, then receiveTitle and the receiver ID,
        // then the member-name label and accountName. For example, receiverId "A123" with
        // accountName "Lee" gives "<confirm text>\n<receiveTitle> A123\n<member-name label> Lee".
        var confirmMessage = DataCollectionHelper.getLabel("apps.text.gift.ConfirmSend.msg")
        confirmMessage += "\n"
        confirmMessage += "$receiveTitle $receiverId"
        confirmMessage += "\n"
        confirmMessage += DataCollectionHelper.getLabel("apps.text.gift.MemberName") + " " + accountName

        // The dialog gets confirm and cancel buttons, but a listener is attached only to confirm.
        Utils.showDialog(activity!!, DataCollectionHelper.getLabel("apps.text.gift.ConfirmSend.msgtitle"), confirmMessage,
                DataCollectionHelper.getLabel("apps.text.common.confirm.btn"), false, confirmListener, DataCollectionHelper.getLabel("apps.text.common.cancel.btn"))
    }
}
