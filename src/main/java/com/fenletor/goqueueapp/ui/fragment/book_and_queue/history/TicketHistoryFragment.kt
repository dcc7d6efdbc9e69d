/*
 * Shows the user's ticket history on two tabs, queue tickets and bookings, which share one
 * RecyclerView and one "no record" panel. Selecting a tab, or resuming the fragment, asks
 * TicketHistoryPresenter to fetch data for that tab. The callbacks then rebuild the list's adapter
 * from lists held in DataCollectionHelper and switch between the list and the empty panel. The
 * booking tab chains two calls: history first, then shop info, but only when the first call
 * reports success. ticketHistoryPresenter is lateinit and assigned only in build(), so build()
 * must run before onResume() or any tab selection uses it.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.history

import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.QueueInfo
import com.fenletor.goqueueapp.model.Ticket
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.confirm.BookingConfirmFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.confirm.QueueConfirmFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.Utils

/**
 * Implements the group expand and collapse listeners so the booking list's
 * RecyclerViewExpandableItemManager can call back into this fragment; both callbacks are empty.
 */
class TicketHistoryFragment : GoQueueAppFragment(), RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {

    // region VAR
    private var mRecyclerViewExpandableItemManager: RecyclerViewExpandableItemManager? = null
    /**
     * Created in build() with this fragment passed in; every data fetch on this screen goes
     * through it.
     */
    lateinit var ticketHistoryPresenter: TicketHistoryPresenter
    /**
     * Today's date formatted as yyyy-MM-dd, computed once in build() from the presenter's clock
     * and sent with every queue-history request.
     */
    var currentDate: String? = null

    // endregion
    var eimSavedState: Parcelable? = null
    /**
     * Bundle key read in onCreateView to fill eimSavedState.
     */
    private val SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager"

    override val backStack: String?
        get() = null

