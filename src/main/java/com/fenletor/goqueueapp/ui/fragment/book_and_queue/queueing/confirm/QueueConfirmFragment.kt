/*
 * Shows one queue ticket after it is taken, or when it is opened from history: its details, the
 * ticket's own number, the current number called for its prefix, and the time of the last update.
 * Input comes from newInstance or, after the system recreates the fragment, from the arguments in
 * onCreate. onCreateView picks the layout for the mode, build creates the presenter and wires
 * pull-to-refresh and the finish button, setLabels fills the texts, and onResume fetches the
 * shop's queue info again. Network callbacks check ViewDestroyStatus before they touch views.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.confirm

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.DeleteTicketRequest
import com.fenletor.goqueueapp.model.QueueInfo
import com.fenletor.goqueueapp.model.SelectedShopQueueInfo
import com.fenletor.goqueueapp.model.Ticket
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.utils.OnSingleClickListener
import com.fenletor.goqueueapp.utils.Utils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * Mode decides what shows: in QUEUE_CODE_CONFIRM the finish button shows and the login hint is
 * hidden; in any other mode the finish button is hidden. Most methods dereference ticket with !!,
 * so a ticket must come from newInstance or the arguments.
 */
class QueueConfirmFragment : GoQueueAppFragment() {

    /**
     * This tag holds the same string as QUEUE_CODE_CONFIRM.
     */
    override val backStack : String = "queueConfirm"

