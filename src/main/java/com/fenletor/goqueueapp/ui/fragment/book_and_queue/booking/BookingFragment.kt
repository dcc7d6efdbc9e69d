/*
 * Drives a booking form where the user picks a shop, a name title, a party size, a date, a time
 * period and a time, fills in name and phone, optionally picks special requests, and then confirms
 * through BookingPresenter. Each picker button first builds a message from setItemErrorMessage for
 * the earliest missing step. If the presenter's validateValueExist rejects the field, that message
 * is shown; otherwise the matching list is fetched from the server, and its spinner is built and
 * opened. Choices live in the selected* fields and in the shared DataCollectionHelper singleton.
 * onResume reads bookingPresenter, a lateinit field assigned only in build, so build has to have
 * run first or the access throws.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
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
import com.fenletor.goqueueapp.model.QueueAndBookAvailableShop
import com.fenletor.goqueueapp.model.SpecialRequest
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.confirm.BookingConfirmFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.Utils
import com.fenletor.goqueueapp.widget.CustomSpinner

class BookingFragment : GoQueueAppFragment(), SpecialRequestReturnListener {

    companion object {
        @JvmStatic
        fun newInstance(shopCode: String?): BookingFragment {
            val fragment = BookingFragment()

            fragment.shopCode = shopCode
            return fragment
        }
    }
    override val backStack = "booking"
    override lateinit var mainPresenter: MainPresenter
    /**
     * Created in build. Every click handler and onResume go through it.
     */
    lateinit var bookingPresenter: BookingPresenter
    /**
     * Code of the chosen shop, sent with the date, time and confirm requests. The !! at those
     * calls throws if it is null.
     */
    var selectedShopCode: String? = ""
    /**
     * The name, not the code, is what setItemErrorMessage checks to decide whether a shop is
     * chosen. It is also the key into maxPaxByShopMap.
     */
    var selectedShopName: String? = ""
    var selectedTitle: String? = ""
    var selectedDate: String? = ""
    var selectedTimePeriod: String? = ""
    var selectedTime: String? = ""
    var shopCode: String? = ""
    /**
     * Party size, where 0 means not chosen. setItemErrorMessage reports 0 for the date, time
     * period and time steps. It is sent to the server as a string, so 4 becomes "4".
     */
    var totalPeopleAmount = 0
    /**
     * Upper bound handed to the number picker. It is recomputed from maxPaxByShopMap on every
     * party-size click.
     */
    var bookingMaxPax = 0
    /**
     * Request code passed with setTargetFragment when SpecialRequestFragment is opened.
     */
    val SPECIAL_REQUEST_FRAGMENT = 12
    /**
     * Maps shop name to booking maximum and is filled in onResume from bookingShopInfoList. A
     * later shop with the same name overwrites an earlier one, and a name not in the map yields 0
     * at lookup.
     */
    var maxPaxByShopMap = hashMapOf<String, Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_booking, container, false)
    }

    /**
     * Points the main presenter's fragment callbacks at this screen. It also hides the bottom bar
     * and action button and shows the localized booking title.
     */
    override fun start() {
        super.start()
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.booking.title"))

    }

    override fun build() {
        super.build()
        bookingPresenter = BookingPresenter(this)
        // The phone and name edits both re-run validateCredentials, so the confirm button follows
        // the presenter's verdict after every change to either field.
        view!!.findViewById<AppCompatEditText>(R.id.editview_booking_tel).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable) {
                val buttonConfirm = view!!.findViewById<Button>(R.id.button_booking_confirm)
                buttonConfirm.isEnabled = bookingPresenter.validateCredentials()

            }
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

        })

        view!!.findViewById<AppCompatEditText>(R.id.editview_booking_name).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable) {
                val buttonConfirm = view!!.findViewById<Button>(R.id.button_booking_confirm)
                buttonConfirm.isEnabled = bookingPresenter.validateCredentials()

            }
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

        })

        // The shop spinner is built from local data with no network call; what happens on
        // selection is handled inside the presenter.
        bookingPresenter.buildShopSpinner(activity!!, view!!.findViewById(R.id.spinner_booking_shop), view!!.findViewById(R.id.textview_booking_shop), DataCollectionHelper.getLabel("apps.text.booking.shop"))

        view!!.findViewById<View>(R.id.button_booking_shop).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The visible row forwards taps to the spinner so that its dropdown opens.
                view!!.findViewById<CustomSpinner>(R.id.spinner_booking_shop).performClick()
            }
        })

        view!!.findViewById<View>(R.id.button_booking_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The message is computed before the check so it is ready if the check fails. For
                // the title step it is non-empty only when no shop name is set.
                val msg = setItemErrorMessage(R.id.button_booking_title)
                    if(bookingPresenter.validateValueExist(view!!.findViewById(R.id.textview_booking_title))){
                        // On success the title list is in place, so the spinner is built from it
                        // and opened at once. On failure the loading indicator is dismissed and
                        // the server's message is shown if it sent one.
                        val listener = object : WebAPIListener<JsonObject> {
                            override fun run(response: JsonObject?, status: Boolean) {
                                if (status) {
                                    bookingPresenter.buildTitleSpinner(activity!!, view!!.findViewById(R.id.spinner_booking_title), view!!.findViewById(R.id.textview_booking_title), DataCollectionHelper.getLabel("apps.text.booking.NameTitle"))
                                    view!!.findViewById<CustomSpinner>(R.id.spinner_booking_title).performClick()
                                    LoadingHelper.dismiss()
                                } else {
                                    LoadingHelper.dismiss()
                                    // The as? cast yields null when msg is absent, JSON null or
                                    // not a primitive. Such replies therefore fall through to the
                                    // no-connection dialog instead of reaching asString.
                                    if (response != null && !(response["msg"] as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                                        Utils.showDialog(activity!!, "", response["msg"].asString, true, false)
                                    } else {
                                        Utils.showNoConnectionDialog(activity!!)
                                    }
                                }
                            }
                        }
                        // regID must be set by this point, because !! throws if it is null.
                        bookingPresenter.callGetBookingTitleList(listener, DataCollectionHelper.regID!!)
                    }else{

                                Utils.showDialog(activity!!, null, msg, null, false, object : DialogInterface.OnClickListener {
                                    override fun onClick(p0: DialogInterface?, p1: Int) {
                                    }
                                })
                    }
            }
        })


        view!!.findViewById<View>(R.id.button_booking_number_of_people).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val msg = setItemErrorMessage(R.id.button_booking_number_of_people)

                    if(bookingPresenter.validateValueExist(view!!.findViewById(R.id.textview_booking_number_of_people))){

                        // The limit is looked up again on each click, so switching shop changes
                        // it. A shop missing from the map, for example after onResume's fetch
                        // failed, gives 0.
                        bookingMaxPax = maxPaxByShopMap[selectedShopName] ?: 0

                        // The current party size and the shop's limit are handed to the
                        // presenter's number picker, which works against the party-size text view.
                        bookingPresenter.showBookingNumberPicker(activity!!, view!!.findViewById(R.id.textview_booking_number_of_people), totalPeopleAmount, bookingMaxPax)

                    }else{

                        Utils.showDialog(activity!!, null, msg, null, false, object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                            }
                        })
                    }

            }
        })

        view!!.findViewById<View>(R.id.button_booking_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val msg = setItemErrorMessage(R.id.button_booking_date)

                    if(bookingPresenter.validateValueExist(view!!.findViewById(R.id.textview_booking_date))){
                        val listener = object : WebAPIListener<JsonObject> {
                            override fun run(response: JsonObject?, status: Boolean) {
                                if (status) {
                                    LoadingHelper.dismiss()
                                    // The extra listener clears the chosen date, both on screen
                                    // and in selectedDate, and then re-checks the confirm button.
                                    // It runs for whatever dialog action buildDateSpinner attaches
                                    // it to.
                                    bookingPresenter.buildDateSpinner(activity!!, view!!.findViewById(R.id.spinner_booking_date), view!!.findViewById(R.id.textview_booking_date), DataCollectionHelper.getLabel("apps.text.booking.date"), object : DialogInterface.OnClickListener {
                                        override fun onClick(p0: DialogInterface?, p1: Int) {
                                            view!!.findViewById<TextView>(R.id.textview_booking_date).text = ""
                                            selectedDate = ""
                                            val buttonConfirm = view!!.findViewById<Button>(R.id.button_booking_confirm)
                                            buttonConfirm.isEnabled = bookingPresenter.validateCredentials()
                                        }
                                    })
                                    // The spinner is opened only after it has been rebuilt from
                                    // the fresh response.
                                    view!!.findViewById<CustomSpinner>(R.id.spinner_booking_date).performClick()

                                } else {
                                    LoadingHelper.dismiss()
                                    if (response != null && !(response["msg"] as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                                        Utils.showDialog(activity!!, "", response["msg"].asString, true, false)
                                    } else {
                                        Utils.showNoConnectionDialog(activity!!)
                                    }
                                }
                            }
                        }
                        // Available dates depend on shop and party size, which is why
                        // setItemErrorMessage checks those steps before this one.
                        bookingPresenter.callGetBookingAvailableDate(listener, selectedShopCode!!, totalPeopleAmount.toString())
                    }else{
                        Utils.showDialog(activity!!, null,  msg, null, false, object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                            }
                        })
                    }
            }
        })
        view!!.findViewById<View>(R.id.button_booking_timePeriod).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val msg = setItemErrorMessage(R.id.button_booking_timePeriod)

                    if(bookingPresenter.validateValueExist(view!!.findViewById(R.id.textview_booking_timeslot))){
                        val listener = object : WebAPIListener<JsonObject> {
                            override fun run(response: JsonObject?, status: Boolean) {
                                if (status) {
                                    LoadingHelper.dismiss()
                                    // Time periods are built after the same shop-info request that
                                    // onResume makes, so they reflect the shop info just fetched.
                                    bookingPresenter.buildTimePeriodSpinner(activity!!, view!!.findViewById(R.id.spinner_booking_timeslot),view!!.findViewById(R.id.textview_booking_timeslot), DataCollectionHelper.getLabel("apps.text.booking.TimeSlot"))
                                    view!!.findViewById<CustomSpinner>(R.id.spinner_booking_timeslot).performClick()

                                } else {
                                    LoadingHelper.dismiss()
                                    if (response != null && !(response["msg"] as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                                        Utils.showDialog(activity!!, "", response["msg"].asString, true, false)
                                    } else {
                                        Utils.showNoConnectionDialog(activity!!)
                                    }
                                }
                            }
                        }
                        // regID is required here as well; a null value throws at the !!.
                        bookingPresenter.callGetBookingShopInfo(listener, DataCollectionHelper.regID!!)
                    }else{
                        Utils.showDialog(activity!!,  null, msg, null, false, object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {

                            }
                        })
                    }
            }
        })

        view!!.findViewById<View>(R.id.button_booking_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val msg = setItemErrorMessage(R.id.button_booking_time)

                    if(bookingPresenter.validateValueExist(view!!.findViewById(R.id.textview_booking_time))){
                        val listener = object : WebAPIListener<JsonObject> {
                            override fun run(response: JsonObject?, status: Boolean) {
                                if (status) {
                                    LoadingHelper.dismiss()
                                    bookingPresenter.buildTimeSpinner(activity!!, view!!.findViewById(R.id.spinner_booking_time),view!!.findViewById(R.id.textview_booking_time), DataCollectionHelper.getLabel("apps.text.booking.time"))
                                    view!!.findViewById<CustomSpinner>(R.id.spinner_booking_time).performClick()

                                } else {
                                    LoadingHelper.dismiss()

                                    if (response != null && !(response["msg"] as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                                        Utils.showDialog(activity!!, "", response["msg"].asString, true, false)
                                    } else {
                                        Utils.showNoConnectionDialog(activity!!)
                                    }
                                }
                            }
                        }
                        // Times need the whole chain of shop, party size, date and time period. A
                        // null in any of the three String? fields makes !! throw before the
                        // request is sent.
                        bookingPresenter.callGetBookingShopTime(listener, selectedShopCode!!, totalPeopleAmount.toString(), selectedDate!!, selectedTimePeriod!!)
                    }else{
                        Utils.showDialog(activity!!, null,  msg, null, false, object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {

                            }
                        })
                    }
            }
        })

        // The click sends the shop code, time period and title to the presenter. Any of them being
        // null throws at the !!.
        view!!.findViewById<Button>(R.id.button_booking_confirm).setOnClickListener { bookingPresenter.confirmBooking(selectedShopCode!!, selectedTimePeriod!!, selectedTitle!!) }



        view!!.findViewById<View>(R.id.button_booking_special_request).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val msg = setItemErrorMessage(R.id.button_booking_special_request)
                    // When the shared special-request list is empty, an informational dialog
                    // appears, and this happens before the shop check is consulted. onResume is
                    // one place that fills this list for a preselected shop.
                    if (DataCollectionHelper.specialRequestDisplayList.isEmpty()) {
                        Utils.showDialog(activity!!, "", DataCollectionHelper.getLabel("apps.text.booking.NoSpecialRequest.msg"), null, false, null, null)
                    } else {
                        if(bookingPresenter.validateValueExist(view!!.findViewById(R.id.textview_booking_special_request))){
                            // Opened as a dialog whose target is this fragment, under request code
                            // SPECIAL_REQUEST_FRAGMENT.
                            navigateToSpecialRequest(DataCollectionHelper.specialRequestDisplayList)
                        }else{
                            Utils.showDialog(activity!!, null,  msg, null, false, object : DialogInterface.OnClickListener {
                                override fun onClick(p0: DialogInterface?, p1: Int) {
                                }
                            })
                        }

                    }
            }
        })

        // Runs last, after every listener is attached, so a shop code given to newInstance fills
        // the shop field straight away.
        getValueFromShopDetail(DataCollectionHelper.queueShopList)
    }

    /**
     * All captions, the button text and the placeholder hints come from DataCollectionHelper's
     * label table. When a profile exists, phone and name are also prefilled.
     */
    override fun setLabels() {
        super.setLabels()

        view!!.findViewById<TextView>(R.id.textview_booking_shop_title).text = DataCollectionHelper.getLabel("apps.text.booking.shop")
        view!!.findViewById<TextView>(R.id.textview_booking_name_title).text = DataCollectionHelper.getLabel("apps.text.booking.name")
        view!!.findViewById<TextView>(R.id.textview_booking_title_title).text = DataCollectionHelper.getLabel("apps.text.booking.NameTitle")
        view!!.findViewById<TextView>(R.id.textview_booking_tel_title).text = DataCollectionHelper.getLabel("apps.text.booking.phone")
        view!!.findViewById<TextView>(R.id.textview_booking_number_of_people_title).text = DataCollectionHelper.getLabel("apps.text.booking.pax")
        view!!.findViewById<TextView>(R.id.textview_booking_date_title).text = DataCollectionHelper.getLabel("apps.text.booking.date")
        view!!.findViewById<TextView>(R.id.textview_booking_timeslot_title).text = DataCollectionHelper.getLabel("apps.text.booking.TimeSlot")
        view!!.findViewById<TextView>(R.id.textview_booking_time_title).text = DataCollectionHelper.getLabel("apps.text.booking.time")
        view!!.findViewById<TextView>(R.id.textview_booking_special_request_title).text = DataCollectionHelper.getLabel("apps.text.booking.SpecialRequest")

        view!!.findViewById<Button>(R.id.button_booking_confirm).text = DataCollectionHelper.getLabel("apps.text.booking.ConfirmBooking.btn")

        view!!.findViewById<TextView>(R.id.textview_booking_shop).hint = DataCollectionHelper.getLabel("apps.text.booking.shop.placeholder")
        view!!.findViewById<TextView>(R.id.textview_booking_title).hint = DataCollectionHelper.getLabel("apps.text.booking.NameTitle.placeholder")
        view!!.findViewById<TextView>(R.id.textview_booking_number_of_people).hint = DataCollectionHelper.getLabel("apps.text.booking.pax.placeholder")
        view!!.findViewById<TextView>(R.id.textview_booking_date).hint = DataCollectionHelper.getLabel("apps.text.booking.date.placeholder")
        view!!.findViewById<TextView>(R.id.textview_booking_timeslot).hint = DataCollectionHelper.getLabel("apps.text.booking.TimeSlot.placeholder")
        view!!.findViewById<TextView>(R.id.textview_booking_time).hint = DataCollectionHelper.getLabel("apps.text.booking.time.placeholder")

        // Without a profile, both fields keep whatever the layout or the user put there.
        if(DataCollectionHelper.profile != null){
            view!!.findViewById<AppCompatEditText>(R.id.editview_booking_tel).setText(DataCollectionHelper.profile?.phone)
            // Fall back to the English name when no name exists in the current language
            if(DataCollectionHelper.profile?.getName(DataCollectionHelper.lang).isNullOrEmpty()){
                view!!.findViewById<AppCompatEditText>(R.id.editview_booking_name).setText(DataCollectionHelper.profile?.getName("en"))
            }else{
                view!!.findViewById<AppCompatEditText>(R.id.editview_booking_name).setText(DataCollectionHelper.profile?.getName(DataCollectionHelper.lang))
            }
        }

    }
    /**
     * Each time the screen returns, this re-checks the confirm button and fetches shop info again
     * to rebuild maxPaxByShopMap.
     */
    override fun onResume() {
        super.onResume()
        val buttonConfirm = view!!.findViewById<Button>(R.id.button_booking_confirm)
        buttonConfirm.isEnabled = bookingPresenter.validateCredentials()
        val listener = object : WebAPIListener<JsonObject> {
            // The response body is ignored. On success the loop reads bookingShopInfoList from the
            // shared helper instead.
            override fun run(ignored: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()
                if (status) {
                    for (shopDetail in DataCollectionHelper.bookingShopInfoList) {
                        maxPaxByShopMap[shopDetail.shopName] = shopDetail.bookingMaxPax
                    }
                    // A shop preselected from shop detail gets its special requests once the shop
                    // info is in.
                    if (!selectedShopName.isNullOrEmpty()) DataCollectionHelper.setSpecialRequestList(selectedShopCode!!)
                } else {
                    // On failure the map keeps whatever it already held and bookingMaxPax is set
                    // to 0. The party-size click recomputes bookingMaxPax from the map either way.
                    bookingMaxPax = 0
                }
            }
        }
        bookingPresenter.callGetBookingShopInfo(listener, DataCollectionHelper.regID!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The chosen special-request indexes live in the shared helper. Clearing them here keeps
        // them from carrying over to the next time the form is shown.
        DataCollectionHelper.selectedSpecialRequestIndexList.clear()
    }

    /**
     * Returns the label for the first missing earlier step for the given button, or an empty
     * string when nothing is missing or the id is not handled. Checks run in form order, and when
     * stops at the first hit. For example, with a shop and title chosen but totalPeopleAmount 0,
     * the time button gets the party-size message, and date and period are never checked.
     */
    fun setItemErrorMessage(viewId: Int):String{
        var msg = ""
        Log.i("VALUEOFSHOPNAME", "" + selectedShopName)
        when(viewId){
            R.id.button_booking_title -> {
                if(selectedShopName.isNullOrEmpty()){
                    msg = DataCollectionHelper.getLabel("apps.text.booking.shop.msg")
                    }
             }

            R.id.button_booking_number_of_people -> {
                when{
                    selectedShopName.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.shop.msg")
                    selectedTitle.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.NameTitle.msg")
                }
             }
            R.id.button_booking_date -> {
                when{
                    selectedShopName.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.shop.msg")
                    selectedTitle.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.NameTitle.msg")
                    totalPeopleAmount.toString().isEmpty() || totalPeopleAmount == 0 -> msg = DataCollectionHelper.getLabel("apps.text.booking.pax.msg")
                }
            }

            R.id.button_booking_timePeriod -> {
                when{
                    selectedShopName.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.shop.msg")
                    selectedTitle.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.NameTitle.msg")
                    totalPeopleAmount.toString().isEmpty() || totalPeopleAmount == 0 -> msg = DataCollectionHelper.getLabel("apps.text.booking.pax.msg")
                    selectedDate.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.date.msg")
                }
            }

            R.id.button_booking_time -> {
                when{
                    selectedShopName.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.shop.msg")
                    selectedTitle.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.NameTitle.msg")
                    totalPeopleAmount.toString().isEmpty() || totalPeopleAmount == 0 -> msg = DataCollectionHelper.getLabel("apps.text.booking.pax.msg")
                    selectedDate.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.date.msg")
                    selectedTimePeriod.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.TimeSlot.msg")
                }
            }

            R.id.button_booking_special_request -> {
                when{
                    selectedShopName.isNullOrEmpty() -> msg = DataCollectionHelper.getLabel("apps.text.booking.shop.msg")
                }
            }

        }
        return msg
    }

    /**
     * Copies shopCode into selectedShopCode and scans the list for the first shop with that code.
     * It takes that shop's name and shows it, and the labelled return ends the scan. If no shop
     * matches, the code is set but the name stays empty, so later steps still report the shop as
     * missing.
     */
    fun getValueFromShopDetail(shopDataList: ArrayList<QueueAndBookAvailableShop>){
        if(!shopCode.isNullOrEmpty()){
            selectedShopCode = shopCode
            run searchingForValue@{shopDataList.forEach {
                if(it.shopCode == shopCode){
                    selectedShopName = it.shopName
                    view!!.findViewById<TextView>(R.id.textview_booking_shop).text = selectedShopName
                    return@searchingForValue
                }
            }}
        }

    }

    fun navigateToBookingConfirm(){
        val newFragment = BookingConfirmFragment.newInstance(BookingConfirmFragment.BOOKING_CODE_CONFIRM)
        // fragmentView is switched before the transaction so that presenter callbacks reach the
        // confirm screen.
        mainPresenter.fragmentView = newFragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, newFragment, R.id.frameContent_main)
    }

    fun navigateToSpecialRequest(specialRequestList: ArrayList<SpecialRequest>) {
        val specialRequestFragment = SpecialRequestFragment.newInstance(specialRequestList)
        // The target fragment and the request code tie the dialog back to this screen.
        specialRequestFragment.setTargetFragment(this, SPECIAL_REQUEST_FRAGMENT)
        specialRequestFragment.show(fragmentManager!!, "specialRequest")
    }

    /**
     * Clears every step downstream of the changed one, both on screen and in the fields. A new
     * shop also clears the party size and sets totalPeopleAmount to 0. A new party size keeps the
     * count but clears date, period and time. A new date clears period and time, and a new period
     * clears only time. The title and special requests are untouched, and other ids do nothing.
     */
    fun clearInputValue(viewId: Int){
        when (viewId) {
            R.id.button_booking_shop -> {
                view!!.findViewById<TextView>(R.id.textview_booking_date).text = ""
                view!!.findViewById<TextView>(R.id.textview_booking_number_of_people).text = ""
                view!!.findViewById<TextView>(R.id.textview_booking_time).text = ""
                view!!.findViewById<TextView>(R.id.textview_booking_timeslot).text = ""
                selectedTime = ""
                selectedTimePeriod = ""
                selectedDate = ""
                totalPeopleAmount = 0
            }
            R.id.button_booking_number_of_people -> {
                view!!.findViewById<TextView>(R.id.textview_booking_date).text = ""
                view!!.findViewById<TextView>(R.id.textview_booking_time).text = ""
                view!!.findViewById<TextView>(R.id.textview_booking_timeslot).text = ""
                selectedTime = ""
                selectedTimePeriod = ""
                selectedDate = ""
            }
            R.id.button_booking_date -> {
                view!!.findViewById<TextView>(R.id.textview_booking_time).text = ""
                view!!.findViewById<TextView>(R.id.textview_booking_timeslot).text = ""
                selectedTime = ""
                selectedTimePeriod = ""
            }
            R.id.button_booking_timePeriod -> {
                view!!.findViewById<TextView>(R.id.textview_booking_time).text = ""
                selectedTime = ""
            }
        }
    }

    /**
     * Shows the labels of the chosen special requests joined by commas, with no trailing comma.
     * The order follows specialRequestDisplayList, not indexList. With items indexed 1, 2 and 5
     * labelled A, B and C, an indexList of [5, 2] gives "B,C". Nothing happens once the view is
     * gone.
     */
    override fun dataUpdate(indexList: ArrayList<Int>) {
        val v = view ?: return
        var valueOfSpecialRequest = ""
        val specialRequestItemList = DataCollectionHelper.specialRequestDisplayList.filter { specialRequest -> indexList.any { index -> index == specialRequest.indexId } }
        for (valueIndex in specialRequestItemList.indices){
            valueOfSpecialRequest += if(valueIndex == specialRequestItemList.size - 1){
                specialRequestItemList[valueIndex].specialRequestLabel
            }else{
                specialRequestItemList[valueIndex].specialRequestLabel + ","
            }
        }
        v.findViewById<TextView>(R.id.textview_booking_special_request).text = valueOfSpecialRequest
    }
}
