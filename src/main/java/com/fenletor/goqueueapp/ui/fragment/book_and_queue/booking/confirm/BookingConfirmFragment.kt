/*
 * Shows a booking's details in one of two modes, chosen by the code given to newInstance:
 * confirmation right after booking, or a view opened from booking history. onCreateView sets which
 * of the finish button and login hint card are visible, based on mode and login state. onStart
 * points the main presenter at this fragment and sets the toolbar actions and title. build fills
 * the screen from DataCollectionHelper.stampBookingData and wires the finish button. build and
 * setLabels go through view!!, so they need the inflated view to exist, and doBackPress returns
 * true only in confirm mode.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.confirm

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.DeleteBookingRequest
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.DateFormatUtils
import java.util.Date

class BookingConfirmFragment : GoQueueAppFragment() {

    /**
     * The back stack tag is the confirm code in both modes.
     */
    override var backStack: String = BOOKING_CODE_CONFIRM
    /**
     * Read in onStart and navigateToHome, so it must be assigned before the fragment starts.
     */
    override lateinit var mainPresenter: MainPresenter

    lateinit var bookingConfirmPresenter: BookingConfirmPresenter
    /**
     * Built in build from the stamped booking's id.
     */
    var deleteBookingRequest: DeleteBookingRequest? = null
    var date : Date? = null

    /**
     * Set through newInstance, which also keeps it in the arguments for a recreated fragment.
     */
    lateinit var switchModeCode : String

    companion object {
        /**
         * The two mode codes compared against switchModeCode; BOOKING_CODE_CONFIRM also serves as
         * the backStack tag.
         */
        val BOOKING_CODE_CONFIRM  = "bookingConfirm"
        val BOOKING_CODE_HISTORY  = "bookingHistory"

        @JvmStatic
        fun newInstance(switchModeCode: String): BookingConfirmFragment {
            val bookingConfirmFragment = BookingConfirmFragment()
            bookingConfirmFragment.switchModeCode = switchModeCode
            bookingConfirmFragment.arguments = Bundle().apply { putString("switchModeCode", switchModeCode) }
            return bookingConfirmFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only restores from the arguments when the field was not set directly. arguments!! throws
        // if the fragment was created without newInstance.
        if (!::switchModeCode.isInitialized) switchModeCode = arguments!!.getString("switchModeCode")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_booking_confirm, container, false)

        // In confirm mode the login hint is always hidden and the finish button stays visible. In
        // history mode the finish button is hidden and the hint shows only when the user is not
        // logged in.
        if (switchModeCode == BOOKING_CODE_CONFIRM){
            val loginHintCard = view.findViewById<ConstraintLayout>(R.id.layout_booking_confirm_login_hint)
            loginHintCard.visibility = View.GONE

        }else{
            view.findViewById<Button>(R.id.btn_booking_confirm_finish).visibility = View.GONE
            if (DataCollectionHelper.isLoggedIn){
                val loginHintCard = view.findViewById<ConstraintLayout>(R.id.layout_booking_confirm_login_hint)
                loginHintCard.visibility = View.GONE
            }else{
                val loginHintCard = view.findViewById<ConstraintLayout>(R.id.layout_booking_confirm_login_hint)
                loginHintCard.visibility = View.VISIBLE
            }
        }


        return view;
    }

    override fun onStart() {
        super.onStart()
        // After this assignment the presenter's fragmentView refers to this fragment. The bottom
        // navigation bar is hidden on this screen.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)


        // History mode gets the booking action with its edit submenu under R.id.action_booking,
        // while confirm mode gets the delete action.
        if (switchModeCode == BOOKING_CODE_HISTORY){
            mainPresenter.requestShowActionButton(MainActivity.ACTION_SHOW_BOOKING)
            mainPresenter.requestShowActionSubMenu(MainActivity.ACTION_SHOW_BOOKING_EDIT,R.id.action_booking)
        }else{
            mainPresenter.requestShowActionButton(MainActivity.ACTION_SHOW_BOOKING_DELETE)
        }

        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.booking.title"))



    }

    override fun build() {
        super.build()
        bookingConfirmPresenter = BookingConfirmPresenter(this)

        // build requires DataCollectionHelper.stampBookingData to be set, since each !! here
        // throws on null.
        deleteBookingRequest = DeleteBookingRequest(DataCollectionHelper.stampBookingData!!.id)

        // The presenter builds the item rows and the special request section from the same
        // booking, inside this fragment's view.
        bookingConfirmPresenter.createItemRow(view!!, DataCollectionHelper.stampBookingData!!)
        bookingConfirmPresenter.initSpecialRequest(view!!,DataCollectionHelper.stampBookingData!!)

        if (DataCollectionHelper.stampBookingData != null
        ) {
            Log.d("stampBookingData","" + DataCollectionHelper.stampBookingData)
            view!!.findViewById<TextView>(R.id.textview_booking_confirm_time).text = DataCollectionHelper.stampBookingData!!.bookingTime
            // The stored booking date string goes through DateFormatUtils before display. The
            // reference line is the localized label, a space, then bookingRef.
            view!!.findViewById<TextView>(R.id.textview_booking_confirm_date).text = DateFormatUtils.convertStringToDate(DataCollectionHelper.stampBookingData!!.bookingDate)
            view!!.findViewById<TextView>(R.id.textview_booking_reference_code).text = "" +   DataCollectionHelper.getLabel("apps.text.booking.BookingNo")+" "+
                    DataCollectionHelper.stampBookingData!!.bookingRef
        }

        // This button is visible only in confirm mode, per onCreateView.
        view!!.findViewById<Button>(R.id.btn_booking_confirm_finish).setOnClickListener {
            mainPresenter.returnToHome()
        }


    }

    /**
     * Each title is looked up by its label key from DataCollectionHelper.
     */
    override fun setLabels() {
        super.setLabels()

        view!!.findViewById<TextView>(R.id.textview_booking_confirm_date_title).text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.date")
        view!!.findViewById<TextView>(R.id.textview_booking_confirm_time_title).text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.time")
        view!!.findViewById<TextView>(R.id.textview_booking_confirm_login_hint).text = DataCollectionHelper.getLabel("apps.text.booking.LoginReward.tips")

        view!!.findViewById<Button>(R.id.btn_booking_confirm_finish).text = DataCollectionHelper.getLabel("apps.text.booking.finished.btn")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun doBackPress(): Boolean {
        // The same mode check as in onCreateView decides the result: true for confirm, false for
        // history.
        if (switchModeCode == BOOKING_CODE_CONFIRM){
            return true
        }else{
            return false
        }

    }


    fun navigateToHome(){
        var fragment = HomeFragment.newInstance()



        // The presenter is pointed at the new HomeFragment before the swap, matching what onStart
        // does for this fragment.
        mainPresenter.fragmentView = fragment



        ActivityUtils.changeFragmentTo(
            fragmentManager!!,
            fragment,
            R.id.frameContent_main
        )

    }




}
