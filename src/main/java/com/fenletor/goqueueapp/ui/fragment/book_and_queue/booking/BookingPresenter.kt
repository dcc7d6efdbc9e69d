/*
 * Drives a booking form. It fills spinners and a pax picker from lists held in
 * DataCollectionHelper, writes each choice into a text view on the fragment's layout and into a
 * field of BookingFragment, then re-runs validateCredentials to enable or disable the confirm
 * button. Validation reads the text views, not the fragment fields, so each handler writes its
 * text before it validates. validateValueExist makes each field wait for the earlier ones: shop,
 * then title and pax, then date, then time slot, then time. confirmBooking gathers the values and
 * passes them to reserveBooking, which posts them through CallAPI and shows a success, error or
 * timeout dialog.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatEditText
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.adapter.booking.CustomBookingDateSpinnerAdapter
import com.fenletor.goqueueapp.adapter.booking.CustomBookingGenderSpinnerAdapter
import com.fenletor.goqueueapp.adapter.booking.CustomBookingTimePeriodSpinnerAdapter
import com.fenletor.goqueueapp.adapter.booking.CustomBookingTimeSpinnerAdapter
import com.fenletor.goqueueapp.adapter.booking.CustomShopSpinnerAdapter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.AvailableTime
import com.fenletor.goqueueapp.model.BookingAvailableDate
import com.fenletor.goqueueapp.model.BookingTitle
import com.fenletor.goqueueapp.model.QueueAndBookAvailableShop
import com.fenletor.goqueueapp.model.ReserveBookingData
import com.fenletor.goqueueapp.model.TimePeriod
import com.fenletor.goqueueapp.utils.Utils
import com.fenletor.goqueueapp.widget.CustomSpinner

import java.text.SimpleDateFormat
import java.util.regex.Pattern

/**
 * Holds no state of its own. Everything it reads or writes lives in bookingView's fields, in the
 * views under bookingView.view, or in DataCollectionHelper, and every bookingView.view!! assumes
 * the fragment's view exists when a handler runs.
 */
class BookingPresenter(val bookingView: BookingFragment) : BasePresenter{

    /**
     * Opens a dialog with a picker that runs from 0 to bookingMaxPax and starts at amount. Only OK
     * writes a result: it copies the picker value into outputView and into
     * bookingView.totalPeopleAmount. Cancel closes the dialog and changes nothing.
     */
    fun showBookingNumberPicker(activity: FragmentActivity, outputView: TextView, amount: Int, bookingMaxPax:Int) {

        val numberPickerView = activity.layoutInflater.inflate(R.layout.view_booking_number_picker, null) as ViewGroup
        var numberOfPaxPicker = numberPickerView.findViewById<NumberPicker>(R.id.numberpicker_booking)
        val numberPickerTitle = numberPickerView.findViewById<TextView>(R.id.textview_numberpicker_booking_title)
        // The change listener updates this value, but the OK handler overwrites it with the
        // picker's value before using it.
        var paxOutput: Int = 0
        numberPickerTitle.text = DataCollectionHelper.getLabel("apps.text.booking.pax")

        if (numberOfPaxPicker != null) {
            numberOfPaxPicker.minValue = 0
            numberOfPaxPicker.maxValue = bookingMaxPax
            // With wrapping off, scrolling past bookingMaxPax stops there instead of jumping back
            // to 0.
            numberOfPaxPicker.wrapSelectorWheel = false
            numberOfPaxPicker.value = amount
            numberOfPaxPicker.setOnValueChangedListener { _, _, newVal ->
                paxOutput = newVal
            }

            // Clicks on the picker are consumed without any action
            numberOfPaxPicker.setOnClickListener {
            }
        }

        val builder = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        builder.setPositiveButton(DataCollectionHelper.getLabel("apps.text.common.ok.btn"), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {

                bookingView.clearInputValue(R.id.button_booking_number_of_people)

                paxOutput = numberOfPaxPicker.value
                // A value of 0 counts as no choice. The text is emptied so validateCredentials,
                // which treats empty pax text as 0, fails the form. For example, picking 0 shows
                // the placeholder hint and disables confirm, while picking 3 shows "3" and stores
                // 3.
                if (paxOutput == 0) {
                    outputView.text = ""
                    outputView.hint = DataCollectionHelper.getLabel("apps.text.booking.pax.placeholder")
                    bookingView.totalPeopleAmount = 0

                }
                else {
                    outputView.text = paxOutput.toString()
                    bookingView.totalPeopleAmount = paxOutput
                }


                // The button is looked up on every call, so it is always the button in the
                // fragment's current view.
                val confirmButton = bookingView.view!!.findViewById<Button>(R.id.button_booking_confirm)
                confirmButton.isEnabled = validateCredentials()

            }
        })
        builder.setNegativeButton(DataCollectionHelper.getLabel("apps.text.common.cancel.btn"), null)
        // Tapping outside the dialog or pressing back does not close it. Only OK or Cancel does.
        builder.setCancelable(false)

