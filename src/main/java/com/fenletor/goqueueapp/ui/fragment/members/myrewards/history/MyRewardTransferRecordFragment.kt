/*
 * Shows the member's coupon transfer records from DataCollectionHelper.reassignedCouponList, or an
 * empty-state layout when there are none. build() switches visibility between the empty layout and
 * the RecyclerView. It then wires up a spacing decoration, a vertical layout manager and an
 * adapter whose position 0 is a header inflated by setHeaderView. start() registers the fragment
 * with mainPresenter, hides the bottom bar and action button, and sets the title. setLabels()
 * fills the empty-state text. The adapter reads the same list field as build, so its row count is
 * the list size plus one for the header.
 */
package com.fenletor.goqueueapp.ui.fragment.members.myrewards.history

import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.mikhaellopez.circularimageview.CircularImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment

import kotlin.jvm.JvmStatic

class MyRewardTransferRecordFragment : GoQueueAppFragment() {
    override lateinit var mainPresenter: MainPresenter
    override val backStack = "myRewardTransferRecord"

    /**
     * A single instance is kept so build can remove it before adding it again.
     */
    val itemDecorator = TransferRecordItemDecorator()
    /**
     * Holds the list reference read when the fragment is constructed. The empty check in build and
     * the adapter's count and binding both use this field.
     */
    private var reassignedCouponList = DataCollectionHelper.reassignedCouponList
    val imageLoader = ImageLoader.getInstance()

