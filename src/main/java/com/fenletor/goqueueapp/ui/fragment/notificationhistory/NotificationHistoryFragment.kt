/*
 * Shows the inbox list of notifications, pages in older ones as the user scrolls, and opens detail
 * screens from its rows. build() creates the presenter and asks for the first page. The reply
 * fills the shared lists in DataCollectionHelper and then calls switchNotificationHistoryPage,
 * which either attaches a new adapter over currentDisplayNotificationList or shows the no-record
 * layout. Later pages are requested with the id of the last displayed item, and the adapter's load
 * state reports whether more may follow. The adapter only exists after a first non-empty reply,
 * and both paging and onResume depend on that order.
 */
package com.fenletor.goqueueapp.ui.fragment.notificationhistory

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.model.News
import com.fenletor.goqueueapp.model.QueueInfo
import com.fenletor.goqueueapp.model.Ticket
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.confirm.BookingConfirmFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.confirm.QueueConfirmFragment
import com.fenletor.goqueueapp.ui.fragment.home.NewsDetailFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.MemberMyRewardsFragment
import com.fenletor.goqueueapp.utils.ActivityUtils

class NotificationHistoryFragment : GoQueueAppFragment() {

    override val backStack: String? = null

    override lateinit var mainPresenter: MainPresenter

    /**
     * Created in build() before any request is made, because callNotificationHistoryList sends its
     * call through it.
     */
    lateinit var notificationHistoryPresenter: NotificationHistoryPresenter