    /**
     * Assigned from outside the fragment; onStart dereferences it, so it must be set before the
     * fragment starts.
     */
    override lateinit var mainPresenter: MainPresenter
    /**
     * Only inflates the layout and restores state; the tabs and lists are built later in build(),
     * which reads the layout through the view property.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_ticket_history, container, false)

        eimSavedState = savedInstanceState?.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER)

        if (savedInstanceState != null) {
            // Restores the tab that was chosen before recreation, defaulting to 0 (queue); build()
            // then selects that tab.
            selectedTabPosition = savedInstanceState.getInt("curChoice", 0)
        }

        return view
    }

    /**
     * 0 means the queue tab and 1 the booking tab; it decides what onResume fetches and is saved
     * under "curChoice".
     */
    var selectedTabPosition = 0

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the tab index so onCreateView can restore it after recreation.
        outState.putInt("curChoice", selectedTabPosition)
    }

    override fun onStart() {
        super.onStart()
        // Registers this fragment as the presenter's active view, then sets up the host screen:
        // bottom bar shown, action button hidden, title taken from the label table.
        this.mainPresenter.fragmentView = this
        this.mainPresenter.requestBottomNavigationBar(true)
        this.mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        this.mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT,DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.title"))
    }

    override fun build() {
        super.build()


        ticketHistoryPresenter = TicketHistoryPresenter(this)
        // Fixed at build time, so a screen left open past midnight keeps requesting the earlier
        // date.
        currentDate = Utils.formatDateToString(ticketHistoryPresenter.getCurrentDateTime(),"yyyy-MM-dd")
        val inflater = activity!!.layoutInflater
        //Tab1
        val queueView: View = inflater.inflate(R.layout.tab_ticket_history, null)
        // Each tab gets a custom view from tab_ticket_history that holds a label and an indicator
        // image; that image is what marks the selected tab.
        val queueTab = view!!.findViewById<TabLayout>(R.id.tablayout_ticket_history).newTab().apply {
            customView = queueView }
        val queueText: TextView = queueView.findViewById(R.id.textview_tab_ticket_history_custom)
        queueText.text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.queuing.tab")
        // Tabs are added in this order, so the queue tab sits at position 0 and the booking tab at
        // position 1, matching the when branches below.
        view!!.findViewById<TabLayout>(R.id.tablayout_ticket_history).addTab(queueTab)
        //Tab2
        val bookingView = activity!!.layoutInflater.inflate(R.layout.tab_ticket_history, null)
        val bookingTab = (view!!.findViewById(R.id.tablayout_ticket_history) as TabLayout).newTab().apply { customView = bookingView }
        val bookingText = bookingView.findViewById<TextView>(R.id.textview_tab_ticket_history_custom)
        bookingText.text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.booking.tab")
        view!!.findViewById<TabLayout>(R.id.tablayout_ticket_history).addTab(bookingTab)

        // The restored tab is selected before the listener is attached, so no fetch starts here;
        // the first load comes from onResume.
        view!!.findViewById<TabLayout>(R.id.tablayout_ticket_history).getTabAt(selectedTabPosition)!!.select()
        val selectedTab =  view!!.findViewById<TabLayout>(R.id.tablayout_ticket_history).getTabAt(selectedTabPosition)!!
        // The indicator is shown by hand because the listener did not run for this initial
        // selection.
        selectedTab.customView!!.findViewById<View>(R.id.imageview_tab_ticket_history_custom).visibility = View.VISIBLE

        view!!.findViewById<TabLayout>(R.id.tablayout_ticket_history).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // do nothing
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // do nothing
            }

            // Swaps the indicator between the two custom views and starts the fetch for the new
            // tab. selectedTabPosition is updated as soon as the request starts, not when it
            // returns. Positions other than 0 and 1 do nothing.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabPosition = tab.position
                when (tabPosition) {
                    0 -> {
                        bookingView.findViewById<View>(R.id.imageview_tab_ticket_history_custom).visibility = View.INVISIBLE
                        queueView.findViewById<View>(R.id.imageview_tab_ticket_history_custom).visibility = View.VISIBLE
                        // Logs the cached queue list as JSON; it still holds the previous result,
                        // because the new fetch starts on the next line.
                        Log.i("tickethistory",Gson().toJson(DataCollectionHelper.queueHistoryList))
                        // The callback redraws whatever the status is, so after a failed request
                        // the list shows whatever queueHistoryList currently holds.
                        ticketHistoryPresenter.callGetShopQueueHistory(object : WebAPIListener<JsonObject> {
                            override fun run(response: JsonObject?, status: Boolean) {
                                initQueueHistoryRecyclerview()
                                switchQueueingNoRecordPage()
                            }
                        }, currentDate!!,DataCollectionHelper.regID!!)
                        selectedTabPosition = tabPosition
                        return
                    }
                    1 -> {
                        bookingView.findViewById<View>(R.id.imageview_tab_ticket_history_custom).visibility = View.VISIBLE
                        queueView.findViewById<View>(R.id.imageview_tab_ticket_history_custom).visibility = View.INVISIBLE
                        ticketHistoryPresenter.callGetBookingHistory(object : WebAPIListener<JsonObject> {
                            override fun run(response: JsonObject?, status: Boolean) {
                                // Shop info is requested only after the history call succeeds; on
                                // failure the list is rebuilt straight away from the data
                                // DataCollectionHelper already holds.
                                if(status){
                                    ticketHistoryPresenter.callGetBookingShopInfo(object : WebAPIListener<JsonObject>{
                                        override fun run(response: JsonObject?, status: Boolean) {
                                            notifyAdaptersDataSetChanged()
                                            switchBookingNoRecordPage()
                                        }
                                    },DataCollectionHelper.regID!!)
                                }
                                else{
                                    notifyAdaptersDataSetChanged()
                                    switchBookingNoRecordPage()
                                }
                            }
                        },DataCollectionHelper.regID!!)
                        selectedTabPosition = tabPosition
                        return
                    }
                }
            }
        })
    }

    override fun setLabels() {
        super.setLabels()
        // Sets the queuing text by default; the two switch methods overwrite it for the tab being
        // shown.
        view!!.findViewById<TextView>(R.id.textview_ticket_history_norecord).text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.QueuingNoRecord")
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, for example when coming back from a confirm screen, for
        // whichever tab selectedTabPosition names.
        when (selectedTabPosition) {
            0 -> {
                ticketHistoryPresenter.callGetShopQueueHistory(object : WebAPIListener<JsonObject> {
                    override fun run(response: JsonObject?, status: Boolean) {
                        initQueueHistoryRecyclerview()
                        switchQueueingNoRecordPage()
                    }
                },currentDate!!,DataCollectionHelper.regID!!)
        }
        1 -> {
             ticketHistoryPresenter.callGetBookingHistory(object : WebAPIListener<JsonObject> {
                override fun run(response: JsonObject?, status: Boolean) {
                    if(status)
                         ticketHistoryPresenter.callGetBookingShopInfo(object : WebAPIListener<JsonObject> {
                             override fun run(response: JsonObject?, status: Boolean) {
                                     notifyAdaptersDataSetChanged()
                                     switchBookingNoRecordPage()
                             }
                        },DataCollectionHelper.regID!!)
                    else {
                       notifyAdaptersDataSetChanged()
                       switchBookingNoRecordPage()
                       // The loading indicator is dismissed here as well as inside
                       // initRecyclerview, which notifyAdaptersDataSetChanged reaches.
                       LoadingHelper.dismiss()
                    }
                }
            },DataCollectionHelper.regID!!)
         }}
    }

    override fun onDestroyView() {
        if (mRecyclerViewExpandableItemManager != null) {
            // Releases the manager while its RecyclerView still exists, then nulls the field so
            // initRecyclerview does not release the same instance a second time.
            mRecyclerViewExpandableItemManager!!.release()
            mRecyclerViewExpandableItemManager = null
        }
        super.onDestroyView()
    }

    override fun onGroupCollapse(groupPosition: Int, fromUser: Boolean, payload: Any?) {
    }

    override fun onGroupExpand(groupPosition: Int, fromUser: Boolean, payload: Any?) {
    }

    /**
     * Rebuilds the whole booking list instead of notifying an existing adapter, and passes no
     * saved state, so every group falls back to the expanded default.
     */
    override fun notifyAdaptersDataSetChanged() {
        this.initRecyclerview(view!!,null)
    }

    //region BOOKING
    fun initRecyclerview(view:View, eimSavedState: Parcelable?) {
        // Called before bookingHistoryList is read further down; keep this order when editing.
        DataCollectionHelper.setBookingHistoryList()
        if (mRecyclerViewExpandableItemManager != null) {
            // Each rebuild creates a new manager for the same RecyclerView, so the previous one is
            // released first.
            mRecyclerViewExpandableItemManager!!.release()
        }
        // The local name shadows the field; the next line stores it in the field so onDestroyView
        // and the next rebuild can release it.
        val mRecyclerViewExpandableItemManager = RecyclerViewExpandableItemManager(eimSavedState)
        this.mRecyclerViewExpandableItemManager = mRecyclerViewExpandableItemManager

        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(this)
        mRecyclerViewExpandableItemManager.setOnGroupCollapseListener(this)
        // With a null saved state, every booking group starts expanded.
        mRecyclerViewExpandableItemManager.setDefaultGroupsExpandedState(true)
        LoadingHelper.dismiss()
        val myItemList = DataCollectionHelper.bookingHistoryList
        val myItemAdapter = TicketHistoryAdapter(myItemList,this,mRecyclerViewExpandableItemManager)
        // The wrapped adapter adds the expand and collapse handling, so it, and not myItemAdapter,
        // is the adapter placed on the RecyclerView.
        val mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(myItemAdapter)
        val mLayoutManager = LinearLayoutManager(context)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history).layoutManager = mLayoutManager
        this.view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history).adapter =mWrappedAdapter
        (this.view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history).getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        // Attached last, once the layout manager and the wrapped adapter are in place.
        mRecyclerViewExpandableItemManager.attachRecyclerView(this.view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history))
    }
    //endregion
    //region QUEUING
    fun initQueueHistoryRecyclerview (){
        // The queue tab reuses the same RecyclerView, replacing any expandable booking adapter
        // with a plain, non-expandable one.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history)
        val llm = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = llm
        val queueHistoryAdapter = QueueHistoryAdapter(DataCollectionHelper.queueHistoryList)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history).adapter = queueHistoryAdapter
        LoadingHelper.dismiss()
    }
    //endregion
    fun switchBookingNoRecordPage(){
        // An empty booking list hides the RecyclerView with INVISIBLE and shows the panel with the
        // booking-specific text. Any other case shows the list and removes the panel.
        if(DataCollectionHelper.bookingHistoryList.isEmpty()) {
            view!!.findViewById<ConstraintLayout>(R.id.layout_ticket_history_norecord).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history).visibility = View.INVISIBLE
            view!!.findViewById<TextView>(R.id.textview_ticket_history_norecord).text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.BookingNoRecord")
        }
        else{
            view!!.findViewById<ConstraintLayout>(R.id.layout_ticket_history_norecord).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history).visibility = View.VISIBLE
        }
    }

    fun switchQueueingNoRecordPage(){
        // Same switch as for bookings, but driven by queueHistoryList; here the list is hidden
        // with GONE and the queuing text is used.
        if(DataCollectionHelper.queueHistoryList.isEmpty()) {
            view!!.findViewById<ConstraintLayout>(R.id.layout_ticket_history_norecord).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.textview_ticket_history_norecord).text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.QueuingNoRecord")
        }
        else{
            view!!.findViewById<ConstraintLayout>(R.id.layout_ticket_history_norecord).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history).visibility = View.VISIBLE
        }
    }

    /**
     * Hands the new fragment to the presenter before swapping it into frameContent_main, so the
     * presenter's callbacks go to the detail screen.
     */
    fun navigateToQueueDetail(ticket:Ticket, queueInfoList:java.util.ArrayList<QueueInfo>){
        val fragment = QueueConfirmFragment.newInstance(ticket,queueInfoList,QueueConfirmFragment.QUEUE_CODE_HISTORY)
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
    }

    fun navigateToBookingConfirm(){
        // Only the history mode code is passed; nothing from a tapped row goes through this
        // method.
        val fragment = BookingConfirmFragment.newInstance(BookingConfirmFragment.BOOKING_CODE_HISTORY)
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, fragment, R.id.frameContent_main)
    }

    /**
     * Flat adapter for the queue tab, one row per Ticket, showing the ticket number, the shop name
     * and a localized caption.
     */
    inner class QueueHistoryAdapter(val queueHistoryList:ArrayList<Ticket>) : RecyclerView.Adapter<QueueHistoryAdapter.TicketStatusViewHolder>(){

        inner class TicketStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val yourNumber = itemView.findViewById<TextView>(R.id.textview_queueing_history_your_number)
            val shopName = itemView.findViewById<TextView>(R.id.textview_queueing_history_shop_name)
            val yourNumberTitle = itemView.findViewById<TextView>(R.id.textview_queueing_history_your_number_title)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketStatusViewHolder {
            // Inflates through the outer fragment's context, which this inner class can reach.
            return TicketStatusViewHolder(LayoutInflater.from(context).inflate(R.layout.item_queueing_history, parent, false))
        }

        override fun getItemCount(): Int {
            return queueHistoryList.size
        }

        override fun onBindViewHolder(holder: TicketStatusViewHolder, position: Int) {
            val queueTicket = queueHistoryList[position]
            holder.yourNumber.text = queueTicket.displayTicketNo
            holder.shopName.text = queueTicket.shopName
            holder.yourNumberTitle.text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.YourNo")
            // The listener is set again on every bind, so a recycled row always opens the ticket
            // now at its position; every row passes the same shared queueInfoList.
            holder.itemView.setOnClickListener {
                navigateToQueueDetail(queueTicket,DataCollectionHelper.queueInfoList)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): TicketHistoryFragment {
            // Takes no arguments; the tab position and the data come from saved state and
            // DataCollectionHelper.
            return TicketHistoryFragment()
        }
    }

}