        val dialog = builder.create()
        dialog.setView(numberPickerView)
        dialog.show()

    }

    /**
     * Builds the shop spinner with a placeholder entry first, followed by
     * DataCollectionHelper.queueShopList. Picking a shop stores its name and code and loads that
     * shop's special requests. Picking the placeholder clears all of these.
     */
    fun buildShopSpinner(activity: FragmentActivity, spinner: CustomSpinner, outputView: TextView, title:String) {

        val customSpinnerAdapter: CustomShopSpinnerAdapter = CustomShopSpinnerAdapter(activity, android.R.layout.simple_spinner_item, title)
        // The empty shop code marks this entry as "no shop", and onItemSelected checks for exactly
        // that.
        val emptyShop = QueueAndBookAvailableShop("", DataCollectionHelper.getLabel("apps.text.booking.shop.placeholder"))

        customSpinnerAdapter.add(emptyShop)
        customSpinnerAdapter.addAll(DataCollectionHelper.queueShopList)
        spinner.adapter = customSpinnerAdapter

        spinner.onItemSelectedEvenIfUnchangedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }


            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {

                val selectedItem = parent?.selectedItem as QueueAndBookAvailableShop

                // An empty or null code means the placeholder was picked. The shop text, name and
                // code are emptied and the special request display list is cleared, so the shop
                // check in validateCredentials fails.
                if (selectedItem.shopCode.isNullOrEmpty()) {
                    outputView.text = ""
                    bookingView.selectedShopCode = ""
                    bookingView.selectedShopName = ""
                    bookingView.clearInputValue(R.id.button_booking_shop)
                    bookingView.view!!.findViewById<Button>(R.id.button_booking_confirm).isEnabled = validateCredentials()

                    DataCollectionHelper.specialRequestDisplayList.clear()
                }
                else {
                    outputView.text = selectedItem.shopName
                    bookingView.selectedShopName = selectedItem.shopName
                    bookingView.selectedShopCode = selectedItem.shopCode

                    //AFTER SELECT THEN UPDATE ALL OF ITEMS BY SHOPCODE
                    bookingView.clearInputValue(R.id.button_booking_shop)
                    val confirmButton = bookingView.view!!.findViewById<Button>(R.id.button_booking_confirm)
                    confirmButton.isEnabled = validateCredentials()

                    // Loads the special request list for the chosen shop, so it has to run after
                    // selectedShopCode is set.
                    DataCollectionHelper.setSpecialRequestList(selectedItem.shopCode)
                }
                // Runs in both branches. Request indices chosen for an earlier shop would not line
                // up with the new shop's list.
                DataCollectionHelper.selectedSpecialRequestIndexList.clear()

            }
        }

    }
    /**
     * Builds the date spinner from every entry of bookingAvailableDateList, including dates that
     * are not available. Picking an available date stores it. Picking a full date shows a dialog
     * that uses the caller's listener, and no date is stored.
     */
    fun buildDateSpinner(activity: FragmentActivity, spinner: CustomSpinner, outputView: TextView, title:String, listener: DialogInterface.OnClickListener) {

        val customSpinnerAdapter: CustomBookingDateSpinnerAdapter = CustomBookingDateSpinnerAdapter(activity, android.R.layout.simple_spinner_item, title)
        val bookingInfoList = ArrayList<BookingAvailableDate>()


        // Each entry is rebuilt as a new BookingAvailableDate with the same three values. Both
        // branches do the same thing, so unavailable dates stay in the list and can be picked.
        for (availableDate in DataCollectionHelper.bookingAvailableDateList) {

            if (availableDate.isAvailable) {

                val date = BookingAvailableDate(availableDate.isAvailable, availableDate.date, availableDate.dateOfWeek)

                bookingInfoList.add(date)

            }
            else {

                val date = BookingAvailableDate(availableDate.isAvailable, availableDate.date, availableDate.dateOfWeek)
                bookingInfoList.add(date)
            }
        }


        customSpinnerAdapter.addAll(bookingInfoList)
        spinner.adapter = customSpinnerAdapter

        spinner.onItemSelectedEvenIfUnchangedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }


            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {

                //Clear the previously selected date
                bookingView.clearInputValue(R.id.button_booking_date)

                val selectedItem = parent?.selectedItem as BookingAvailableDate

                // An unavailable date leaves outputView and selectedDate as they were and does not
                // re-run validation.
                if (!selectedItem.isAvailable) {
                    Utils.showDialog(bookingView.activity!!,"", DataCollectionHelper.getLabel("apps.text.booking.FullBooking.msg"), true, false, listener)
                }
                else {
                    outputView.text = selectedItem.date
                    bookingView.selectedDate = selectedItem.date

                    val confirmButton = bookingView.view!!.findViewById<Button>(R.id.button_booking_confirm)
                    confirmButton.isEnabled = validateCredentials()
                }



            }
        }

    }

    /**
     * Builds the time period spinner from the periods of the selected shop. Picking a period
     * stores its timeCode and empties the time text, because the available times depend on the
     * period.
     */
    fun buildTimePeriodSpinner(activity: FragmentActivity, spinner: CustomSpinner, outputView: TextView, title:String) {

        val customSpinnerAdapter: CustomBookingTimePeriodSpinnerAdapter = CustomBookingTimePeriodSpinnerAdapter(activity, android.R.layout.simple_spinner_item, title)
        var allTimePeriodList = ArrayList<TimePeriod>()

        // The selected shop's entry of bookingShopInfoList supplies the periods. Without a match
        // the spinner has no items.
        for (shopInfo in DataCollectionHelper.bookingShopInfoList) {
            // If more than one entry has the same shop code, the last match supplies the list.
            if (shopInfo.shopCode == bookingView.selectedShopCode) allTimePeriodList = shopInfo.AllTimePeriodList
        }

        customSpinnerAdapter.addAll(allTimePeriodList)
        spinner.adapter = customSpinnerAdapter

        spinner.onItemSelectedEvenIfUnchangedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }


            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {

                val selectedItem = parent?.selectedItem as TimePeriod


                //Clear the previously selected time period
                bookingView.clearInputValue(R.id.button_booking_timePeriod)

                outputView.text = selectedItem.label
                // The label is shown and the timeCode is stored. For example, a period labelled
                // for lunch shows that label while its code goes into selectedTimePeriod.
                bookingView.selectedTimePeriod = selectedItem.timeCode

                //Clear selected time
                val timeText = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_time)
                // Emptying the time text makes validateCredentials fail until a new time is picked
                // for this period.
                timeText.text = ""

                val confirmButton = bookingView.view!!.findViewById<Button>(R.id.button_booking_confirm)
                confirmButton.isEnabled = validateCredentials()
            }
        }

    }

    /**
     * Builds the time spinner from only the entries of DataCollectionHelper.availableTimeList
     * whose isAvailable is true. Picking one stores its time string as both the text and
     * selectedTime.
     */
    fun buildTimeSpinner(activity: FragmentActivity, spinner: CustomSpinner, outputView: TextView, title:String) {

        val customSpinnerAdapter: CustomBookingTimeSpinnerAdapter = CustomBookingTimeSpinnerAdapter(activity, android.R.layout.simple_spinner_item, title)
        val availableTimeList = ArrayList<AvailableTime>()

        for (availableTime in DataCollectionHelper.availableTimeList) {
            if (availableTime.isAvailable) {
                availableTimeList.add(availableTime)
            }
        }

        // Logs the filtered list as JSON under the tag "availableTime".
        Log.i("availableTime", Gson().toJson(availableTimeList))

        customSpinnerAdapter.addAll(availableTimeList)
        spinner.adapter = customSpinnerAdapter

        spinner.onItemSelectedEvenIfUnchangedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }


            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {

                val selectedItem = parent?.selectedItem as AvailableTime


                outputView.text = selectedItem.time
                bookingView.selectedTime = selectedItem.time

                val confirmButton = bookingView.view!!.findViewById<Button>(R.id.button_booking_confirm)
                confirmButton.isEnabled = validateCredentials()

            }
        }

    }

    /**
     * Builds the title spinner from DataCollectionHelper.bookingTitleList. Picking one shows its
     * title text and stores its titleCode.
     */
    fun buildTitleSpinner(activity: FragmentActivity, spinner: CustomSpinner, outputView: TextView, title:String) {

        val customSpinnerAdapter: CustomBookingGenderSpinnerAdapter = CustomBookingGenderSpinnerAdapter(activity, android.R.layout.simple_spinner_item, title)

        customSpinnerAdapter.addAll(DataCollectionHelper.bookingTitleList)
        spinner.adapter = customSpinnerAdapter

        spinner.onItemSelectedEvenIfUnchangedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }


            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {

                val selectedItem = parent?.selectedItem as BookingTitle
                outputView.text = selectedItem.title

                val confirmButton = bookingView.view!!.findViewById<Button>(R.id.button_booking_confirm)
                // Validation depends only on the title text, so it can run before selectedTitle is
                // set.
                confirmButton.isEnabled = validateCredentials()

                bookingView.selectedTitle = selectedItem.titleCode
            }
        }

    }

    /**
     * Reads name, phone, pax, date and time from the form's views and passes them to
     * reserveBooking with the category "normal". It expects validateCredentials to have passed.
     * The !! on the date and toInt() on the pax text throw if the date or time is empty or the pax
     * text is not a number.
     */
    fun confirmBooking(shopCode: String, timePeriodCode: String, titleCode: String) {

        val inputName = bookingView.view!!.findViewById<AppCompatEditText>(R.id.editview_booking_name)
        val name = inputName.text.toString()

        val inputTel = bookingView.view!!.findViewById<AppCompatEditText>(R.id.editview_booking_tel)
        val tel = inputTel.text.toString()

        val totalPeopleAmount = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_number_of_people)
        val totalPax: String = totalPeopleAmount.text.toString()

        //Date
        val alertDate = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_date)
        val alertDateString = alertDate.text.toString()

        val alertTime = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_time)
        val alertTimeString = alertTime.text.toString()

        var convertingDate: String? = null

        if (alertDateString.isNotEmpty() && alertTimeString.isNotEmpty()) {
            // The value sent is the raw "date time" text joined by one space. It is not the output
            // of convertToDate.
            val dateTimeValue = "$alertDateString $alertTimeString"
            convertingDate = dateTimeValue

        }

        Log.i("finalResult",Gson().toJson(DataCollectionHelper.selectedSpecialRequestIndexList))


        // shopCode fills the parameter named shopName, and titleCode fills the parameter named
        // title.
        reserveBooking(shopCode, name, titleCode, tel, convertingDate!!, totalPax.toInt(), "normal",timePeriodCode,
            DataCollectionHelper.selectedSpecialRequestIndexList)

    }


    /**
     * Starts from true, and each failed check sets it to false; no check can set it back to true.
     * The form passes only when shop, name, title, pax, time slot, date and time are all filled
     * and the phone matches the pattern.
     */
    fun validateCredentials(): Boolean {
        var result = true

        val phoneLength = 8
        // The pattern needs exactly 8 digits. The first digit must be 2 to 9, and the number must
        // not start with "99". For example, "91234567" passes, "99123456" fails the lookahead, and
        // "12345678" fails the first digit.
        val phoneRegEx = "^(?![9]{2})[23456789][0-9]{7}\$"



        val shopNameTextView = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_shop)
        val shopName = shopNameTextView.text.toString()

        val inputName = bookingView.view!!.findViewById<AppCompatEditText>(R.id.editview_booking_name)
        val name = inputName.text.toString()

        val title = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_title)
        val titleString = title.text.toString()

        val tel = bookingView.view!!.findViewById<AppCompatEditText>(R.id.editview_booking_tel)
        val phoneString = tel.text.toString()

        var peopleAmount: Int

        // Empty pax text counts as 0 people, and the check below rejects 0.
        if (bookingView.view!!.findViewById<TextView>(R.id.textview_booking_number_of_people).text.isNullOrEmpty()) {
            peopleAmount = 0
        }
        else {
            val totalPeopleAmount = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_number_of_people)
            val totalPax: String = totalPeopleAmount.text.toString()
            peopleAmount = totalPax.toInt()
        }
        //Date
        val alertDate = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_date).text.toString()
        val timeSlotText = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_timeslot).text.toString()

        val alertTime = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_time).text.toString()


        var convertingDate: String? = null

        // The date is parsed only when both the date and the time text are non-empty. Otherwise
        // convertingDate stays null and the date check below fails.
        if (alertDate.isNotEmpty() && alertTime.isNotEmpty()) {

            // convertToDate throws ParseException if the combined text does not match "yyyy-MM-dd
            // HH:mm", so the date and time texts are expected in that form.
            convertingDate = convertToDate(alertDate, alertTime)
            Log.i("DATEVALUE", convertingDate)


        }



        val phonePattern = Pattern.compile(phoneRegEx)
        val phoneMatcher = phonePattern.matcher(phoneString)


        if (shopName.isNullOrBlank()) {
            result = false
        }


        if(name.isNullOrBlank()) {
            result = false
        }


        if (titleString.isNullOrBlank()) {
            result = false
        }


        if (peopleAmount == 0) {
            result = false
        }

        // The time slot is checked through its own text view, textview_booking_timeslot, which is
        // separate from the time view used above.
        if (timeSlotText.isNullOrBlank()) {
            result = false
        }

        if (convertingDate == null || convertingDate.isEmpty()) {
            result = false
        }

        else if (convertingDate.isNullOrBlank()) {
            result = false
        }

        // The phone checks run in order: blank, then shorter than 8 characters, then the pattern.
        // For example, "9123456" fails on length before the pattern is tried.
        if (phoneString.isNullOrBlank()) {
            result = false
        }
        else if (phoneString.length < phoneLength) {
            result = false
        }
        else if (!phoneMatcher.matches()) {
            result = false
        }

        else if (!result) {

            result = false

        }

        return result
    }

    /**
     * Packs the arguments into ReserveBookingData, logs it as JSON, and posts it with the booking
     * token and regID. The success handler and the timeout handler decide which dialog follows.
     */
    fun reserveBooking(shopName: String, name: String, title: String, tel: String, date: String, pax:Int, category: String, timePeriodCode: String, specialRequest:ArrayList<Int>?) {

        val bookingData = ReserveBookingData(shopName, name, title, tel, date, pax, category, timePeriodCode, specialRequest)

        Log.i("BOOKINGVALUE", Gson().toJson(bookingData))

        // The timestamp is set only when none exists, so it is kept across repeated attempts. It
        // is cleared only after a successful booking.
        if (DataCollectionHelper.bookingTimeStamp == null) {

            DataCollectionHelper.bookingTimeStamp = System.currentTimeMillis().toString()
        }

        val bookingReturnDataSuccessHandler = object : WebAPIListener<JsonObject> {

            override fun run(output: JsonObject?, isSuccess: Boolean) {

                // On success, the loading indicator closes, the timestamp is reset for the next
                // booking, and bookingReturnData is deep-copied into stampBookingData. OK on the
                // dialog then moves to the booking confirmation screen.
                if (isSuccess) {

                    LoadingHelper.dismiss()

                    DataCollectionHelper.bookingTimeStamp = null
                    DataCollectionHelper.stampBookingData = DataCollectionHelper.bookingReturnData!!.deepCopy()

                    Utils.showDialog(
                        bookingView.activity!!,
                        DataCollectionHelper.getLabel("apps.text.booking.BookingSuccess.msgtitle"),
                        DataCollectionHelper.getLabel("apps.text.booking.BookingSuccess.msg"),
                        true, false
                        , object : android.content.DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                bookingView.navigateToBookingConfirm()
                            }
                        }, null
                    )

                }

                else {

                    LoadingHelper.dismiss()

                    if (output != null) {

                        // The safe cast gives null when "msg" is missing or is not a primitive. In
                        // that case the no-connection dialog is shown instead of a server message.
                        if (!(output["msg"] as? JsonPrimitive)?.asString.isNullOrEmpty()) {

                            Utils.showDialog(
                                bookingView.activity!!,
                                "",
                                output["msg"].asString, true, false
                            )
                        }

                        else {
                            Utils.showNoConnectionDialog(bookingView.activity!!)

                        }
                    }

                    else {
                        Utils.showNoConnectionDialog(bookingView.activity!!)
                    }


                }
            }



        }

        // Always closes the loading indicator. A dialog appears only when the call failed and the
        // output equals BuildConfig.serverTimeoutException. Any other failure output shows nothing
        // here.
        val bookingReturnDataTimeOutHandler = object: WebAPIListener<String> {
            override fun run(output: String?, isSuccess: Boolean) {

                LoadingHelper.dismiss()

                if (!isSuccess) {

                    if (output == BuildConfig.serverTimeoutException) {

                        Utils.showDialog(
                            bookingView.activity!!, DataCollectionHelper.getLabel("apps.text.booking.RequestTimeOut.msgtitle"),
                            DataCollectionHelper.getLabel("apps.text.booking.RequestTimeOut.msg"), DataCollectionHelper.getLabel("apps.text.common.ok.btn"), false
                        )
                    }
                }

            }

        }


        // Both values must be present, because !! throws before the call is made if either is
        // null.
        val bookingToken = DataCollectionHelper.getBookingToken()!!
        val regID = DataCollectionHelper.regID!!

        callReserveBooking(bookingReturnDataSuccessHandler, bookingData, bookingReturnDataTimeOutHandler, bookingToken, regID)

    }

    /**
     * Reports whether the fields that must come before outputView's field are filled. For example,
     * the date needs shop, title and pax; the time also needs date and time slot. Any view id not
     * listed here returns true.
     */
    fun validateValueExist(outputView: TextView): Boolean {

        var result = true

        when (outputView.id) {
            R.id.textview_booking_date -> {

                val shop = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_shop)
                if (shop.text.isNullOrEmpty()) {
                    result = false
                }

                val title = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_title)
                if (title.text.isNullOrEmpty()) {
                    result = false
                }

                val pax = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_number_of_people)
                if (pax.text.isNullOrEmpty()) {
                    result = false
                }
            }

            R.id.textview_booking_time -> {

                val shop = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_shop)
                if (shop.text.isNullOrEmpty()) {
                    result = false
                }

                val title = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_title)
                if (title.text.isNullOrEmpty()) {
                    result = false
                }

                val pax = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_number_of_people)
                if (pax.text.isNullOrEmpty()) {
                    result = false
                }

                val date = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_date)
                if (date.text.isNullOrEmpty()) {
                    result = false
                }

                val timeSlot = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_timeslot)
                if (timeSlot.text.isNullOrEmpty()) {
                    result = false
                }
            }

            // Special requests need only a shop, since the request list is loaded from the shop
            // choice.
            R.id.textview_booking_special_request -> {

                val shop = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_shop)
                if (shop.text.isNullOrEmpty()) {
                    result = false
                }

            }

            R.id.textview_booking_timeslot -> {


                val shop = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_shop)
                if (shop.text.isNullOrEmpty()) {
                    result = false
                }

                val title = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_title)
                if (title.text.isNullOrEmpty()) {
                    result = false
                }

                val pax = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_number_of_people)
                if (pax.text.isNullOrEmpty()) {
                    result = false
                }

                val date = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_date)
                if (date.text.isNullOrEmpty()) {
                    result = false
                }
            }



            // The explicit true has the same effect as leaving the starting value, so the result
            // depends only on the shop text.
            R.id.textview_booking_title -> {

                val shop = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_shop)
                if (shop.text.isNullOrEmpty()) {
                    result = false
                }
                else {
                    result = true
                }


            }

            R.id.textview_booking_number_of_people -> {

                val shop = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_shop)
                if (shop.text.isNullOrEmpty()) {
                    result = false
                }

                val title = bookingView.view!!.findViewById<TextView>(R.id.textview_booking_title)
                if (title.text.isNullOrEmpty()) {
                    result = false
                }

            }
        }

        return result


    }


    /**
     * Shows the loading indicator and then starts the request. The listener passed in receives the
     * reply and has to dismiss the indicator, as the handlers in reserveBooking do on every path.
     */
    fun callGetBookingAvailableDate(listener: WebAPIListener<JsonObject>, shopCode: String, pax:String) {


        LoadingHelper.show()
        CallAPI.callGetBookingAvailableDate(listener, shopCode, pax)


    }

    fun callGetBookingShopInfo(listener: WebAPIListener<JsonObject>, regID: String) {

        LoadingHelper.show()

        CallAPI.callGetBookingShopInfo(listener, regID)
    }

    /**
     * Fetches the available times for one shop, pax count, date and time period. The reply is
     * handled by the listener passed in.
     */
    fun callGetBookingShopTime(listener: WebAPIListener<JsonObject>, shopCode: String, pax:String, date: String, timePeriod: String) {

        LoadingHelper.show()

        CallAPI.callGetAvailableTime(listener, shopCode, pax, date, timePeriod)
    }

    fun callGetBookingTitleList(listener: WebAPIListener<JsonObject>, regID: String) {
        LoadingHelper.show()

        CallAPI.callGetBookingTitleList(listener, regID)
    }


    /**
     * Shows the loading indicator before the request starts. In reserveBooking, both the result
     * listener and the timeout listener dismiss it.
     */
    fun callReserveBooking(
        listener: WebAPIListener<JsonObject>,
        reserveBookingData: ReserveBookingData,
        timeoutListener: WebAPIListener<String>,
        bookingToken: String,
        regID: String
    ) {
        LoadingHelper.show()

        CallAPI.reserveBooking(listener, reserveBookingData, timeoutListener, bookingToken, regID)
    }

    // Parse the date and time strings and return the parsed date as text
    fun convertToDate(alertDate: String, alertTime: String): String {
        // The two parts are joined with one space to match the formatter's pattern. The result is
        // the parsed Date's own toString() text, not the input format.
        var dateString = "$alertDate $alertTime"

        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return formatter.parse(dateString).toString()

    }

}
