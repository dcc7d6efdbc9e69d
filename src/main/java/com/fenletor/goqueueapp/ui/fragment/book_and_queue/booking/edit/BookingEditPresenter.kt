/*
 * Presenter for the booking edit screen. It reads the telephone number straight from the
 * fragment's view, checks it, and then sends it with the selected special-request ids and the
 * booking id as an EditBookingRequest. The registration id comes from DataCollectionHelper. Each
 * network method shows the loading indicator before handing the request to CallAPI, and the passed
 * listener handles the reply. The fragment's view must exist, and for the dialog its activity too.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.edit

import android.content.DialogInterface
import android.support.v7.widget.AppCompatEditText
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.BookingHistoryData
import com.fenletor.goqueueapp.model.EditBookingRequest
import com.fenletor.goqueueapp.utils.Utils
import java.util.regex.Pattern

class BookingEditPresenter(val bookingEditView: BookingEditFragment) : BasePresenter {

    /**
     * Shows the loading indicator first, then sends the edit; the outcome reaches only the given
     * listener.
     */
    fun callEditBooking(listener: WebAPIListener<JsonObject>, editBookingRequest: EditBookingRequest, regID: String) {
        LoadingHelper.show()
        CallAPI.callEditBooking(listener, editBookingRequest, regID)
    }

    /**
     * True only when the telephone field holds a valid phone number; the view must be created, or
     * the !! throws.
     */
    fun validateCredentials(): Boolean {
        var validate = true
        val tel = this.bookingEditView.view!!.findViewById<AppCompatEditText>(R.id.editview_booking_editing_tel).text.toString()
        val phoneLength = 8
        // Exactly eight digits, the first from 2 to 9, and not starting with 99: 91234567 passes,
        // 99123456 fails the lookahead.
        val phoneRegEx = "^(?![9]{2})[23456789][0-9]{7}\$"
        val phonePattern = Pattern.compile(phoneRegEx)
        val phoneMatcher = phonePattern.matcher(tel)

        // Checked in order, so blank or short input fails before the regex runs; 1234567 fails on
        // length.
        val telValidate = when {
            tel.isBlank() -> {
                false
            }
            tel.length < phoneLength -> {
                false
            }
            !phoneMatcher.matches() -> {
                false
            }
            else -> {
                true
            }
        }

        // Both branches return telValidate's value, since validate starts true.
        return if (!telValidate) {
            validate = false
            validate
        } else {
            validate
        }
    }

    /**
     * Reads the field again at submit time, so the number sent is whatever the field holds now. It
     * throws if the view is gone or DataCollectionHelper.regID is null.
     */
    fun confirmEditBooking(listener: WebAPIListener<JsonObject>, id: Int, specialRequestList: ArrayList<Int>) {
        val tel = this.bookingEditView.view!!.findViewById<AppCompatEditText>(R.id.editview_booking_editing_tel).text.toString()
        val editBookingRequest = EditBookingRequest(tel, specialRequestList, id)
        val regID = DataCollectionHelper.regID!!
        this.callEditBooking(listener, editBookingRequest, regID)
    }

    fun callGetBookingShopInfo(listener: WebAPIListener<JsonObject>, regID: String) {
        LoadingHelper.show()
        CallAPI.callGetBookingShopInfo(listener, regID)
    }

    /**
     * Keeps the booking's special requests whose indexId is also in the display list, in the
     * booking's order with duplicates kept: booking [3,5,7] against display [5,7,9] gives [5,7].
     */
    fun initReturnIndexList(bookingData: BookingHistoryData): ArrayList<Int> {
        val returnIndexList = ArrayList<Int>()
        val matched = bookingData.specialRequestList.filter {
            DataCollectionHelper.specialRequestDisplayList.any { displayRequest ->
                displayRequest.indexId == it.indexId
            }
        }
        for (specialRequest in matched) {
            returnIndexList.add(specialRequest.indexId)
        }
        // Prints each kept id to standard output as a debug trace.
        for (i in 0 until returnIndexList.size) {
            println("FIRST:: state.get($i)==${returnIndexList[i]}")
        }
        return returnIndexList
    }

    fun callGetBookingDetail(listener: WebAPIListener<JsonObject>, bookingCode: String, regID: String) {
        LoadingHelper.show()
        CallAPI.callGetBookingDetail(listener, bookingCode, regID)
    }

    /**
     * Either dialog's button sends the user back to home through the fragment.
     */
    fun callBookingEditFailDialog(jsonObject: JsonObject?) {
        run {
            val refreshFailListener = DialogInterface.OnClickListener { _, _ ->
                bookingEditView.returnToHome()
            }
            // The server message is shown only if "msg" is a primitive with a non-empty string; a
            // missing, null or non-primitive msg falls back to the no-connection dialog.
            if (jsonObject != null && !(jsonObject["msg"] as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                Utils.showDialog(bookingEditView.activity!!, "", jsonObject["msg"].asString, true, false, refreshFailListener)
            } else {
                Utils.showNoConnectionDialog(bookingEditView.activity!!, refreshFailListener)
            }
        }
    }
}
