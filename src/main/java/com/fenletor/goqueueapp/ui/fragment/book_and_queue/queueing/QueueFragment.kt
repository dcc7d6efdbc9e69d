/*
 * Lets the user pick a shop, choose a party size within that shop's minimum and maximum pax, and
 * request a normal or fast queue ticket, while listing each queue's current and next numbers under
 * a header row. build() wires the plus and minus buttons, the ticket buttons and pull-to-refresh,
 * then asks QueuePresenter to fill the shop spinner. The spinner's callback and
 * getValueFromShopDetail both copy shop data from the shared DataCollectionHelper into this
 * fragment, reset pplCount to minPax and rebuild the status list. The navigation methods hand the
 * next fragment to mainPresenter before swapping it into the main frame.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.QueueInfo
import com.fenletor.goqueueapp.model.SelectedShopQueueInfo
import com.fenletor.goqueueapp.model.Ticket
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.confirm.QueueConfirmFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.LoginFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.Utils
import kotlinx.android.synthetic.main.fragment_queueing.view.*
import kotlinx.android.synthetic.main.item_queueing_status.view.*
import kotlinx.android.synthetic.main.item_queueing_status_header.view.*

class QueueFragment : GoQueueAppFragment() {

    ///////////////////////////
    // FIELD DECLARATION HERE
    ///////////////////////////

    override lateinit var mainPresenter: MainPresenter
    // Created in build(), so it can only be used after build() has run.
    lateinit var queuePresenter: QueuePresenter

    // Party size shown on screen; while it is 0, both ticket buttons and the stamp hint are
    // disabled.
    var pplCount = 0
    var minPax: Int = 0
    var maxPax: Int = 0
    // Stays null until shop queue data has been read from DataCollectionHelper; several places
    // dereference it with !! once pplCount is nonzero.
    var queueSelectedShopQueueInfo: SelectedShopQueueInfo? = null
    var selectedShopCode: String? = null
    var selectedShopName: String? = null
    // Set only through newInstance; when it is non-empty, getValueFromShopDetail preselects the
    // matching shop.
    var shopCode : String? = null

    companion object {

        @JvmStatic
        fun newInstance(shopCode: String?): QueueFragment {
            val fragment = QueueFragment()
            fragment.shopCode = shopCode
            return fragment
        }
    }

    /////////////////////////////////////////
    // FRAGMENT LIFE CYCLE OVERRIDE HERE
    ////////////////////////////////////////

    override val backStack: String
        get() = "queueing"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_queueing, container, false)
        view.btn_queueing_number_of_ppl_increment.isEnabled = false
        view.btn_queueing_number_of_ppl_decrement.isEnabled = false

        // Because && short-circuits, the !! is only evaluated when pplCount is nonzero, so a
        // freshly created fragment with a count of 0 does not read the still-null shop info.
        view.btn_queueing_fast_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo!!.isFastPass
        view.btn_queueing_normal_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo!!.isNormalPass

        view.textview_queueing_stamp_hint.isEnabled = pplCount != 0

        return view
    }

    override fun start() {
        super.start()

        // MainActivity UI Settings
        mainPresenter.fragmentView = this
        // Hides the bottom navigation bar and action button, and shows the labelled queue title,
        // while this fragment is current.
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, "${DataCollectionHelper.getLabel("apps.text.queue.title")}")

    }

    override fun build() {
        super.build()

        // Starts at 0 so the ticket buttons stay disabled until shop info sets the count to
        // minPax.
        pplCount = 0
        queuePresenter = QueuePresenter(this)

        view.spinner_queueing_shop_shop.onItemSelectedEvenIfUnchangedListener

        view.btn_queueing_number_of_ppl_decrement.setOnClickListener {
            // Stops at minPax and never goes below 0: with minPax 2, a count of 3 drops to 2, and
            // further presses do nothing.
            if (pplCount != minPax) {
                if (pplCount != 0) {
                    pplCount -= 1
                    view.textview_queueing_number_of_ppl.text = pplCount.toString()

                    view.btn_queueing_fast_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo!!.isFastPass
                    view.btn_queueing_normal_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo!!.isNormalPass

                    view.textview_queueing_stamp_hint.isEnabled = pplCount != 0


                }
            }

        }

        // Each change of the count re-applies the same enable rule: the count is nonzero and the
        // shop allows that pass type.
        view.btn_queueing_number_of_ppl_increment.setOnClickListener {
            // Stops once the count equals maxPax: with maxPax 6, a count of 5 rises to 6, and
            // further presses do nothing.
            if (pplCount != maxPax) {
                pplCount += 1
                view.textview_queueing_number_of_ppl.text = pplCount.toString()
                view.btn_queueing_fast_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo!!.isFastPass
                view.btn_queueing_normal_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo!!.isNormalPass

                view.textview_queueing_stamp_hint.isEnabled = pplCount != 0
            }
        }

        // The normal and fast buttons use different listener classes, and both receive this
        // fragment.
        view.btn_queueing_normal_ticket.setOnClickListener(RequestTicketClickListener(this))

        view.btn_queueing_fast_ticket.setOnClickListener(TicketClickListener(this))

        view.refreshlayout_queueing.setOnRefreshListener(QueueRefreshListener(this))

        // The callback runs when the shop spinner request completes; the loading indicator is
        // dismissed first, whether the request succeeded or failed.
        queuePresenter.buildShopSpinner(activity!!, view.spinner_queueing_shop_shop, view.textview_queueing_shop, object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()
                if (status) {

                    // After the loop, the last entry of the list is the selected shop and its
                    // queue list is the shared one; if the list is empty, both keep their previous
                    // values.
                    for (queueSelectedShopInfo in DataCollectionHelper.queueSelectedShopInfoList) {
                        DataCollectionHelper.queueInfoList = queueSelectedShopInfo.queueInfo
                        queueSelectedShopQueueInfo = queueSelectedShopInfo
                    }
                    // With no shop info loaded, the fast-ticket button is disabled and the
                    // counters are left unchanged.
                    if (queueSelectedShopQueueInfo == null) {
                        view.btn_queueing_fast_ticket.isEnabled = false
                        view.btn_queueing_fast_ticket.isEnabled = false
                    } else {
                        minPax = queueSelectedShopQueueInfo!!.selectionMinPax
                        maxPax = queueSelectedShopQueueInfo!!.selectionMaxPax
                        // The count starts at the shop's minimum: with selectionMinPax 1 and
                        // selectionMaxPax 4, the screen shows "1" and the buttons allow values
                        // from 1 to 4.
                        pplCount = minPax
                        selectedShopCode = queueSelectedShopQueueInfo!!.shopCode

                        view.textview_queueing_number_of_ppl.text = pplCount.toString()

                        // The adapter is rebuilt from the shared queue list before the notify
                        // call, so the header and rows match the newly selected shop.
                        loadQueueInfoStatus(DataCollectionHelper.queueInfoList)
                        view.recyclerview_queueing_status.adapter.notifyDataSetChanged()

                        view.btn_queueing_fast_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo!!.isFastPass
                        view.btn_queueing_normal_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo!!.isNormalPass

                        view.textview_queueing_stamp_hint.isEnabled = pplCount != 0
                    }

                } else {

                    // On failure, a non-empty "msg" string from the response is shown as a dialog.
                    // If "msg" is absent or not a primitive, the as? cast yields null and the
                    // no-connection dialog is shown instead.
                    if (t != null) {
                        if (!(t.get("msg") as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                            Utils.showDialog(activity!!, "", t.get("msg").asString, true, false)
                            return
                        }
                    }
                    Utils.showNoConnectionDialog(activity!!)
                }
            }
        }, "${DataCollectionHelper.getLabel("apps.text.booking.shop")}")
        // Runs straight after the spinner request is issued and reads whatever
        // DataCollectionHelper holds at that moment.
        getValueFromShopDetail()

        // The visible button stands in for the spinner and opens its dropdown.
        view.button_queueing_shop_shop.setOnClickListener {
            view.spinner_queueing_shop_shop.performClick()
        }
    }

    override fun setLabels() {
        super.setLabels()

        // Re-shows the current count, so the field reflects pplCount whenever the labels are
        // refreshed.
        view.textview_queueing_number_of_ppl.text = pplCount.toString()
        view.textview_queueing_shop_title.text = "${DataCollectionHelper.getLabel("apps.text.queue.shop")}"
        view.textview_queueing_number_of_ppl_title.text = "${DataCollectionHelper.getLabel("apps.text.queue.pax")}"

        // Logged-in users see a different stamp tip from guests.
        if(DataCollectionHelper.isLoggedIn) {
            view.textview_queueing_stamp_hint.text = "${DataCollectionHelper.getLabel("apps.text.queue.GainStampsLogin.tips")}"
        } else{
            view.textview_queueing_stamp_hint.text = "${DataCollectionHelper.getLabel("apps.text.queue.GainStamps.tips")}"
        }
        view.btn_queueing_normal_ticket.text = "${DataCollectionHelper.getLabel("apps.text.queue.ConfirmQueue.btn")}"
        view.btn_queueing_fast_ticket.text = "${DataCollectionHelper.getLabel("apps.text.queue.FastQueue.btn")}"
        view.textview_queueing_fast_ticket_hint.text = "${DataCollectionHelper.getLabel("apps.text.queue.FastQueue.tips")}"
        view.textview_queueing_shop.hint = "${DataCollectionHelper.getLabel("apps.text.booking.shop.placeholder")}"
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        Log.i("PPLCOUNT", pplCount.toString())
        // Unlike the other places, this explicitly checks for null shop info, so resuming before
        // any shop has loaded leaves both buttons disabled.
        view.btn_queueing_fast_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo != null && queueSelectedShopQueueInfo!!.isFastPass
        view.btn_queueing_normal_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo != null && queueSelectedShopQueueInfo!!.isNormalPass
    }

    /////////////////
    // METHOD HERE
    /////////////////
    fun getValueFromShopDetail(){
        // Acts only when a shop code was passed to newInstance; otherwise the user has to choose a
        // shop from the spinner.
        if (!this.shopCode.isNullOrEmpty()) {
            // For each shop-info entry, the shop list is scanned for the passed code, and the
            // matching shop is selected in the spinner and its name shown. The values left after
            // the loop come from the last entry.
            for (queueSelectedShopInfo in DataCollectionHelper.queueSelectedShopInfoList) {
                DataCollectionHelper.queueInfoList = queueSelectedShopInfo.queueInfo
                queueSelectedShopQueueInfo = queueSelectedShopInfo
                // A null entry disables the fast-ticket button and returns before the count and
                // status list are updated.
                if (queueSelectedShopQueueInfo == null) {
                    view.btn_queueing_fast_ticket.isEnabled = false
                    view.btn_queueing_fast_ticket.isEnabled = false
                    return
                } else {
                    for (i in 0 until DataCollectionHelper.queueShopList.size) {
                        if (DataCollectionHelper.queueShopList[i].shopCode == shopCode) {
                            Log.i("SHOPCODE", DataCollectionHelper.queueShopList[i].shopCode)
                            // Spinner entries are offset by two from queueShopList (header, then
                            // placeholder), so the shop at list index 0 selects spinner entry 2.
                            view.spinner_queueing_shop_shop.setSelection(i + 2)
                            view.textview_queueing_shop.text = DataCollectionHelper.queueShopList[i].shopName
                        }
                    }
                }
            }

            // Applies the same setup as the spinner callback: the count is reset to minPax, the
            // buttons are re-evaluated, and the status list is rebuilt.
            minPax = queueSelectedShopQueueInfo!!.selectionMinPax
            maxPax = queueSelectedShopQueueInfo!!.selectionMaxPax
            pplCount = minPax
            selectedShopCode = queueSelectedShopQueueInfo!!.shopCode

            view.btn_queueing_fast_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo!!.isFastPass
            view.btn_queueing_normal_ticket.isEnabled = pplCount != 0 && queueSelectedShopQueueInfo!!.isNormalPass

            view.textview_queueing_stamp_hint.isEnabled = pplCount != 0
            view.textview_queueing_number_of_ppl.text = pplCount.toString()

            loadQueueInfoStatus(DataCollectionHelper.queueInfoList)
            view.recyclerview_queueing_status.adapter.notifyDataSetChanged()
        }
    }

    fun loadQueueInfoStatus(queueInfoList: ArrayList<QueueInfo>) {
        // Each call installs a fresh layout manager and adapter, replacing the previous list
        // instead of updating it.
        view.recyclerview_queueing_status.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val adapter = TicketStatusAdapter(queueInfoList)
        // The header must be attached before the adapter is set, because the adapter's header
        // holder depends on mHeaderView.
        setHeaderView(view.recyclerview_queueing_status, adapter)
        view.recyclerview_queueing_status.adapter = adapter

    }

    fun navigateToConfirmPage(ticket: Ticket, queueInfoList: ArrayList<QueueInfo>) {
        // The ticket and the current queue list are passed to the confirm page in
        // QUEUE_CODE_CONFIRM mode.
        val fragmentToGo = QueueConfirmFragment.newInstance(ticket, queueInfoList, QueueConfirmFragment.QUEUE_CODE_CONFIRM)
        // mainPresenter is pointed at the new fragment before the fragment swap happens.
        mainPresenter.fragmentView = fragmentToGo
        ActivityUtils.changeFragmentTo(fragmentManager!!, fragmentToGo, R.id.frameContent_main)
    }

    // Hands the login fragment to mainPresenter and swaps it into the main frame, in the same way
    // as the confirm page.
    fun navigateToLoginPage() {
        val fragmentToGo = LoginFragment.newInstance()
        mainPresenter.fragmentView = fragmentToGo
        ActivityUtils.changeFragmentTo(fragmentManager!!, fragmentToGo, R.id.frameContent_main)
    }

    fun setHeaderView(rv: RecyclerView, adapter: TicketStatusAdapter) {
        // Inflated against the RecyclerView, without attaching it, so its layout parameters come
        // from the list.
        val hv = layoutInflater.inflate(R.layout.item_queueing_status_header, rv, false)

        hv.textview_queueing_status_status.text = "${DataCollectionHelper.getLabel("apps.text.queue.QueueStatus")}"

        // Visibility follows the shared DataCollectionHelper.queueInfoList, which both callers
        // assign before building the adapter. An empty queue list hides the status title.
        if (DataCollectionHelper.queueInfoList.isEmpty()) {
            hv.textview_queueing_status_status.visibility = View.GONE
        } else {
            hv.textview_queueing_status_status.visibility = View.VISIBLE
        }

        adapter.setHeaderView(hv)
    }

    // Position 0 is the header, and queue entry i is shown at position i + 1.
    inner class TicketStatusAdapter(val queueInfoList: ArrayList<QueueInfo>) : RecyclerView.Adapter<TicketStatusAdapter.TicketStatusViewHolder>() {

        private var TYPE_HEADER = 0
        private val TYPE_NORMAL = 1
        var mHeaderView: View? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketStatusViewHolder {
            var holder: TicketStatusViewHolder
            if (viewType == TYPE_HEADER) {
                // The header holder wraps mHeaderView, so setHeaderView must run before the
                // RecyclerView asks for position 0.
                holder = TicketStatusViewHolder(mHeaderView!!)
            } else {
                val view = LayoutInflater.from(this@QueueFragment.context).inflate(R.layout.item_queueing_status, parent, false)
                holder = TicketStatusViewHolder(view)
            }
            return holder
        }

        override fun onBindViewHolder(holder: TicketStatusViewHolder, position: Int) {
            if (getItemViewType(position) == TYPE_HEADER) {

            } else {
                // Subtracting one skips the header: position 1 shows queueInfoList[0], and
                // position 3 shows queueInfoList[2].
                val queueInfo = queueInfoList[position - 1]
                holder.currentNumber.text = queueInfo.queueCurrentDisplayNo
                holder.nextNumber.text = queueInfo.queueNextDisplayNo
                holder.pplLabel.text = queueInfo.queueLabel
                // Rows whose prefix is "V" hide the current-number title and value but keep their
                // space, so the next-number column does not shift; other rows show them.
                if (queueInfo.perfix == "V") {
                    holder.currentNumberTitle.visibility = View.INVISIBLE
                    holder.currentNumber.visibility = View.INVISIBLE
                } else {
                    holder.currentNumberTitle.visibility = View.VISIBLE
                    holder.currentNumber.visibility = View.VISIBLE
                }
                holder.currentNumberTitle.text = "${DataCollectionHelper.getLabel("apps.text.queue.CurrentNo")}"
                holder.nextNumberTitle.text = "${DataCollectionHelper.getLabel("apps.text.queue.NextNo")}"
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) TYPE_HEADER else TYPE_NORMAL
        }

        /**
         * One extra item accounts for the header row; an empty queue list still yields a count of
         * 1.
         */
        override fun getItemCount(): Int = queueInfoList.size + 1

        fun setHeaderView(headerView: View) {
            mHeaderView = headerView
            // Tells the RecyclerView that the header now occupies position 0.
            notifyItemInserted(0)
        }

        /**
         * Header holders wrap the header layout, so these row fields are only read for the normal
         * rows.
         */
        inner class TicketStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val currentNumber = itemView.textview_queueing_item_current_number
            val nextNumber = itemView.textview_queueing_item_next_number
            val pplLabel = itemView.textview_queueing_item_number_of_ppl
            val currentNumberTitle = itemView.textview_queueing_item_current_number_title
            val nextNumberTitle = itemView.textview_queueing_item_next_number_title
        }

    }
}
