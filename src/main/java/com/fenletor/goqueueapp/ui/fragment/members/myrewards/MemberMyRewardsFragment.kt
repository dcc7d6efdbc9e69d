/*
 * Shows the member's reward coupons in a vertical list, with one tab per coupon filter from
 * DataCollectionHelper that narrows what is listed. build wires the presenter, spacing, adapter
 * and tabs, start sets up the main screen's title and bars, and onResume fetches coupons again
 * through the presenter and refreshes the list for the selected tab. couponList is the shared
 * state: build, tab selection and the fetch callback each replace it and then notify the adapter,
 * which reads it on every bind. Tapping a card or the record button switches fragments via
 * ActivityUtils after pointing mainPresenter.fragmentView at the new fragment.
 */
package com.fenletor.goqueueapp.ui.fragment.members.myrewards

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.gson.JsonObject
import com.mikhaellopez.circularimageview.CircularImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.detail.MyRewardsDetailFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.history.MyRewardTransferRecordFragment
import com.fenletor.goqueueapp.utils.ActivityUtils

/**
 *
 * Displays a list of the member's reward coupons, filterable by coupon type
  */

class MemberMyRewardsFragment : GoQueueAppFragment() {

    /**
     * Back stack name reported for this screen through the base fragment.
     */
    override val backStack: String = "myrewards"

    /**
     * Adds 16dp on the left and right of every coupon card and 8dp above and below; at 2.0 density
     * that is 32px sides and 16px top and bottom.
     */
    inner class CouponsItemDecorator : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            super.getItemOffsets(outRect, view, parent, state)