    /**
     * Stays null until switchNotificationHistoryPage finds a non-empty list, and is replaced by a
     * new adapter on each such call; onLoadMore uses it with !! while onResume checks for null
     * first.
     */
    var notificationHistoryAdapter : NotificationHistoryAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification_history, container, false)
    }

    /**
     * Makes this fragment the presenter's current view, then sets the shared chrome: bottom bar
     * shown, action button hidden, and the title taken from the inbox label.
     */
    override fun start() {
        super.start()
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(true)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.inbox.title"))
    }

    override fun build() {
        super.build()

        // This must precede callNotificationHistoryList, which uses the presenter immediately.
        notificationHistoryPresenter = NotificationHistoryPresenter(this)

        callNotificationHistoryList()

        // id of the last item in the displayed list, used for paging
        var lastItemID = 0
        (0 until DataCollectionHelper.currentDisplayNotificationList.size)
            .filter { it == DataCollectionHelper.currentDisplayNotificationList.size - 1 }
            .forEach { lastItemID = DataCollectionHelper.currentDisplayNotificationList[it].id }

        // Only the failed-page branch below calls this, always with status false, so it always
        // turns the outdated warning on before preloading cached images.
        var pageFailedListener = object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                mainPresenter.showOutdatedWarning(!status)
                DataCollectionHelper.preloadImageCacheList()

            }
        }

        // Uses view!!, so build() relies on the layout already being inflated; the scroll listener
        // is attached even while the first request is still pending.
        view!!.findViewById<RecyclerView>(R.id.recyclerview_notification_history)
            .addOnScrollListener(object : EndlessRecyclerOnScrollListener() {

                // Called by the scroll listener when the end of the list is reached; it reads the
                // last id again at that moment, so pages stack: each reply's items move the next
                // request further back.
                override fun onLoadMore() {
                    // The adapter shows the loading state before the request is sent. This relies
                    // on the adapter having been created by switchNotificationHistoryPage.
                    notificationHistoryAdapter!!.setLoadState(notificationHistoryAdapter!!.LOADING)
                    var lastIndices = ArrayList<Int>()

                    // Only the last index is collected, so lastItemID ends up as the id of the
                    // final displayed item (three items gives lastIndices [2] and list[2].id). On
                    // an empty list, the previous lastItemID is kept.
                    for (i in 0 until DataCollectionHelper.currentDisplayNotificationList.size) {
                        if (i == DataCollectionHelper.currentDisplayNotificationList.size - 1)
                            lastIndices.add(i)
                    }

                    for (index in lastIndices) {
                        lastItemID = (DataCollectionHelper.currentDisplayNotificationList[index].id)
                    }
                    Log.i("lastItemID",lastItemID.toString())

                    // On success, a non-empty nextPeriodItem means this page brought items and
                    // paging stays open with LOADING_COMPLETE; an empty one means nothing older is
                    // left, so LOADING_END stops further loading.
                    var listener = object:WebAPIListener<JsonObject>{
                        override fun run(t: JsonObject?, status: Boolean) {

                            Log.i("STATUS",Gson().toJson(status))
                               if(status == true){
                                   if (DataCollectionHelper.nextPeriodItem.size != 0){
                                       // status is true in this branch, so this clears any
                                       // outdated warning shown earlier.
                                       mainPresenter.showOutdatedWarning(!status)
                                       notificationHistoryAdapter!!.setLoadState(notificationHistoryAdapter!!.LOADING_COMPLETE)
                                       // Logs each id now in the displayed list, which lets you
                                       // confirm that the new page was appended after the old
                                       // items.
                                       for(notification in DataCollectionHelper.currentDisplayNotificationList){
                                          Log.i("getcurrentID",Gson().toJson(notification.id))
                                      }
                                   }else{
                                       notificationHistoryAdapter!!.setLoadState(notificationHistoryAdapter!!.LOADING_END)
                                   }
                               }else{
                                   // A failed page request also ends paging. It then reuses
                                   // pageFailedListener to raise the outdated warning and preload images.
                                   notificationHistoryAdapter!!.setLoadState(notificationHistoryAdapter!!.LOADING_END)
                                   pageFailedListener.run(null, false)
                               }
                        }

                    }

                    // Passes the last displayed id as a string; regID!! throws if no registration
                    // id has been stored.
                    notificationHistoryPresenter.callGetAppNotificationByLastRecordId(listener,lastItemID.toString(),DataCollectionHelper.regID!!)
            }
        })

    }

    /**
     * Sets the text of the empty-state message that switchNotificationHistoryPage shows when the
     * list is empty.
     */
    override fun setLabels() {
        super.setLabels()
        view!!.findViewById<TextView>(R.id.textview_notification_history_norecord).run {
            text = DataCollectionHelper.getLabel("apps.text.inbox.NoMsg")
        }
    }

    /**
     * Redraws the rows from the shared list on return to this screen; before the first non-empty
     * reply there is no adapter, so nothing happens.
     */
    override fun onResume() {
        super.onResume()
        if (notificationHistoryAdapter != null) {
            notificationHistoryAdapter!!.notifyDataSetChanged()
        }
    }

    fun callNotificationHistoryList() {

        // The first request sends -1 in the record-id slot that paging fills with the last
        // displayed item's id.
        val firstItemDefaultID = -1

        // get latest update date in pref

        val pref = SharedPreferencesHelper.preference
        // the update time sent; the reply's callback stores the new one before notificationListener runs
        var sentUpdateTime = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_NOTIFICATION_HISTORY, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)

        var notificationListener = object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                // The reply body is only read here; t!! assumes a successful call always carries a
                // JsonObject with dat_update_date.
                if(status){
                    mainPresenter.showOutdatedWarning(!status)

                    // True only when the update time sent equals the server's
                    // dat_update_date; any failed call passes false instead.
                    DataCollectionHelper.setOriginalNotificationList(sentUpdateTime == t!!["dat_update_date"].asString)
                    switchNotificationHistoryPage()
                }else{
                    // On failure the page is still switched, so the loading dialog is dismissed
                    // and whatever list is held in DataCollectionHelper is shown.
                    DataCollectionHelper.setOriginalNotificationList(false)
                    switchNotificationHistoryPage()
                }

            }
        }
        // The stored update time is sent along with the request, and notificationListener compares it with
        // the server's date in the reply. regID must be non-null here or the call throws.
        notificationHistoryPresenter.callGetAppNotification(
            notificationListener,
            pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_NOTIFICATION_HISTORY, SharedPreferencesHelper.DEF_NO_UPDATE_TIME),
            firstItemDefaultID.toString(),
            DataCollectionHelper.regID!!
        )
    }

    fun switchNotificationHistoryPage() {
        // Dismissed before the view check, so the loading indicator closes even when the screen
        // has already gone.
        LoadingHelper.dismiss()
        // The reply can arrive after the view is gone; the page is then left alone.
        if (view == null) return
        // The choice rests only on the shared list: three held items show the list, zero items
        // show the no-record message.
        if (DataCollectionHelper.currentDisplayNotificationList.isNotEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.recyclerview_notification_history).visibility = View.VISIBLE
            view!!.findViewById<ConstraintLayout>(R.id.layout_notification_history_norecord).visibility = View.GONE

            // A new layout manager and adapter are set on each call, so scroll position and
            // adapter load state start over.
            view!!.findViewById<RecyclerView>(R.id.recyclerview_notification_history).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            notificationHistoryAdapter = NotificationHistoryAdapter(DataCollectionHelper.currentDisplayNotificationList, this, true)
            view!!.findViewById<RecyclerView>(R.id.recyclerview_notification_history).adapter = notificationHistoryAdapter
        } else {
            // Empty case: the list is hidden and both the no-record layout and its text are made
            // visible.
            view!!.findViewById<RecyclerView>(R.id.recyclerview_notification_history).visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.layout_notification_history_norecord).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.textview_notification_history_norecord).visibility = View.VISIBLE
        }

    }

    /**
     * Does nothing for a user who is not logged in or when the fragment has no fragment manager.
     */
    fun navigateToMyReward() {
        if (DataCollectionHelper.isLoggedIn) {
            val fm = fragmentManager ?: return
            var fragment = MemberMyRewardsFragment.newInstance()
            // Each navigation points the presenter at the new fragment before the swap, so the
            // presenter's later calls reach the screen being shown and not this one.
            mainPresenter.fragmentView = fragment
            ActivityUtils.changeFragmentTo(fm, fragment, R.id.frameContent_main)
        }
    }

    /**
     * Opens the queue confirmation screen in its history mode for the given ticket and queue info.
     */
    fun navigateToQueueDetail(ticket: Ticket, queueInfoList: ArrayList<QueueInfo>) {
        // A null fragmentManager, as when the fragment is detached, ends the call without
        // navigating.
        val fm = fragmentManager ?: return
        var fragment = QueueConfirmFragment.newInstance(ticket, queueInfoList, QueueConfirmFragment.QUEUE_CODE_HISTORY)
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fm, fragment, R.id.frameContent_main)
    }

    /**
     * Opens the detail screen for the given news item in the main content frame.
     */
    fun navigateToNewsDetail(news: News) {
        val fm = fragmentManager ?: return
        var fragment = NewsDetailFragment.newInstance(news)
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fm, fragment, R.id.frameContent_main)
    }

    /**
     * Opens the booking confirmation screen in its history mode; no booking data is passed in.
     */
    fun navigateToBookingDetail() {
        val fm = fragmentManager ?: return
        var fragment = BookingConfirmFragment.newInstance(BookingConfirmFragment.BOOKING_CODE_HISTORY)
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(fm, fragment, R.id.frameContent_main)
    }

    companion object {
        /**
         * JvmStatic lets Java callers use newInstance() without going through Companion.
         */
        @JvmStatic
        fun newInstance() = NotificationHistoryFragment()
    }

}
