/*
 * Builds a booking confirmation screen by inflating one row per field into two LinearLayouts found
 * inside a given view. createItemRow fills a fixed label list through initList. For each label, it
 * compares the label's text against DataCollectionHelper labels to choose which BookingHistoryData
 * value to show. initSpecialRequest resets its own list to a single special-request label and
 * passes it to createSpecialRequest. createSpecialRequest joins the booking's special request
 * labels or falls back to a placeholder. Rows are only appended, never removed, so each repeated
 * call adds more rows to the layouts.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.confirm

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.BookingHistoryData
import com.fenletor.goqueueapp.model.QueueingAndBookingResultItem

/**
 * Holds the label lists that drive row creation and writes booking values straight into inflated
 * views; bookingConfirmView is kept but not read by the methods here.
 */
class BookingConfirmPresenter(val bookingConfirmView: BookingConfirmFragment): BasePresenter{
    /**
     * Only grows: initList appends six items and nothing clears them, so calling createItemRow
     * twice leaves twelve items and renders twelve rows.
     */
    var bookingConfirmInfoList: ArrayList<QueueingAndBookingResultItem> = arrayListOf()
    /**
     * Replaced with a fresh list on each initSpecialRequest call, so it holds exactly one item
     * when passed on.
     */
    var specialRequestList: ArrayList<QueueingAndBookingResultItem> = arrayListOf()
    /**
     * Labels are fetched at this point and fetched again in createItemRow for comparison, so both
     * lookups must return the same text for a row to get its value; ids run 1 to 6 in display
     * order.
     */
    fun initList() {
        val itemShop = QueueingAndBookingResultItem(1, DataCollectionHelper.getLabel("apps.text.booking.shop"))
        bookingConfirmInfoList.add(itemShop)
        val itemName = QueueingAndBookingResultItem(2, DataCollectionHelper.getLabel("apps.text.booking.name"))
        bookingConfirmInfoList.add(itemName)
        val itemTitle = QueueingAndBookingResultItem(3, DataCollectionHelper.getLabel("apps.text.booking.NameTitle"))
        bookingConfirmInfoList.add(itemTitle)
        val itemTel = QueueingAndBookingResultItem(4, DataCollectionHelper.getLabel("apps.text.booking.phone"))
        bookingConfirmInfoList.add(itemTel)
        val itemQty = QueueingAndBookingResultItem(5, DataCollectionHelper.getLabel("apps.text.booking.pax"))
        bookingConfirmInfoList.add(itemQty)
        val itemPeriod = QueueingAndBookingResultItem(6, DataCollectionHelper.getLabel("apps.text.booking.TimeSlot"))
        bookingConfirmInfoList.add(itemPeriod)
    }
    fun initSpecialRequest(view: View,bookingData: BookingHistoryData){
        // Resetting here keeps a repeated call from carrying earlier items into the loop, though
        // rows already added to the layout stay.
        specialRequestList = arrayListOf()
        val infoNote = QueueingAndBookingResultItem(1, DataCollectionHelper.getLabel("apps.text.booking.SpecialRequest"))
        specialRequestList.add(infoNote)
        createSpecialRequest(view,bookingData,specialRequestList)
    }

    /**
     * Calls initList itself, so callers must not call initList beforehand or the labels are
     * doubled.
     */
    fun createItemRow(view: View,bookingData: BookingHistoryData) {
        initList()
        for (i in bookingConfirmInfoList.indices) {
            val linearLayout: LinearLayout =
                view.findViewById(R.id.linearlayout_booking_confirm_detail)
            val itemLayout: View?
            val inflater = LayoutInflater.from(view.context)
            // Inflating with a null parent means the row's XML root layout parameters are not
            // applied; addView then gives the row the LinearLayout's default parameters.
            itemLayout = inflater.inflate(R.layout.content_booking_confirm_detail, null, false)
            // Branches match on label text rather than on item id; a label that matches no branch
            // still gets a row added, with the layout's own default texts.
            if (bookingConfirmInfoList[i].name == DataCollectionHelper.getLabel("apps.text.booking.shop")) {
                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail_title).text =
                    bookingConfirmInfoList[i].name

                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail).text =
                    bookingData.shopName
            } else if (bookingConfirmInfoList[i].name == DataCollectionHelper.getLabel("apps.text.booking.name")) {
                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail_title).text =
                    bookingConfirmInfoList[i].name

                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail).text =
                    bookingData.name
            } else if (bookingConfirmInfoList[i].name == DataCollectionHelper.getLabel("apps.text.booking.NameTitle")) {
                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail_title).text =
                    bookingConfirmInfoList[i].name

                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail).text =
                    bookingData.title
            } else if (bookingConfirmInfoList[i].name == DataCollectionHelper.getLabel("apps.text.booking.phone")) {
                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail_title).text =
                    bookingConfirmInfoList[i].name

                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail).text =
                    bookingData.tel
            } else if (bookingConfirmInfoList[i].name == DataCollectionHelper.getLabel("apps.text.booking.pax")) {
                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail_title).text =
                    bookingConfirmInfoList[i].name

                // The count and the people label are joined with nothing between them, so a pax of
                // 4 shows as "4" followed directly by that label's text.
                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail).text =
                    bookingData.pax.toString() + DataCollectionHelper.getLabel("apps.text.booking.people")
            } else if (bookingConfirmInfoList[i].name == DataCollectionHelper.getLabel("apps.text.booking.TimeSlot")) {
                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail_title).text =
                    bookingConfirmInfoList[i].name

                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_detail).text =
                    bookingData.period
            }
            linearLayout.addView(itemLayout)
        }
    }

    fun createSpecialRequest(view: View,bookingData: BookingHistoryData,specialRequestList: ArrayList<QueueingAndBookingResultItem>){
        for (i in specialRequestList.indices) {
            val linearLayout: LinearLayout = view.findViewById(R.id.linearlayout_booking_special_request)
            val itemLayout: View?
            val inflater = LayoutInflater.from(view.context)
            itemLayout = inflater.inflate(R.layout.content_booking_confirm_special_request, null, false)
            // Only the special-request label fills in this row; any other item would be added with
            // the layout's default texts.
            if (specialRequestList[i].name == DataCollectionHelper.getLabel("apps.text.booking.SpecialRequest")) {
                itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_special_request_title).text =
                    specialRequestList[i].name
                var specialRequest = ""
                if(bookingData.specialRequestList.isNotEmpty()){
                    for (specialRequestItem in bookingData.specialRequestList){
                        // Every entry is followed by ";\n", so labels A and B give "A;\nB;\n",
                        // ending in a trailing newline.
                        specialRequest += "${specialRequestItem.specialRequestLabel};\n"
                    }
                    itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_special_request).text = specialRequest
                }else{
                    // An empty special request list shows the placeholder label instead of leaving
                    // the field blank.
                    itemLayout.findViewById<TextView>(R.id.textview_booking_confirm_special_request).text = DataCollectionHelper.getLabel("apps.text.booking.na.placeholder")
                }
            }
            // The row is appended even when the label matched nothing, so the number of rows
            // always equals the list size.
            linearLayout.addView(itemLayout)
        }
    }
}