    override lateinit var mainPresenter : MainPresenter
    /**
     * Created in build; onResume, setLabels and the refresh callbacks call it, so they throw
     * UninitializedPropertyAccessException if they run before build.
     */
    lateinit var queueConfirmPresenter: QueueConfirmPresenter
    var queueSelectedShopQueueInfo : SelectedShopQueueInfo? = null
    var ticket : Ticket? = null
    /**
     * Flattened queue info from every shop in DataCollectionHelper.queueSelectedShopInfoList,
     * rebuilt by the refresh and resume callbacks.
     */
    var infoList : ArrayList<QueueInfo>? = null
    var deleteTicketRequest: DeleteTicketRequest? = null
    /**
     * The list passed in when the fragment was made; only setLabels reads it, to show the first
     * current number before any refresh.
     */
    var queueInfoList: ArrayList<QueueInfo>? = null
    /**
     * lateinit: assigned by newInstance, or from the arguments in onCreate.
     */
    lateinit var switchModeCode : String
    /**
     * Set in onDestroyView and onDetach and cleared in onCreateView, so callbacks that check it
     * leave views alone while this instance has no view.
     */
    var ViewDestroyStatus : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates gets its input back from the arguments.
        if (ticket == null) {
            // Both arguments!! and the non-null cast throw if the fragment was created without the
            // arguments newInstance writes.
            ticket = arguments!!.getSerializable("ticket") as Ticket
            queueInfoList = arguments!!.getSerializable("queueInfoList") as ArrayList<QueueInfo>
            // Restored only in this branch; when newInstance already set ticket, it also set
            // switchModeCode, so the lateinit is filled either way.
            switchModeCode = arguments!!.getString("switchModeCode")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_queueing_confirm, container, false)
        ViewDestroyStatus = false
        // The comparison is against QUEUE_CODE_CONFIRM alone, so QUEUE_CODE_HISTORY and any
        // unknown code both take the else branch.
        if(switchModeCode == QUEUE_CODE_CONFIRM) {
            view.findViewById<ConstraintLayout>(R.id.layout_queue_confirm_login_hint).visibility = View.GONE
        }
        else{
            view.findViewById<Button>(R.id.btn_queueing_confirm_finish).visibility = View.GONE
            // Outside confirm mode the login reward hint shows only to users who are not logged
            // in.
            if(DataCollectionHelper.isLoggedIn)
                view.findViewById<ConstraintLayout>(R.id.layout_queue_confirm_login_hint).visibility = View.GONE
            else
                view.findViewById<ConstraintLayout>(R.id.layout_queue_confirm_login_hint).visibility = View.VISIBLE
        }
        // Fast-pass tickets have no current-number row, so the separator, number and its title are
        // hidden. The refresh callbacks may still set text on the hidden view.
        if(ticket!!.isFastPass){
            view.findViewById<View>(R.id.seperator_queueuing_top).visibility = View.GONE
            view.findViewById<TextView>(R.id.textview_queueing_confirm_current_number).visibility = View.GONE
            view.findViewById<TextView>(R.id.textview_queueing_confirm_current_number_title).visibility = View.GONE
        }
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Refresh runs two calls in sequence: callGetQueueTicketDetail with the ticket code, then,
        // if that succeeds and DataCollectionHelper.ticket is set, refreshTicket with the shop
        // code. Only after both succeed are the current number, the ticket row and the update time
        // redrawn.
        view.findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).setOnRefreshListener {
            Log.i("SHOPCODE", Gson().toJson(ticket!!.shopCode))
            Log.i("ticketCode", Gson().toJson(ticket!!.ticketCode))
            // DataCollectionHelper.regID!! throws here if no registration id is stored, before any
            // request starts.
            queueConfirmPresenter.callGetQueueTicketDetail(object : WebAPIListener<JsonObject> {
                override fun run(jsonObject: JsonObject?, status: Boolean) {
                    if (status) {
                        // A successful detail call that leaves DataCollectionHelper.ticket null
                        // counts as a failure and shows the fail dialog.
                        if (DataCollectionHelper.ticket != null) {
                            queueConfirmPresenter.refreshTicket(object : WebAPIListener<JsonObject> {
                                override fun run(jsonObject: JsonObject?, status: Boolean) {
                                    if (status) {
                                        // Each shop's list is copied into infoList.
                                        // DataCollectionHelper.queueInfoList is overwritten on
                                        // each pass, so it ends up as the last shop's list, or
                                        // unchanged if there are no shops.
                                        for (listItem: SelectedShopQueueInfo in DataCollectionHelper.queueSelectedShopInfoList) {
                                            DataCollectionHelper.queueInfoList = listItem.queueInfo
                                            for (queueInfo: QueueInfo in DataCollectionHelper.queueInfoList)
                                                infoList!!.add(queueInfo)
                                        }
                                        // Example: ticket prefix "A" and entries with prefixes
                                        // "A", "B", "A" write the text twice, and the last "A"
                                        // entry's number stays. With no match the text keeps its
                                        // earlier value.
                                        for (queueInfo in infoList!!) {
                                            if (queueInfo.perfix == ticket!!.ticketPrefix) {
                                                // The return leaves run completely, so the update
                                                // time and spinner are left as they are once the
                                                // view is gone.
                                                if (ViewDestroyStatus) return
                                                requireView().findViewById<TextView>(R.id.textview_queueing_confirm_current_number).text =
                                                    queueInfo.queueCurrentDisplayNo
                                            }
                                        }
                                        val updateDate: Date = queueConfirmPresenter.getCurrentDateTime()
                                        val updateDateString = Utils.formatDateToString(updateDate, "yyyy/MM/dd HH:mm:ss")

                                        if (!ViewDestroyStatus) {
                                            // view here is the parameter captured from
                                            // onViewCreated, not the fragment's current view.
                                            queueConfirmPresenter.updateItemRow(
                                                view,
                                                DataCollectionHelper.ticket!!
                                            )
                                            requireView().findViewById<TextView>(R.id.queueing_number_update_time_hint).text =
                                                DataCollectionHelper.getLabel("apps.text.queue.LatestUpdateTime.tips") + " " + updateDateString
                                            if (!ViewDestroyStatus)
                                                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).isRefreshing = false
                                        }
                                    } else {
                                        if (ViewDestroyStatus) return
                                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).isRefreshing = false
                                    }
                                }
                            }, ticket!!.shopCode, DataCollectionHelper.regID!!)
                        } else {
                            // Once the view is gone this return also skips the fail dialog, so the
                            // failure goes unreported.
                            if (ViewDestroyStatus) return
                            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).isRefreshing = false
                            queueConfirmPresenter.callRefreshFailDialog(jsonObject) }
                    } else {
                        if (ViewDestroyStatus) return
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).isRefreshing = false
                        queueConfirmPresenter.callRefreshFailDialog(jsonObject) }
                }
            }, ticket!!.ticketCode, DataCollectionHelper.regID!!)

        }
    }
    /**
     * Needs the view to exist, since it calls view!! and requireView(). It must run before
     * setLabels, onResume and any refresh, which read the presenter and infoList.
     */
    override fun build() {
        super.build()
        // assign presenter
        queueConfirmPresenter = QueueConfirmPresenter(this)

        // show ticket details
        queueConfirmPresenter.createItemRow(view!!, ticket!!)
        // Starts empty here; the refresh and resume callbacks refill it with !!, so they rely
        // on build having run first.
        infoList = ArrayList()

        // deleteTicketRequest holds the ticket's queueTicketId as an Int.
        deleteTicketRequest = DeleteTicketRequest(ticket!!.queueTicketId.toInt())
        // SwipeRefreshLayout keeps a single listener, so whichever of this one and the one set in
        // onViewCreated is set last is the one that runs. This version clears infoList before
        // refilling it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).setOnRefreshListener {
            Log.i("ticketID", Gson().toJson(ticket!!.id))
            queueConfirmPresenter.callGetQueueTicketDetail(object : WebAPIListener<JsonObject> {
                override fun run(jsonObject: JsonObject?, status: Boolean) {
                    Log.d("status", status.toString() + "  || " + jsonObject)
                    if (status) {
                        if (DataCollectionHelper.ticket != null) {
                            queueConfirmPresenter.refreshTicket(object : WebAPIListener<JsonObject> {
                                override fun run(jsonObject: JsonObject?, status: Boolean) {
                                    if (status) {
                                        // Clearing first makes infoList mirror only the latest
                                        // response, without entries from earlier refreshes.
                                        infoList!!.clear()
                                        for (listItem: SelectedShopQueueInfo in DataCollectionHelper.queueSelectedShopInfoList) {
                                            DataCollectionHelper.queueInfoList = listItem.queueInfo
                                            for (queueInfo: QueueInfo in DataCollectionHelper.queueInfoList)
                                                infoList!!.add(queueInfo)
                                        }
                                        for (queueInfo in infoList!!) {
                                            if (queueInfo.perfix == ticket!!.ticketPrefix) {
                                                if (ViewDestroyStatus) return
                                                requireView().findViewById<TextView>(R.id.textview_queueing_confirm_current_number).text =
                                                    queueInfo.queueCurrentDisplayNo
                                            }
                                        }

                                        val updateDate: Date = queueConfirmPresenter.getCurrentDateTime()
                                        val updateDateString = Utils.formatDateToString(updateDate, "yyyy/MM/dd HH:mm:ss")

                                        if (!ViewDestroyStatus) {
                                            // view!! reads the fragment's current view; the
                                            // ViewDestroyStatus check just above is what keeps
                                            // this from being null.
                                            queueConfirmPresenter.updateItemRow(
                                                view!!,
                                                DataCollectionHelper.ticket!!
                                            )
                                            requireView().findViewById<TextView>(R.id.queueing_number_update_time_hint).text =
                                                DataCollectionHelper.getLabel("apps.text.queue.LatestUpdateTime.tips") + " " + updateDateString

                                            if (!ViewDestroyStatus)
                                                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).isRefreshing = false
                                        }
                                    } else {
                                        if (ViewDestroyStatus) return
                                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).isRefreshing = false
                                    }
                                }
                            }, ticket!!.shopCode, DataCollectionHelper.regID!!)
                        } else {
                            if (ViewDestroyStatus) return
                            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).isRefreshing = false
                            queueConfirmPresenter.callRefreshFailDialog(jsonObject)
                        }
                    } else {
                        if (ViewDestroyStatus) return
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).isRefreshing = false
                        queueConfirmPresenter.callRefreshFailDialog(jsonObject) }
                }
            }, ticket!!.ticketCode, DataCollectionHelper.regID!!)

        }
        // OnSingleClickListener wraps the click, and the handler sends the user home through
        // mainPresenter.
        requireView().findViewById<Button>(R.id.btn_queueing_confirm_finish).setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    mainPresenter.returnToHome()
                }
        })
    }

    /**
     * Sets up the shared main screen for this page: it registers this fragment as the presenter's
     * current fragment, hides bottom navigation, shows the delete action and sets the title label.
     * mainPresenter must already be assigned, because it is a lateinit.
     */
    override fun start() {
        super.start()
        // assign main presenter
        mainPresenter.fragmentView = this

        // set this page has no BottomNaviagtionView
        mainPresenter.requestBottomNavigationBar(false)

        // set toolbar action button
        mainPresenter.requestShowActionButton(MainActivity.ACTION_SHOW_DELETE)

        // set toolbar title
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.queue.title"))
    }

    /**
     * Set here so callbacks that are still running stop writing to views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ViewDestroyStatus = true
    }

    override fun onDetach() {
        super.onDetach()
        ViewDestroyStatus = true
    }
    /**
     * Label text comes from DataCollectionHelper.getLabel by key. The user's own number comes
     * straight from ticket.displayTicketNo.
     */
    override fun setLabels() {
        super.setLabels()

        // Uses queueConfirmPresenter, so setLabels must run after build.
        val updateDate: Date = queueConfirmPresenter.getCurrentDateTime()
        val updateDateString = Utils.formatDateToString(updateDate, "yyyy/MM/dd HH:mm:ss")
        requireView().findViewById<TextView>(R.id.textview_queueing_confirm_current_number_title).text = DataCollectionHelper.getLabel("apps.text.queue.CurrentNo")
        requireView().findViewById<TextView>(R.id.textview_queueing_confirm_your_number_title).text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.YourNo")
        requireView().findViewById<TextView>(R.id.textview_queueing_confirm_your_number).text = ticket!!.displayTicketNo
        requireView().findViewById<TextView>(R.id.queueing_number_update_time_hint).text = DataCollectionHelper.getLabel("apps.text.queue.LatestUpdateTime.tips") + " " + updateDateString
        requireView().findViewById<TextView>(R.id.textview_queueing_confirm_exceed_hint).text = DataCollectionHelper.getLabel("apps.text.queue.GetTicketAgain.tips")
        requireView().findViewById<TextView>(R.id.textview_queue_confirm_login_hint).text = DataCollectionHelper.getLabel("apps.text.queue.LoginReward.tips")
        requireView().findViewById<Button>(R.id.btn_queueing_confirm_finish).text = DataCollectionHelper.getLabel("apps.text.queue.finished.btn")
        /* Setting current queue number */
        if(queueInfoList != null) {
            for (queueInfo in queueInfoList!!) {
                if (queueInfo.perfix == ticket!!.ticketPrefix) {
                    requireView().findViewById<TextView>(R.id.textview_queueing_confirm_current_number).text =
                        queueInfo.queueCurrentDisplayNo
                }
            }
        }
    }

    /**
     * Runs on every resume, not just the first, so returning to the page fetches the shop's queue
     * info again. It relies on build having assigned queueConfirmPresenter and infoList.
     */
    override fun onResume() {
        super.onResume()

        // get current Queue Info again to update the number plate.
        queueConfirmPresenter.callGetShopsQueueInfoList(object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                // Once the view is gone only the loading indicator is dismissed.
                if (status && !ViewDestroyStatus) {
                    // The match below follows the same rule as refresh, where the last entry with
                    // the ticket's prefix wins.
                    infoList!!.clear()
                    for (listItem: SelectedShopQueueInfo in DataCollectionHelper.queueSelectedShopInfoList) {
                        DataCollectionHelper.queueInfoList = listItem.queueInfo

                        for (queueInfo: QueueInfo in DataCollectionHelper.queueInfoList)
                            infoList!!.add(queueInfo)
                    }
                    for (queueInfo in infoList!!) {
                        if (queueInfo.perfix == ticket!!.ticketPrefix) {
                            requireView().findViewById<TextView>(R.id.textview_queueing_confirm_current_number).text =
                                queueInfo.queueCurrentDisplayNo
                        }
                    }
                    val updateDate: Date = queueConfirmPresenter.getCurrentDateTime()
                    val updateDateString = Utils.formatDateToString(updateDate, "yyyy/MM/dd HH:mm:ss")
                    requireView().findViewById<TextView>(R.id.queueing_number_update_time_hint).text =
                        DataCollectionHelper.getLabel("apps.text.queue.LatestUpdateTime.tips") + " " + updateDateString
                }
                // Runs on success, failure and a destroyed view alike, so a loading indicator
                // never stays up after this call answers.
                LoadingHelper.dismiss()
            }
        }, ticket!!.shopCode, DataCollectionHelper.regID!!)
    }

    /**
     * A member extension, visible only inside this fragment. It builds a new SimpleDateFormat for
     * each call and uses the device's default locale unless another is given.
     */
    fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }

    companion object{
        /**
         * Values for switchModeCode; onCreateView and doBackPress test only QUEUE_CODE_CONFIRM.
         */
        val QUEUE_CODE_CONFIRM = "queueConfirm"
        val QUEUE_CODE_HISTORY = "queueHistory"

        /**
         * This is called to create a new instance of this fragment
         */
        @JvmStatic
        fun newInstance(
            ticket : Ticket,
            queueInfoList : ArrayList<QueueInfo>,
            switchModeCode: String
        ): QueueConfirmFragment {
            // Fields are assigned directly and kept in the arguments too, for a fragment recreated
            // by the system.
            val fragment = QueueConfirmFragment()
            fragment.ticket = ticket
            fragment.queueInfoList = queueInfoList
            fragment.switchModeCode = switchModeCode
            // putSerializable needs Ticket and every QueueInfo in the list to be serializable at
            // runtime, or saving the arguments fails.
            fragment.arguments = Bundle().apply {
                putSerializable("ticket", ticket)
                putSerializable("queueInfoList", queueInfoList)
                putString("switchModeCode", switchModeCode)
            }

            return fragment
        }
    }

    /**
     * The answer depends only on the mode: true in confirm mode, false otherwise, including
     * history.
     */
    override fun doBackPress(): Boolean {

        // back press is handled only in confirm mode
        if(switchModeCode == QUEUE_CODE_CONFIRM)
            return true
        else
            return false
    }
    /**
     * Return to the home fragment
     */
    fun returnToHome() {
        // back to home fragment
        mainPresenter.returnToHome()
    }
}