            outRect?.left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
            outRect?.right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
            outRect?.top =  if(parent?.getChildAdapterPosition(view) == 0) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            } else {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            }
            outRect?.bottom = if(parent?.getChildAdapterPosition(view) == parent?.childCount?.minus(1)) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            } else {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            }
        }
    }

    /**
     * Kept as one instance so build can remove this exact decorator before adding it again.
     */
    private val itemDecorator = CouponsItemDecorator()

    override lateinit var mainPresenter: MainPresenter
    /**
     * Created in build; it is lateinit, so binding an unavailable coupon or running onResume's
     * fetch before build has run throws.
     */
    lateinit var myRewardsPresenter: MemberMyRewardsPresenter

    /**
     * Starts as the helper's full coupon list and is later replaced by filtered lists; the adapter
     * always reads whatever this currently points to.
     */
    private var couponList = DataCollectionHelper.couponList

    /**
     * Shared image loader instance; displayImage loads each coupon picture into its view.
     */
    val imageLoader = ImageLoader.getInstance()


    companion object {
        private val TAG = MemberMyRewardsFragment::class.simpleName!!

        /**
         * Creates a new MemberMyRewards Fragment
         *
         * @return new instance of MemberMyRewardsFragment
         *
         */

        @JvmStatic
        fun newInstance() : MemberMyRewardsFragment {
            return MemberMyRewardsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_member_myrewards, container, false)
    }

    /**
     * Inner class, so count and binding follow the fragment's current couponList.
     */
    inner class MyRewardsAdapter : RecyclerView.Adapter<MyRewardsAdapter.MyRewardsViewHolder>() {

        /**
         * Views are looked up as nullable, so a row layout without one of these ids just leaves
         * that field unset.
         */
        inner class MyRewardsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val cardView: CardView? = itemView.findViewById(R.id.cardview_coupon_item)
            val couponImage: CircularImageView? = itemView.findViewById(R.id.circularimageview_coupon_image)
            val couponTitle: TextView? = itemView.findViewById(R.id.textview_coupon_title)
            val couponDesc: TextView? = itemView.findViewById(R.id.textview_coupon_description)
            val couponId: TextView? = itemView.findViewById(R.id.textview_coupon_id)
            val couponDateTitle: TextView? = itemView.findViewById(R.id.textview_coupon_date_title)
            val couponDate: TextView? = itemView.findViewById(R.id.textview_coupon_date)

            val couponTypeLayout: ConstraintLayout? = itemView.findViewById(R.id.constraintlayout_coupon_type)
            val couponDateLayout: ConstraintLayout? = itemView.findViewById(R.id.constraintlayout_coupon_date)
            val couponTypeName: TextView? = itemView.findViewById(R.id.textview_coupon_type_name)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRewardsViewHolder {
            return MyRewardsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false))
        }

        override fun onBindViewHolder(holder: MyRewardsViewHolder, position: Int) {
            // Positions come from getItemCount, which is the size of the same list.
            val curCoupon = couponList[position]

            holder.couponTitle?.text = curCoupon.couponName
            holder.couponDesc?.text = curCoupon.couponDescription

            imageLoader.displayImage(curCoupon.imagePath, holder.couponImage)

            // Available coupons show their date row; others hide it and show a badge with the
            // status name, tinted by the presenter's colour for the coupon's statusId.
            if(curCoupon.bolAvailable) {
                holder.couponDateLayout?.visibility = View.VISIBLE
                holder.couponTypeLayout?.visibility = View.GONE
            } else {
                holder.couponDateLayout?.visibility = View.GONE
                holder.couponTypeLayout?.visibility = View.VISIBLE

                // The code must be a string Color.parseColor understands, such as "#FF0000";
                // anything else throws IllegalArgumentException.
                val colorCode = myRewardsPresenter.getCouponColorCode(curCoupon.statusId)

                try {
                    // Each call loads the round-corner drawable from resources and tints it, so
                    // every badge gets its own tinted copy.
                    holder.couponTypeLayout?.background = setBackgroundColorAndRetainShape(Color.parseColor(colorCode),
                            resources.getDrawable(R.drawable.background_coupon_round_corner, null))
                }
                catch(e: IllegalArgumentException) {
                    // On a bad colour code the badge keeps whatever background it already had.
                    Log.i(TAG, "ColorCode format is incorrect")
                }

                holder.couponTypeName?.text = curCoupon.statusName
            }

            holder.couponDate?.text = curCoupon.expiryDate

            // Set on every bind, replacing the earlier listener, so a recycled card always opens
            // the coupon it now shows.
            holder.cardView?.setOnClickListener {
                navigateToDetail(curCoupon)
            }

            holder.couponId?.text = curCoupon.couponCode

            // Label text is looked up by key from DataCollectionHelper on each bind.
            holder.couponDateTitle?.text = DataCollectionHelper.getLabel("apps.text.common.CouponUseEndDate")
        }

        override fun getItemCount(): Int {
            return couponList.size
        }

    }

    /**
     * Toggles between the no-record layout and the list; INVISIBLE keeps the hidden view's layout
     * space. Needs the fragment's view to exist, or the !! throws.
     */
    private fun checkNoCouponRecord() {
        if(couponList.isEmpty()) {
            this.view!!.findViewById<ConstraintLayout>(R.id.layout_myrewards_norecord).visibility = View.VISIBLE
            this.view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards).visibility = View.INVISIBLE
        }
        else {
            this.view!!.findViewById<ConstraintLayout>(R.id.layout_myrewards_norecord).visibility = View.INVISIBLE
            this.view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards).visibility = View.VISIBLE
        }
    }

    /**
     * The presenter is told about the detail fragment before the switch; fragmentManager!! throws
     * if the fragment has no manager.
     */
    fun navigateToDetail(couponData: Coupon) {
        val detailFragment = MyRewardsDetailFragment.newInstance(couponData)
        mainPresenter.fragmentView = detailFragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, detailFragment, R.id.frameContent_main)
    }

    fun navigateToTransferRecord() {
        // Unlike navigateToDetail, this returns without navigating when there is no fragment
        // manager.
        val fm = fragmentManager ?: return
        val transferRecordFragment = MyRewardTransferRecordFragment.newInstance()
        mainPresenter.fragmentView = transferRecordFragment
        ActivityUtils.changeFragmentTo(fm, transferRecordFragment, R.id.frameContent_main)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning from the detail or record screen fetches the coupons
        // again.
        myRewardsPresenter.callGetCoupon(object : WebAPIListener<JsonObject>{
            override fun run(t: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()

                // The response can arrive after this fragment's view is gone, so the view is
                // checked before refreshing. The shown list is taken again from the reply, under
                // the selected filter tab (all coupons when there is none).
                if(view?.findViewById<RecyclerView>(R.id.recyclerview_myrewards) != null) {
                    // selectedTabPosition is -1 when the tab bar has no tabs, so getOrNull gives
                    // null and -1 is passed; with the second tab selected it passes
                    // couponFilterList[1].id.
                    couponList = DataCollectionHelper.getCouponListSortByFilter(DataCollectionHelper.couponFilterList.getOrNull(view!!.findViewById<TabLayout>(R.id.tablayout_myreward_selection).selectedTabPosition)?.id ?: -1)
                    checkNoCouponRecord()
                    val adapter = view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards).adapter
                    adapter.notifyDataSetChanged()
                }

                // Runs even when the view is gone; status false shows the outdated warning.
                mainPresenter.showOutdatedWarning(!status)

            }
        })
    }

    override fun build() {
        super.build()

        // A new presenter is made on each build, replacing the previous one.
        myRewardsPresenter = MemberMyRewardsPresenter(this)

        // First check uses the unfiltered list; it is checked again below once a filter is
        // applied.
        checkNoCouponRecord()

        // Removing first stops a repeated build from stacking the 16dp and 8dp offsets twice.
        this.view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards).removeItemDecoration(itemDecorator)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards).addItemDecoration(itemDecorator)

        this.view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards).layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false)
        // A fresh adapter each build, reading couponList through the fragment.
        this.view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards).adapter = MyRewardsAdapter()

        //Check if FilterList is empty then hide the Tablayout
        if(DataCollectionHelper.couponFilterList.isEmpty()){
            this.view!!.findViewById<TabLayout>(R.id.tablayout_myreward_selection).visibility = View.GONE
        }
        else{
            //Put all the CouponFilter into the tabLayout
            for(couponFilter in DataCollectionHelper.couponFilterList){
                // Tabs are added in couponFilterList order, so a tab's position equals its index
                // in that list, which the filter lookups below rely on.
                this.view!!.findViewById<TabLayout>(R.id.tablayout_myreward_selection).let{ it.addTab(it.newTab().setText(couponFilter.couponTypeName))
                }
            }
            // The second tab, index 1, is the one shown first; with a single coupon filter it is
            // the only tab, index 0.
            val initialTab = this.view!!.findViewById<TabLayout>(R.id.tablayout_myreward_selection).getTabAt(minOf(1, DataCollectionHelper.couponFilterList.size - 1))
            // Safe to unwrap here since the list is non-empty: with 3 filters the index is
            // minOf(1, 2) = 1, with 1 filter it is 0.
            initialTab!!.select()
            this.view!!.findViewById<TabLayout>(R.id.tablayout_myreward_selection).smoothScrollTo(0, 0) //Scroll the tab bar back to its start

            // The tab is selected before the listener is added below, so onTabSelected does not
            // fire for it; the filtered list is therefore built here directly.
            val curSelectedTab = initialTab.position
            val curCouponTypeID = DataCollectionHelper.couponFilterList.get(curSelectedTab).id
            couponList = DataCollectionHelper.getCouponListSortByFilter(curCouponTypeID)

            // The presenter is handed the filter list before the list refresh.
            myRewardsPresenter.setCouponFilterHashMap(DataCollectionHelper.couponFilterList)
            this.view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards).adapter?.notifyDataSetChanged()
            checkNoCouponRecord() //Check if the filtered coupon list is empty or not

            this.view!!.findViewById<TabLayout>(R.id.tablayout_myreward_selection).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                // Each tab change replaces couponList with that tab's filtered list, updates the
                // empty state, then redraws the rows.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val curSelectedTab = tab.position
                    val curCouponTypeID = DataCollectionHelper.couponFilterList.get(curSelectedTab).id
                    couponList = DataCollectionHelper.getCouponListSortByFilter(curCouponTypeID)
                    checkNoCouponRecord() //When tab selection changed, it must check if coupon list is empty or not
                    view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards).adapter?.notifyDataSetChanged()
                }
                // Unselecting or reselecting a tab does nothing, so tapping the current tab does
                // not refresh the list.
                override fun onTabUnselected(tab: TabLayout.Tab) {
                }
                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })
        }

        // The record button fetches transfer records first and opens the record screen once the
        // reply arrives.
        this.view!!.findViewById<TextView>(R.id.textview_myrewards_record).setOnClickListener {
            myRewardsPresenter.callGetTransferRecord(object : WebAPIListener<JsonObject> {
                override fun run(t: JsonObject?, status: Boolean) {
                    LoadingHelper.dismiss()

                    // Navigation happens whether or not the call succeeded; a failure only adds
                    // the outdated warning below.
                    navigateToTransferRecord()

                    mainPresenter.showOutdatedWarning(!status)

                }
            })
        }
    }

    /**
     * Registers this fragment as the presenter's current view, hides the bottom bar and action
     * button, and sets the title from a label.
     */
    override fun start() {
        super.start()
        this.mainPresenter.fragmentView = this
        this.mainPresenter.requestBottomNavigationBar(false)
        this.mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)

        this.mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.MyCoupon.title"))
    }

    //Change the background colour of a drawable while retaining its shape
    fun setBackgroundColorAndRetainShape(color: Int, background: Drawable): Drawable {
        // Each supported type is mutated before recolouring so the change stays on this drawable;
        // other types are logged and returned untouched.
        if (background is ShapeDrawable) {
            (background.mutate() as ShapeDrawable).paint.color = color
        } else if (background is GradientDrawable) {
            (background.mutate() as GradientDrawable).setColor(color)
        } else if (background is ColorDrawable) {
            (background.mutate() as ColorDrawable).color = color
        } else {
            Log.w(TAG, "Not a valid background type")
        }
        // Returns the same drawable that was passed in.
        return background
    }

    /**
     * Fills the record button and empty-state text from labels; needs the view to exist, or the !!
     * throws.
     */
    override fun setLabels() {
        super.setLabels()
        this.view!!.findViewById<TextView>(R.id.textview_myrewards_record).text = DataCollectionHelper.getLabel("apps.text.MyCoupon.GiftRecord.btn")
        this.view!!.findViewById<TextView>(R.id.textview_myrewards_norecord).text = DataCollectionHelper.getLabel("apps.text.MyCoupon.NoRecord")
    }
}
