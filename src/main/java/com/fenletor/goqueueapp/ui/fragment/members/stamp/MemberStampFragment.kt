/*
 * Shows the member's stamp card as a five-column grid, with the point total and a redeem button.
 * Each resume asks MemberStampPresenter for the redeemable coupons, stores the reply in
 * DataCollectionHelper's temp coupon value and stamp list, and then attaches a fresh
 * MemberStampAdapter and StampItemDecorator. The adapter reads that shared temp state,
 * tempStampList plus getTempPointData's pointValue, to choose which image each cell shows. The
 * redeem button and a tap on a reward stamp both fetch the coupons again, read "list_coupon_type"
 * into Coupon objects with Gson, and hand them to CouponExchangeFragment. memberStampPresenter is
 * lateinit and assigned in build, so build must run before onResume or any click uses it.
 */
package com.fenletor.goqueueapp.ui.fragment.members.stamp

import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.couponexchange.CouponExchangeFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.Utils
import com.fenletor.goqueueapp.widget.SquareTextView

class MemberStampFragment: GoQueueAppFragment() {

    /**
     * Name this fragment reports to the base class as its back-stack entry.
     */
    override val backStack: String = "memberStamp"

    override lateinit var mainPresenter: MainPresenter
    /**
     * Created in build; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var memberStampPresenter: MemberStampPresenter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_member_stamp,
            container, false
        )
    }

    override fun setLabels() {
        super.setLabels()

        view!!.findViewById<TextView>(R.id.textview_pointsHistory_title).text =
            DataCollectionHelper.getLabel("apps.text.member.MyBonusPoint")
        view!!.findViewById<Button>(R.id.button_pointsHistory_exchange).text = DataCollectionHelper.getLabel("apps.text.member.redeem.btn")

        // The points text is only written when temp point data exists; otherwise the layout's own
        // text stays.
        if(DataCollectionHelper.getTempPointData() != null) {
            view!!.findViewById<TextView>(R.id.textview_pointsHistory_points).text =
                DataCollectionHelper.getTempPointData()!!.pointValue.toString()
        }
        view!!.findViewById<TextView>(R.id.textview_member_stamp_hint).text = DataCollectionHelper.getLabel("apps.text.MyStamp.tips")
    }

    override fun start() {
        super.start()
        // Registers this fragment as the presenter's current view, then hides the bottom
        // navigation and the action button and shows the localized title.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.MyStamp.title"))
    }

    override fun build() {
        super.build()
        memberStampPresenter = MemberStampPresenter(this)

        // The refresh icon is hidden on this screen.
        view!!.findViewById<ImageView>(R.id.imageview_pointsHistory_refresh).visibility = View.GONE

        view!!.findViewById<Button>(R.id.button_pointsHistory_exchange).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The loading indicator is dismissed first, so it ends on success and failure
                // alike.
                memberStampPresenter.callGetRedeemableCoupons(object : WebAPIListener<JsonObject> {
                    override fun run(t: JsonObject?, status: Boolean) {
                        LoadingHelper.dismiss()
                        if (status) {
                            // On success the body is treated as non-null; a JsonNull
                            // "list_coupon_type" means no navigation and no message.
                            if (!t!!.get("list_coupon_type").isJsonNull) {
                                var redeemableCouponsJsonArray = t.getAsJsonArray("list_coupon_type")
                                var gson = Gson()
                                // The anonymous TypeToken keeps the generic ArrayList<Coupon>
                                // type, so Gson builds Coupon objects rather than maps.
                                var redeemableCoupons: ArrayList<Coupon> = gson.fromJson(
                                    redeemableCouponsJsonArray,
                                    object : TypeToken<java.util.ArrayList<Coupon>>() {}.type
                                )
                                navigateToCouponExchange(redeemableCoupons)
                            }
                        } else {
                            // On failure, a null body gets the no-connection dialog, a string
                            // "msg" is shown in a dialog with an empty title, and anything else
                            // falls back to no-connection. Each `activity ?: return` quits quietly
                            // once the fragment is detached.
                            if (t == null) {
                                Utils.showNoConnectionDialog(activity ?: return)
                            } else {
                                // The safe cast yields null when "msg" is absent, JsonNull, an
                                // object or an array, so asString is only read from a primitive.
                                if ((t.get("msg") as? JsonPrimitive)?.asString != null) {
                                    Utils.showDialog(
                                        activity ?: return,
                                        "",
                                        t.get("msg").asString,
                                        true,
                                        false
                                    )
                                } else {
                                    Utils.showNoConnectionDialog(activity ?: return)
                                }
                            }
                        }
                    }
                })
            }
        })
    }


    override fun onResume() {
        super.onResume()

        var itemDecorator = StampItemDecorator(context!!)

        memberStampPresenter.callGetRedeemableCoupons(object :  WebAPIListener<JsonObject>{
            override fun run(t: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()
                // The outdated warning is shown when the request fails, yet the reply is still
                // stored and the grid still rebuilt from it.
                mainPresenter.showOutdatedWarning(!status)

                // Both temp values must be set before the adapter is attached, since getItemCount
                // and onBindViewHolder read tempStampList.
                DataCollectionHelper.setTempCouponValue(t)
                DataCollectionHelper.setTempStampList()

                // Five columns; onCreateViewHolder divides the parent width by the same 5.
                view!!.findViewById<RecyclerView>(R.id.recyclerview_member_stamp).layoutManager = GridLayoutManager(
                    context,
                    5
                )

                view!!.findViewById<RecyclerView>(R.id.recyclerview_member_stamp).adapter = MemberStampAdapter()

                // Removing before adding keeps this decorator instance from being attached twice
                // to the list.
                view!!.findViewById<RecyclerView>(R.id.recyclerview_member_stamp).removeItemDecoration(itemDecorator)
                view!!.findViewById<RecyclerView>(R.id.recyclerview_member_stamp).addItemDecoration(itemDecorator)
            }
        })
    }

    /**
     * Draws the theme's list divider below every visible cell and to the right of every cell
     * outside the last column, and gives last-row items zero offsets.
     */
    inner class StampItemDecorator(val context: Context) : RecyclerView.ItemDecoration() {
        /**
         * obtainStyledAttributes resolves android:listDivider from the context's theme; index 0 in
         * the TypedArray is that attribute. The array is recycled once the drawable is read, and
         * mDivider is null if the theme defines none.
         */
        private var ATTRS = intArrayOf(android.R.attr.listDivider)

        private var mDivider: Drawable?

        init {
            val a = context.obtainStyledAttributes(ATTRS)
            mDivider = a.getDrawable(0)
            a.recycle()
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            drawHorizontal(c, parent)
            drawVertical(c, parent)
        }

        /**
         * Returns -1 when the layout manager is not a GridLayoutManager.
         */
        private fun getSpanCount(parent: RecyclerView): Int {
            // 列数
            var spanCount = -1
            val layoutManager = parent.layoutManager
            if (layoutManager is GridLayoutManager) {

                spanCount = layoutManager.spanCount
            }
            return spanCount
        }

        /**
         * The divider's top edge sits at the child's bottom margin and it is intrinsicHeight tall.
         * It stretches from the left margin past the right margin by intrinsicWidth, so it reaches
         * across the vertical divider beside the cell.
         */
        fun drawHorizontal(c: Canvas, parent: RecyclerView) {
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)

                val params = child.layoutParams as RecyclerView.LayoutParams

                val left = child.left - params.leftMargin
                val right = child.right + params.rightMargin + mDivider!!.intrinsicWidth
                val top = child.bottom + params.bottomMargin
                val bottom = top + mDivider!!.intrinsicHeight

                mDivider!!.setBounds(left, top, right, bottom)
                mDivider!!.draw(c)
            }
        }

        fun drawVertical(c: Canvas, parent: RecyclerView) {
            // 列数
            val spanCount = getSpanCount(parent)
            // 子view的总个数
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                // With 5 columns, children at i = 4, 9, 14 … are skipped, so no line is drawn past
                // the right edge of the grid.
                if ((i + 1) % spanCount == 0) {
                    // 如果是最后一列 , 则不需要绘制右边
                    continue
                }
                val child = parent.getChildAt(i)

                val params = child.layoutParams as RecyclerView.LayoutParams
                // top - 上间距 , 0 -> 下间距
                val top = child.top - params.topMargin
                val bottom = child.bottom + params.bottomMargin
                // 左边距不考虑,
                val left = child.right + params.rightMargin
                val right = left + mDivider!!.intrinsicHeight
                mDivider!!.setBounds(left, top, right, bottom)
                mDivider!!.draw(c)
            }
        }

        /**
         *
         * 判断是否是最后一行
         * @param itemPosition
         * @param parent
         * @return
         */
        fun isLastRow(itemPosition: Int, parent: RecyclerView): Boolean {
                val spanCount = getSpanCount(parent)
                val childCount =  parent.adapter!!.itemCount

                // Example: 12 items and 5 columns give ceil(2.4) = 3 rows. Position 10 gives
                // ceil(11/5) = 3, so it is the last row; position 9 gives ceil(10/5) = 2, so it is
                // not.
                val count = Math.ceil(childCount / spanCount.toDouble()) // total number of rows

                val currentCount = Math.ceil((itemPosition + 1 ) / spanCount.toDouble())
                return !(currentCount < count)

        }


        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            super.getItemOffsets(outRect, view, parent, state)

            // Items in the last row have their offsets cleared to zero.
            if (isLastRow(parent!!.getChildLayoutPosition(view), parent)) {
                outRect?.set(0, 0, 0, 0)
            }
        }

    }

    /**
     * Binds one cell per entry of DataCollectionHelper.tempStampList.
     */
    inner class MemberStampAdapter: RecyclerView.Adapter<MemberStampAdapter.MemberStampViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MemberStampAdapter.MemberStampViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_member_stamp, parent, false)

            val lp =
                view.layoutParams as GridLayoutManager.LayoutParams
            // Example: a parent measured 1000 px wide gives 200 px cells, five to a row.
            lp.width = parent.measuredWidth / 5
            return MemberStampViewHolder(view)
        }

        override fun getItemCount(): Int {
            return DataCollectionHelper.tempStampList.size
        }

        override fun onBindViewHolder(
            holder: MemberStampAdapter.MemberStampViewHolder,
            position: Int
        ) {
            // Cells are numbered from 1, so position 0 shows "1".
            var stampPositionNumber = position+1
            holder.stampTitle.text = stampPositionNumber.toString()

            val tempStampValue = DataCollectionHelper.tempStampList[position]

            var outOfStampReward = false

            if(DataCollectionHelper.tempStampList.isNotEmpty()) {
                // Stamp numbers up to pointValue count as earned. With pointValue 3, stamps 1–3
                // hide the staged reward image: reward stamps (stampStatus true) show rewardImage
                // only, and the others show the number with the stamp image. From stamp 4 on,
                // neither image shows; reward stamps show rewardImageStage and the others show the
                // number.
                if (stampPositionNumber <= DataCollectionHelper.getTempPointData()!!.pointValue)  {
                    holder.rewardImageStage.visibility = View.GONE
                    if(!tempStampValue.stampStatus) {
                        holder.stampTitle.visibility = View.VISIBLE
                        holder.rewardImage.visibility = View.GONE
                    if (stampPositionNumber <= DataCollectionHelper.getTempPointData()!!.pointValue) holder.stampImage.visibility = View.VISIBLE
                    else holder.stampImage.visibility = View.GONE
                   } else {
                        holder.rewardImage.visibility = View.VISIBLE
                        holder.stampTitle.visibility = View.GONE
                        holder.stampImage.visibility = View.GONE
                    }

                } else {
                    holder.rewardImage.visibility = View.GONE
                    holder.stampImage.visibility = View.GONE

                    if(stampPositionNumber <= DataCollectionHelper.tempStampList.size) {
                        if(!tempStampValue.stampStatus) {
                            holder.stampTitle.visibility = View.VISIBLE
                            holder.rewardImageStage.visibility = View.GONE
                        } else {
                            holder.rewardImageStage.visibility = View.VISIBLE
                            holder.stampTitle.visibility = View.GONE
                        }
                    }  else {
                        holder.stampTitle.visibility = View.VISIBLE
                        holder.rewardImageStage.visibility = View.GONE
                    }
                }
            }

            // Only reward stamps (stampStatus true) react to a tap.
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(it: View?) {
                    if(tempStampValue.stampStatus) {
                        // Compares the 0-based position with pointValue, so with pointValue 3,
                        // stamp 4 (position 3) is flagged as out of reward and stamp 3 (position
                        // 2) is not.
                        outOfStampReward = position >= DataCollectionHelper.getTempPointData()!!.pointValue

                        // The reward dialog receives the stamp number, that stamp's titleList and
                        // the flag; its button starts the same coupon fetch and navigation as the
                        // redeem button.
                        memberStampPresenter.callRewardInfoDialog(object :DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                memberStampPresenter.callGetRedeemableCoupons(object : WebAPIListener<JsonObject> {
                                    override fun run(t: JsonObject?, status: Boolean) {
                                        LoadingHelper.dismiss()
                                        if (status) {
                                            if (!t!!.get("list_coupon_type").isJsonNull) {
                                                var redeemableCouponsJsonArray = t.getAsJsonArray("list_coupon_type")
                                                var gson = Gson()
                                                var redeemableCoupons: ArrayList<Coupon> = gson.fromJson(
                                                    redeemableCouponsJsonArray,
                                                    object : TypeToken<java.util.ArrayList<Coupon>>() {}.type
                                                )
                                                navigateToCouponExchange(redeemableCoupons)
                                            }
                                        } else {
                                            // On failure the reward dialog is closed before the
                                            // no-connection dialog opens.
                                            dialog!!.dismiss()
                                            Utils.showNoConnectionDialog(activity ?: return)

                                        }
                                    }
                                })
                            }
                        },stampPositionNumber.toString(), tempStampValue.titleList, outOfStampReward)
                    }
                }
            })
        }

        /**
         * Looks up the four views of a cell once per holder so binding only toggles their
         * visibility and text.
         */
        inner class MemberStampViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val stampImage: ImageView = itemView.findViewById(R.id.imageview_item_stamp)
            val stampTitle: SquareTextView = itemView.findViewById(R.id.textview_item_stamp_number)
            val rewardImage: ImageView = itemView.findViewById(R.id.imageview_item_stamp_gift_achievement)
            val rewardImageStage: ImageView = itemView.findViewById(R.id.imageview_item_stamp_gift_achievement_stage)
        }
    }

    /**
     * Returns without navigating when the fragment has no fragment manager. The new fragment
     * becomes the presenter's view before it replaces this one in frameContent_main.
     */
    fun navigateToCouponExchange( redeemableCoupons: ArrayList<Coupon>) {
        val fm = fragmentManager ?: return
        var fragment = CouponExchangeFragment.newInstance(redeemableCoupons)
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fm, fragment, R.id.frameContent_main)
    }


    companion object {
        @JvmStatic
        fun newInstance() = MemberStampFragment()
    }

    /**
     * Only the points text is refreshed here; the stamp grid is not rebound.
     */
    override fun notifyAdaptersDataSetChanged() {
        if(DataCollectionHelper.getTempPointData() != null) {
            view!!.findViewById<TextView>(R.id.textview_pointsHistory_points).text =
                DataCollectionHelper.getTempPointData()!!.pointValue.toString()
        }
    }
}
