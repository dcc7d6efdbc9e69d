/*
 * Shows the coupons the user can redeem, along with their current point balance and earliest
 * expiry date, and opens a detail screen when a coupon is tapped. The coupon list arrives through
 * newInstance, or is read back from the arguments in onCreate. build() then switches between the
 * RecyclerView and the empty-state layout and attaches an adapter that reads redeemableCouponList
 * directly. start() registers the fragment with the shared MainPresenter and sets up the main
 * screen's bars and title, while setLabels() fills in text from DataCollectionHelper.
 */
package com.fenletor.goqueueapp.ui.fragment.couponexchange

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.mikhaellopez.circularimageview.CircularImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.couponexchange.detail.CouponExchangeDetailFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.Utils

class CouponExchangeFragment : GoQueueAppFragment() {

    override lateinit var mainPresenter: MainPresenter
    override val backStack = "couponExchange"
    val imageLoader = ImageLoader.getInstance()
    /**
     * A single instance is kept so that build() can remove it before adding it again, which stops
     * repeated build() calls from stacking the spacing.
     */
    val itemDecorator = ExchangeCouponItemDecoration()
    /**
     * This is set either by newInstance or by onCreate; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var redeemableCouponList: ArrayList<Coupon>

    companion object {
        @JvmStatic
        fun newInstance(redeemableCoupons: ArrayList<Coupon>): CouponExchangeFragment {
            val fragment = CouponExchangeFragment()
            // The list is also kept in the arguments, so a fragment the system recreates gets it
            // back in onCreate before build() and the adapter run.
            fragment.redeemableCouponList = redeemableCoupons
            fragment.arguments = Bundle().apply { putSerializable("redeemableCoupons", redeemableCoupons) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read only when the field was not already set by newInstance;
        // arguments!! throws if the fragment was created without newInstance.
        if (!::redeemableCouponList.isInitialized) redeemableCouponList = arguments!!.getSerializable("redeemableCoupons") as ArrayList<Coupon>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_couponexchange, container, false)
    }

    override fun build() {
        super.build()
        // An empty list shows the no-record layout instead of the list, but the adapter is still
        // attached below and reports zero items.
        if(redeemableCouponList.isNullOrEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.recyclerview_coupon_exchange).visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.layout_coupon_exchange_norecord).visibility = View.VISIBLE
        } else {
            view!!.findViewById<RecyclerView>(R.id.recyclerview_coupon_exchange).visibility = View.VISIBLE
            view!!.findViewById<ConstraintLayout>(R.id.layout_coupon_exchange_norecord).visibility = View.GONE
        }
        // Each build() call creates a fresh layout manager and adapter, so the list rebinds from
        // redeemableCouponList as it is at that moment.
        view!!.findViewById<RecyclerView>(R.id.recyclerview_coupon_exchange).layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerview_coupon_exchange).adapter = CouponExchangeAdapter(context!!)
        // Removing first means the decoration is attached once no matter how many times build()
        // runs.
        view!!.findViewById<RecyclerView>(R.id.recyclerview_coupon_exchange).removeItemDecoration(itemDecorator)
        view!!.findViewById<RecyclerView>(R.id.recyclerview_coupon_exchange).addItemDecoration(itemDecorator)
    }

    override fun start() {
        super.start()
        // The fragment makes itself the presenter's fragmentView so that presenter calls reach
        // this screen, then hides the bottom bar and action button.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.reward.RewardList.title"))
    }

    override fun setLabels() {
        super.setLabels()
        view!!.findViewById<TextView>(R.id.textview_coupon_exchange_norecord).text = DataCollectionHelper.getLabel("apps.text.RewardList.NoRecord")

        // When there is no temporary point data, the whole block is skipped and the points and
        // expiry texts keep whatever the layout gives them.
        DataCollectionHelper.getTempPointData()?.let {
            val pointValue = it.pointValue
            val boldValue = SpannableString(pointValue.toString())
            // The bold span covers every digit; for example, pointValue 120 makes a
            // three-character span from 0 to 3.
            boldValue.setSpan(StyleSpan(Typeface.BOLD), 0, boldValue.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            view!!.findViewById<TextView>(R.id.textview_coupon_exchange_points).text = TextUtils.concat(DataCollectionHelper.getLabel("apps.text.reward.YouNowHave") + " ", boldValue, " " + DataCollectionHelper.getLabel("apps.text.common.stamp"))
            // A zero balance shows a dash placeholder instead of a formatted earliest expiry date.
            if(pointValue != 0) {
                view!!.findViewById<TextView>(R.id.textview_coupon_exchange_expiry).text = "" + DataCollectionHelper.getLabel("apps.text.common.ExpiryDateTo") + "" + Utils.formatDate(DataCollectionHelper.getTempPointData()!!.earliestExpiryDate)
            } else {
                view!!.findViewById<TextView>(R.id.textview_coupon_exchange_expiry).text = DataCollectionHelper.getLabel("apps.text.common.ExpiryDateTo") + " - / - / -"
            }
        }

    }

    /**
     * Being an inner class, the adapter reads the fragment's coupon list, imageLoader,
     * mainPresenter and fragmentManager directly.
     */
    inner class CouponExchangeAdapter(val context: Context) : RecyclerView.Adapter<CouponExchangeAdapter.CouponViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
            return CouponViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coupon_exchange_coupon, parent, false))
        }

        override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
            val coupon =  redeemableCouponList[position]

            // Every holder view is nullable, so any view missing from the item layout is skipped
            // rather than causing a crash.
            holder.couponId?.text = coupon.couponTypeCode
            holder.couponTitle?.text = coupon.couponName
            holder.couponDescription?.text = coupon.couponDescription
            holder.labelLastDate?.text = DataCollectionHelper.getLabel("apps.text.reward.RedeemEndDate")
            holder.labelPoints?.text = DataCollectionHelper.getLabel("apps.text.common.BonusPoint")

            holder.couponLastDate?.text = coupon.redemptionEndDate
            holder.couponPoints?.text = coupon.redeemCost.toString()

            imageLoader.displayImage(coupon.imagePath, holder.couponImage)

            // The listener is set again on every bind, so after a row is recycled it captures the
            // coupon for its current position.
            holder.itemView.setOnClickListener {
                val detailFragment = CouponExchangeDetailFragment.newInstance(coupon)
                // The presenter is pointed at the detail fragment before the transaction, so
                // presenter calls made while the swap is happening go to the new screen.
                mainPresenter.fragmentView = detailFragment
                // fragmentManager!! throws if the tap arrives after the fragment has been
                // detached.
                ActivityUtils.changeFragmentTo(fragmentManager!!, detailFragment, R.id.frameContent_main)
            }
        }

        /**
         * The count is read live from the list on each call.
         */
        override fun getItemCount() = redeemableCouponList.size

        /**
         * Each view is looked up once when the holder is created and then reused on every bind.
         */
        inner class CouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val couponId: TextView? = itemView.findViewById(R.id.textview_coupon_exchange_id)
            val couponTitle: TextView? = itemView.findViewById(R.id.textview_coupon_exchange_couponTitle)
            val couponDescription: TextView? = itemView.findViewById(R.id.textview_coupon_exchange_couponDesc)
            val labelLastDate: TextView? = itemView.findViewById(R.id.label_coupon_exchange_lastDate)
            val couponLastDate: TextView? = itemView.findViewById(R.id.textview_coupon_exchange_lastDate)
            val labelPoints: TextView? = itemView.findViewById(R.id.label_coupon_exchange_couponPoints)
            val couponPoints: TextView? = itemView.findViewById(R.id.textview_coupon_exchange_couponPoints)
            val couponImage: CircularImageView? = itemView.findViewById(R.id.circularimageview_coupon_exchange_image)
        }
    }

    /**
     * This is an inner class so that it can reach the fragment's resources to convert dp to
     * pixels.
     */
    inner class ExchangeCouponItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            super.getItemOffsets(outRect, view, parent, state)
            // 16dp is converted to pixels and truncated; for example, a display density of 2.0
            // gives 32 px on each side.
            outRect?.left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
            outRect?.right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()

            // The first item gets no top spacing
            outRect?.top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, if(parent?.getChildAdapterPosition(view) == 0) 0f else 8f, resources.displayMetrics).toInt()
            // Every item gets 8dp at the bottom, so two neighbouring items sit 16dp apart (8
            // bottom plus 8 top), while the first item starts flush with the top.
            outRect?.bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        }
    }
}
