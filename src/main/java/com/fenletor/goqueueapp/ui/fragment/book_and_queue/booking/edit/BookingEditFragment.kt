/*
 * Lets the user edit an existing booking's phone number and special requests, using the shared
 * booking in DataCollectionHelper.stampBookingData as its source. Confirm runs two calls in a row:
 * callGetBookingDetail, then, only if that succeeds, confirmEditBooking with the booking id and
 * the selected special-request indexes. On success it copies bookingReturnData into
 * stampBookingData and pops back to the "bookingConfirm" entry. The special-request button calls
 * callGetBookingShopInfo and opens SpecialRequestFragment as a dialog, which reports its choice
 * through dataUpdate. The shared flag firstTimesInitIndexList decides whether the selection is
 * first seeded from the booking's own requests.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.edit

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.SpecialRequest
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.SpecialRequestFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.SpecialRequestReturnListener
import com.fenletor.goqueueapp.utils.Utils

class BookingEditFragment : GoQueueAppFragment(), SpecialRequestReturnListener {

    companion object {
        /**
         * The mode code is set only on the instance field here; because the field is lateinit,
         * reading it on an instance built any other way throws.
         */
        @JvmStatic fun newInstance(switchModeCode : String) : BookingEditFragment{
            val fragment = BookingEditFragment()
            fragment.switchModeCode = switchModeCode
            return fragment
        }
    }

    /**
     * Must be assigned before start runs, which registers this fragment with it.
     */
    override lateinit var mainPresenter: MainPresenter
    lateinit var bookingEditPresenter : BookingEditPresenter

    lateinit var switchModeCode : String

    /**
     * navigateToBookingDetail never stops at this name; it pops entries until it meets
     * "bookingConfirm".
     */
    override var backStack = "bookingEdit"

    /**
     * Stays null until initSelectionFromBooking runs, and after that it is the same list object as
     * DataCollectionHelper.selectedSpecialRequestIndexList.
     */
    var returnIndexList: ArrayList<Int>? = null

    /**
     * Request code passed with setTargetFragment when the special-request dialog opens.
     */
    val SPECIAL_REQUEST_FRAGMENT = 12

    override fun onCreateView(
        inflater : LayoutInflater, container : ViewGroup?,
        savedInstanceState : Bundle?) : View?{
        return inflater.inflate(R.layout.fragment_booking_edit,container,false)
    }

    override fun build(){
        super.build()
        // Created before any listener is attached, because the tel watcher and both click handlers
        // call into it; view!! assumes onCreateView has already inflated the layout.
        bookingEditPresenter = BookingEditPresenter(this)

        view!!.findViewById<AppCompatEditText>(R.id.editview_booking_editing_tel).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable) {
                val confirmBtn = view!!.findViewById<Button>(R.id.button_booking_editing_confirm)
                // Runs after every edit of the phone field, so the confirm button tracks
                // validateCredentials on each keystroke.
                confirmBtn.isEnabled = bookingEditPresenter.validateCredentials()
            }
        })

        // Each branch that ends the flow calls LoadingHelper.dismiss; the detail call's success
        // branch leaves it to the nested edit call.
        view!!.findViewById<Button>(R.id.button_booking_editing_confirm).setOnClickListener {
            var bookingDetailListener = object : WebAPIListener<JsonObject> {
                override fun run(jsonObject: JsonObject?, status: Boolean) {
                    if(status){
                        var editBookingListener = object: WebAPIListener <JsonObject> {
                            override fun run(jsonObject: JsonObject?, status: Boolean) {
                                if(status){
                                    LoadingHelper.dismiss()
                                    // After a successful edit the selection is emptied and the
                                    // flag is set back to true, so the next edit seeds again from
                                    // the updated booking.
                                    DataCollectionHelper.selectedSpecialRequestIndexList.clear()
                                    DataCollectionHelper.firstTimesInitIndexList = true
                                    // Requires bookingReturnData to be non-null; a deep copy is
                                    // taken so stampBookingData does not share objects with the
                                    // return data.
                                    DataCollectionHelper.stampBookingData = DataCollectionHelper.bookingReturnData!!.deepCopy()
                                    navigateToBookingDetail()
                                }else{
                                    LoadingHelper.dismiss()
                                }
                            }
                        }
                        // Sends the stamp's id with the booking's own requests while the dialog has
                        // not been opened, else with the list the dialog changed.
                        if (DataCollectionHelper.firstTimesInitIndexList) {
                            initSelectionFromBooking()
                        }
                        // The detail call is keyed by bookingCode, while the edit is keyed by the
                        // booking's id.
                        bookingEditPresenter.confirmEditBooking(editBookingListener, DataCollectionHelper.stampBookingData!!.id,
                            DataCollectionHelper.selectedSpecialRequestIndexList)
                    }else{
                        LoadingHelper.dismiss()
                        // The raw response, which may be null, goes to the presenter to build the
                        // failure dialog.
                        bookingEditPresenter.callBookingEditFailDialog(jsonObject)
                    }
                }
            }
            bookingEditPresenter.callGetBookingDetail(bookingDetailListener,
                DataCollectionHelper.stampBookingData!!.bookingCode,
                DataCollectionHelper.regID!!)
        }

        view!!.findViewById<View>(R.id.button_booking_editing_special_request).setOnClickListener {
            var shopInfoListener = object: WebAPIListener<JsonObject>{
                override fun run(t: JsonObject?, status: Boolean) {
                    if(status) {
                        LoadingHelper.dismiss()
                        // The flag is cleared only once the dialog has actually opened, so a tap
                        // that finds no special requests reseeds again on the next tap.
                        if(DataCollectionHelper.firstTimesInitIndexList) {
                            initSelectionFromBooking()

                            if (DataCollectionHelper.specialRequestDisplayList.isEmpty()) {

                                Utils.showDialog(activity!!, "", DataCollectionHelper.getLabel("apps.text.booking.NoSpecialRequest.msg"),
                                        null, false, null, null)
                            } else {
                                navigateToSpecialRequest(DataCollectionHelper.specialRequestDisplayList)
                                DataCollectionHelper.firstTimesInitIndexList = false
                            }
                        }else{
                            // Later taps keep the selection the dialog last returned and do not
                            // reseed from the booking.
                            if (DataCollectionHelper.specialRequestDisplayList.isEmpty()) {

                                Utils.showDialog(activity!!, "", DataCollectionHelper.getLabel("apps.text.booking.NoSpecialRequest.msg"),
                                        null, false, null, null)
                            } else {
                                navigateToSpecialRequest(DataCollectionHelper.specialRequestDisplayList)
                            }
                        }
                    }else{
                        LoadingHelper.dismiss()
                        // The server text is shown only when "msg" is a JSON primitive with a
                        // string value; a null body or any other shape gets the no-connection
                        // dialog.
                        if (t != null && (t.get("msg") as? JsonPrimitive)?.asString != null) {
                            Utils.showDialog(activity!!, "", t.get("msg").asString,true,false)
                        } else {
                            Utils.showNoConnectionDialog(activity!!)
                        }
                    }
                }
            }
            bookingEditPresenter.callGetBookingShopInfo(shopInfoListener, DataCollectionHelper.regID!!)
        }
    }

    /** Seeds the selection with the booking's own requests that the shop still offers. */
    fun initSelectionFromBooking() {
        DataCollectionHelper.setSpecialRequestList(DataCollectionHelper.stampBookingData!!.shopCode)
        returnIndexList = bookingEditPresenter.initReturnIndexList(DataCollectionHelper.stampBookingData!!)
        // This assigns a reference, not a copy, so a later clear() on the shared list, as in
        // onDestroyView, also empties returnIndexList.
        DataCollectionHelper.selectedSpecialRequestIndexList = returnIndexList!!
    }

    override fun start(){
        super.start()
        // Registers this fragment as the presenter's current view, then hides the bottom bar and
        // action button and sets the title.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.booking.EditBooking.title"))
    }

    override fun setLabels(){
        super.setLabels()

        // Every field below reads stampBookingData, which must be set before this screen is shown.
        view!!.findViewById<TextView>(R.id.textview_booking_editing_shop).text = DataCollectionHelper.stampBookingData!!.shopName
        view!!.findViewById<TextView>(R.id.textview_booking_editing_name).text = DataCollectionHelper.stampBookingData!!.name
        view!!.findViewById<TextView>(R.id.textview_booking_editing_title).text = DataCollectionHelper.stampBookingData!!.title
        view!!.findViewById<AppCompatEditText>(R.id.editview_booking_editing_tel).setText(DataCollectionHelper.stampBookingData!!.tel)
        view!!.findViewById<TextView>(R.id.textview_booking_editing_number_of_people).text = DataCollectionHelper.stampBookingData!!.pax.toString()
        view!!.findViewById<TextView>(R.id.textview_booking_editing_date).text = DataCollectionHelper.stampBookingData!!.bookingDate
        view!!.findViewById<TextView>(R.id.textview_booking_editing_timeslot).text = DataCollectionHelper.stampBookingData!!.period
        view!!.findViewById<TextView>(R.id.textview_booking_editing_time).text = DataCollectionHelper.stampBookingData!!.bookingTime

        view!!.findViewById<TextView>(R.id.textview_booking_editing_shop_title).text = DataCollectionHelper.getLabel("apps.text.booking.shop")
        view!!.findViewById<TextView>(R.id.textview_booking_editing_name_title).text = DataCollectionHelper.getLabel("apps.text.booking.name")
        view!!.findViewById<TextView>(R.id.textview_booking_editing_title_title).text = DataCollectionHelper.getLabel("apps.text.booking.NameTitle")
        view!!.findViewById<TextView>(R.id.textview_booking_editing_tel_title).text = DataCollectionHelper.getLabel("apps.text.booking.phone")
        view!!.findViewById<TextView>(R.id.textview_booking_editing_number_of_people_title).text = DataCollectionHelper.getLabel("apps.text.booking.pax")
        view!!.findViewById<TextView>(R.id.textview_booking_editing_date_title).text = DataCollectionHelper.getLabel("apps.text.booking.date")
        view!!.findViewById<TextView>(R.id.textview_booking_editing_timeslot_title).text = DataCollectionHelper.getLabel("apps.text.booking.TimeSlot")
        view!!.findViewById<TextView>(R.id.textview_booking_editing_time_title).text = DataCollectionHelper.getLabel("apps.text.booking.time")
        view!!.findViewById<TextView>(R.id.textview_booking_editing_special_request_title).text = DataCollectionHelper.getLabel("apps.text.booking.SpecialRequest")

        view!!.findViewById<Button>(R.id.button_booking_editing_confirm).text = DataCollectionHelper.getLabel("apps.text.booking.edit.btn")


        // Joins the saved requests' labels with "," and no spaces, so ["A","B","C"] becomes
        // "A,B,C", and an empty list leaves the text blank; this shows the booking's stored
        // requests, not a pending selection.
        var shopSpecialString = ""
        for(i in 0 until DataCollectionHelper.stampBookingData!!.specialRequestList.size){
            shopSpecialString += if(i== DataCollectionHelper.stampBookingData!!.specialRequestList.size -1){
                DataCollectionHelper.stampBookingData!!.specialRequestList[i].specialRequestLabel
            }else{
                "" + DataCollectionHelper.stampBookingData!!.specialRequestList[i].specialRequestLabel + ","
            }
        }
        view!!.findViewById<TextView>(R.id.textview_booking_editing_special_request).text = shopSpecialString
    }

    override fun onDestroyView(){
        super.onDestroyView()
        // Empties the shared selection list, and returnIndexList with it because they are the same
        // object, but leaves firstTimesInitIndexList as it is.
        DataCollectionHelper.selectedSpecialRequestIndexList.clear()
    }

    /* Return to BookingDetailFragment POP Others */
    fun navigateToBookingDetail(){
        /* Other than Booking Detail, which is in BackStack */
        for(i in fragmentManager!!.backStackEntryCount downTo 1){
            /* Till reach the BookingDetail Page in BackStack */
            if(fragmentManager!!.getBackStackEntryAt(i-1).name == "bookingConfirm") {
                // The loop walks down from the top entry. With the stack [bookingConfirm,
                // bookingEdit] the count is 2: at i=2 entry 1 is "bookingEdit" and is popped, and
                // at i=1 entry 0 is "bookingConfirm", so the loop stops.
                break
            }
            // popBackStack is asynchronous, so during the loop getBackStackEntryAt still sees the
            // unpopped entries. The loop bound is read once, so if no entry is named
            // "bookingConfirm", one pop is queued for every entry.
            fragmentManager!!.popBackStack()
        }
    }

    fun navigateToSpecialRequest(specialRequestList : ArrayList<SpecialRequest>){
        var specialRequestFragment = SpecialRequestFragment.newInstance(specialRequestList)
        // Makes this fragment the dialog's target; dataUpdate is this fragment's
        // SpecialRequestReturnListener method for getting the chosen indexes back.
        specialRequestFragment.setTargetFragment(this, SPECIAL_REQUEST_FRAGMENT)
        specialRequestFragment.show(fragmentManager!!, "specialRequest")
    }

    fun returnToHome(){
        // Delegates to the main presenter and does nothing else.
        mainPresenter.returnToHome()
    }

    override fun dataUpdate(indexList: ArrayList<Int>){
        // The dialog may return after this fragment's view is gone, in which case nothing is
        // drawn.
        val v = view ?: return
        var displayRequest = ""
        // Keeps the display list's order and drops indexes it does not contain. With display ids
        // [1,2,3] and indexList [3,1], the text reads "L1,L3" for labels L1 and L3. indexList
        // itself is only rendered and is not stored here.
        val filterList = DataCollectionHelper.specialRequestDisplayList.filter { specialRequest -> indexList.any { specialRequest.indexId == it } }
        for(i in filterList.indices){
            displayRequest += if(i == filterList.size - 1) filterList[i].specialRequestLabel else filterList[i].specialRequestLabel + ","
        }
        v.findViewById<TextView>(R.id.textview_booking_editing_special_request).text = displayRequest
    }
}