    companion object {
        @JvmStatic
        fun newInstance() = MyRewardTransferRecordFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_member_transfer_record, container, false)
    }

    override fun build() {
        super.build()
        // An empty list still gets an adapter below, with an item count of 1 for the header, but
        // the RecyclerView is hidden.
        if (reassignedCouponList.isEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.layout_transfer_record_norecord).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerview_transfer_record).visibility =
                View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerview_transfer_record).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layout_transfer_record_norecord).visibility =
                View.GONE
        }
        // Removing first stops repeated build calls from stacking the same decoration, which would
        // add the offsets again for every item.
        requireView().findViewById<RecyclerView>(R.id.recyclerview_transfer_record)
            .removeItemDecoration(itemDecorator)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_transfer_record)
            .addItemDecoration(itemDecorator)

        requireView().findViewById<RecyclerView>(R.id.recyclerview_transfer_record).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // A fresh adapter is created on every build, so rows always rebind from the current
        // contents of reassignedCouponList.
        var adapter = MyRewardsHistoryAdapter()
        // The header must be set before the adapter creates holders, because onCreateViewHolder
        // dereferences mHeaderView with !! for position 0.
        setHeaderView(requireView().findViewById(R.id.recyclerview_transfer_record), adapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_transfer_record).adapter =
            adapter
    }

    override fun start() {
        super.start()
        // mainPresenter is lateinit, so it must be assigned before start runs or this access
        // throws.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(
            MainActivity.TITLE_TEXT,
            DataCollectionHelper.getLabel("apps.text.gift.TransferRecord.title")
        )
    }

    override fun setLabels() {
        super.setLabels()
        requireView().findViewById<TextView>(R.id.textview_transfer_record_norecord).text =
            DataCollectionHelper.getLabel("apps.text.gift.TransferRecord.NoRecord")
    }

    /**
     * Gives every item, header included, 8dp on each side, converted to pixels with the screen
     * density. For example, a density of 2.0 gives 16px. Adjacent rows therefore sit 16dp apart.
     */
    inner class TransferRecordItemDecorator : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect?,
            view: View?,
            parent: RecyclerView?,
            state: RecyclerView.State?
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (outRect != null) {
                outRect.left =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8.0f,
                        resources.displayMetrics
                    ).toInt()
            }
            if (outRect != null) {
                outRect.right =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8.0f,
                        resources.displayMetrics
                    ).toInt()
            }
            if (outRect != null) {
                if (parent != null && parent.getChildAdapterPosition(view) == 0) {

                }
                outRect.top =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8.0f,
                        resources.displayMetrics
                    ).toInt()
            }
            if (outRect != null) {
                if (parent?.getChildAdapterPosition(view) == parent?.childCount?.minus(1)) {

                }
                outRect.bottom =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8.0f,
                        resources.displayMetrics
                    ).toInt()
            }
        }

    }

    /**
     * Position 0 is the header view. Positions 1 to size map to list indices 0 to size-1.
     */
    inner class MyRewardsHistoryAdapter : RecyclerView.Adapter<MyRewardsHistoryAdapter.MyRewardsHistoryViewHolder>() {
        var mHeaderView: View? = null
        private var TYPE_HEADER = 0
        private val TYPE_NORMAL = 1

        /**
         * Header holders wrap the one shared mHeaderView instead of inflating a new view.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRewardsHistoryViewHolder {
            var holder: MyRewardsHistoryViewHolder
            if (viewType == TYPE_HEADER) {
                holder = MyRewardsHistoryViewHolder(mHeaderView!!)

            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.item_transfer_record_coupon, parent, false)
                holder = MyRewardsHistoryViewHolder(view)
            }
            return holder
        }

        override fun onBindViewHolder(holder: MyRewardsHistoryViewHolder, position: Int) {
            if (getItemViewType(position) == TYPE_HEADER) {

            } else {

                // Position 0 is the header, so records are offset by one
                val curTransferRecord = reassignedCouponList[position - 1]
                // The image is fetched asynchronously by Universal Image Loader into the circular
                // view.
                imageLoader.displayImage(curTransferRecord.imagePath, holder.recordImage)
                // This text is always overwritten by the send or receive label set below.
                holder.recordType?.text = curTransferRecord.couponTypeName
                holder.recordName?.text = curTransferRecord.couponTypeName
                holder.recordRefNo?.text = curTransferRecord.couponReassignCode
                holder.recordDate?.text = curTransferRecord.reassignDate

                // Titles are looked up per bind from DataCollectionHelper labels.
                holder.recordRefTitle?.text = DataCollectionHelper.getLabel("apps.text.gift.RefNo")
                holder.recordDateTitle?.text =DataCollectionHelper.getLabel("apps.text.common.date")

                // bolSend picks both the label and the background drawable, so the two stay in
                // step.
                if (curTransferRecord.bolSend) {
                    holder.recordType?.text = DataCollectionHelper.getLabel("apps.text.gift.send")
                    // context!! throws if the fragment is detached while a row is bound.
                    holder.recordTypeLayout?.background = ContextCompat.getDrawable(context!!, R.drawable.background_button_round_transfer_send)
                } else {
                    holder.recordType?.text = DataCollectionHelper.getLabel("apps.text.gift.receive")
                    holder.recordTypeLayout?.background = ContextCompat.getDrawable(context!!, R.drawable.background_button_round_transfer_receive)
                }

            }

        }

        /**
         * Only position 0 is the header. With 3 records, positions 1 to 3 are TYPE_NORMAL.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return TYPE_HEADER
            } else {
                return TYPE_NORMAL
            }
        }

        override fun getItemCount(): Int {
            // The extra 1 is the header row, so the count is never zero.
            return reassignedCouponList.size +1

        }

        /**
         * In build this is called before the adapter is attached, so the insert notification has
         * no observer yet.
         */
        fun setHeaderView(headerView: View) {
            mHeaderView = headerView
            notifyItemInserted(0)
        }

        /**
         * Shared by header and rows. In the header layout these ids are not found and the fields
         * stay null, which is why binding uses ?. on each one.
         */
        inner class MyRewardsHistoryViewHolder : RecyclerView.ViewHolder {

            val recordImage: CircularImageView?
            val recordTypeLayout: ConstraintLayout?
            val recordType: TextView?
            val recordName: TextView?
            val recordRefTitle:TextView?
            val recordRefNo: TextView?
            val recordDateTitle:TextView?
            val recordDate: TextView?

            constructor(itemView: View) : super(itemView) {
                recordImage = itemView.findViewById(R.id.circularimageview_transfer_record_image)
                recordTypeLayout = itemView.findViewById(R.id.layout_transfer_record_coupon_type)
                recordType = itemView.findViewById(R.id.textview_transfer_record_type)
                recordName = itemView.findViewById(R.id.textview_transfer_record_Name)
                recordRefTitle = itemView.findViewById(R.id.textview_transfer_record_coupon_ref_title)
                recordRefNo = itemView.findViewById(R.id.textview_transfer_record_coupon_ref_no)
                recordDateTitle =itemView.findViewById(R.id.textview_transfer_record_coupon_date_title)
                recordDate = itemView.findViewById(R.id.textview_transfer_record_coupon_date)
            }

        }

    }

    /**
     * Inflating with recyclerView as the parent gives the header RecyclerView layout params.
     * attachToRoot is false because the RecyclerView adds the view itself.
     */
    fun setHeaderView(recyclerView: RecyclerView, adapter: MyRewardsHistoryAdapter) {

        // The header shows the "latest" label. No other field in it is bound by the adapter.
        var headerView = layoutInflater.inflate(R.layout.item_member_transfer_record_header, recyclerView, false)
        headerView.findViewById<TextView>(R.id.textview_transfer_record_updated).text =
            DataCollectionHelper.getLabel("apps.text.gift.latest")

        adapter.setHeaderView(headerView)
    }

}
