/*
 * Drives the booking form end to end against the test back end and checks what the app shows
 * afterwards. BookingScreens holds the steps a user takes. tap refuses disabled views, choose
 * picks from the list in the latest shown AlertDialog, and book chains shop, title, pax, date,
 * period, time, an optional special request, name and phone up to the confirmation screen.
 * BookingTest checks the confirmation and history pages, slot capacity, which rows accept input,
 * the tick of a recycled request row, state kept across activity recreation, and opening the form
 * from a shop's detail page.
 */
package com.fenletor.goqueueapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.AvailableTime
import com.fenletor.goqueueapp.model.BookingAvailableDate
import com.fenletor.goqueueapp.model.BookingTitle
import com.fenletor.goqueueapp.model.QueueAndBookAvailableShop
import com.fenletor.goqueueapp.model.TimePeriod
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.BookingFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.confirm.BookingConfirmFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.history.TicketHistoryFragment
import com.fenletor.goqueueapp.ui.fragment.shop.ShopDetailFragment
import com.fenletor.goqueueapp.ui.fragment.shop.ShopMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.LocalDate

/** The booking form driven as a user drives it: rows open spinners / the pax picker, items are chosen from the lists shown. */
abstract class BookingScreens : AppTest() {
    /**
     * Set by openBookingForm or startApp, and reassigned after each recreate, because the old
     * activity is destroyed.
     */
    lateinit var main: MainActivity

    @Before
    fun forgetBookingLists() {
        // kept in statics that outlive one test
        DataCollectionHelper.specialRequestDisplayList.clear()
        DataCollectionHelper.selectedSpecialRequestIndexList.clear()
        // Replaced with a fresh list, because bookingHistory waits for this list to be non-empty
        // and a list left from an earlier test would end that wait at once.
        DataCollectionHelper.bookingShopInfoList = arrayListOf()
    }

    fun <T : Fragment> shown(type: Class<T>): T {
        var f: Fragment? = null
        // Fragments are swapped through the looper. The view must also exist, since callers read
        // view!! right away.
        waitUntil(type.simpleName) { f = main.supportFragmentManager.findFragmentById(R.id.frameContent_main); type.isInstance(f) && f!!.view != null }
        return type.cast(f)
    }

    /** Taps a row or button; a user can't tap a disabled one. */
    fun tap(id: Int) {
        val v = main.findViewById<View>(id)
        // A click on a disabled view would do nothing, so failing here names the id instead of
        // timing out later.
        assertTrue("$id enabled", v.isEnabled)
        v.performClick()
        // Advances the paused main looper by 10 ms so the work posted by the click runs.
        idleFor(10)
    }

    /**
     * The latest AlertDialog Robolectric has seen, but only while it is still showing; a dismissed
     * one counts as none.
     */
    fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    fun waitDialog(): AlertDialog { var d: AlertDialog? = null; waitUntil("a dialog") { d = dialog(); d != null }; return d!! }

    fun pressOk() { waitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idleFor(10) }

    /** The spinner list on screen: the items a user can choose (header rows are not enabled). */
    fun offered(): List<Any?> {
        var list: ListView? = null
        waitUntil("a list to choose from") { list = dialog()?.listView; list != null }
        // Disabled positions become null so the indexes still line up with the adapter. choose
        // depends on this to click the right position.
        return (0 until list!!.adapter.count).map { if (list!!.adapter.isEnabled(it)) list!!.adapter.getItem(it) else null }
    }

    /** Chooses the first item of the shown list that matches. */
    fun choose(match: (Any?) -> Boolean) {
        // Example: offered() gives [null, shopA, shopB] and match picks shopB, so pos is 2, the
        // adapter position clicked below.
        val pos = offered().indexOfFirst { it != null && match(it) }
        assertTrue("an item to choose", pos >= 0)
        val list = dialog()!!.listView
        // getView builds a row view so the click goes through the list's item-click listener, as a
        // real tap does.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, list.adapter.getItemId(pos))
        idleFor(10)
    }

    fun pickPax(n: Int) {
        tap(R.id.button_booking_number_of_people)
        // The picker value is set directly; the page reads it when OK is pressed.
        waitDialog().findViewById<NumberPicker>(R.id.numberpicker_booking).value = n
        pressOk()
    }

    /** Ticks the named special requests in the dialog and presses OK. */
    fun tickRequests(vararg labels: String) {
        val list = waitDialog().findViewById<RecyclerView>(R.id.recyclerview_dialog_special_request)
        waitUntil("special request rows") { list.childCount > 0 }
        for (i in 0 until list.childCount) {
            val box = list.getChildAt(i).findViewById<CheckBox>(R.id.checkbox_dialog_special_request)
            // Clicks only the boxes whose state differs from the wanted one. Example: with labels
            // ["Window seat"], an unticked Window seat box and a ticked Baby chair box are both
            // clicked. Only the rows the RecyclerView has laid out are visited.
            if (box.text.toString() in labels != box.isChecked) box.performClick()
        }
        pressOk()
    }

    fun type(id: Int, text: String) { main.findViewById<EditText>(id).setText(text); idleFor(10) }

    /** Opens the booking form from the home screen's booking button. */
    fun openBookingForm(): BookingFragment {
        main = startApp()
        waitUntil("the home booking button") { main.findViewById<View>(R.id.btn_home_top_right).visibility == View.VISIBLE }
        tap(R.id.btn_home_top_right)
        return shown(BookingFragment::class.java)
    }

    /**
     * In the yyyy-MM-dd form, so the string comparison with each entry's date orders by day.
     */
    val tomorrow: String get() = LocalDate.now().plusDays(1).toString()

    /** Shop, title, pax, a date from tomorrow on, period; returns the date chosen. */
    fun fillUpToPeriod(shop: String, pax: Int, period: String): String {
        tap(R.id.button_booking_shop); choose { (it as QueueAndBookAvailableShop).shopCode == shop }
        tap(R.id.button_booking_title); choose { (it as BookingTitle).titleCode == "MS" }
        pickPax(pax)
        tap(R.id.button_booking_date); choose { (it as BookingAvailableDate).isAvailable && it.date >= tomorrow }
        // Read back from the list the form is fed from, using the same rule as the choose above,
        // so the date can be returned.
        val date = DataCollectionHelper.bookingAvailableDateList.first { it.isAvailable && it.date >= tomorrow }.date
        tap(R.id.button_booking_timePeriod); choose { (it as TimePeriod).timeCode == period }
        return date
    }

    /** Times offered for the chosen shop / pax / date / period; the list is left open. */
    fun timesOffered(): List<String> { tap(R.id.button_booking_time); return offered().filterNotNull().map { (it as AvailableTime).time } }

    /** A whole booking through the form, up to the confirmation screen; returns the date booked. */
    fun book(shop: String, pax: Int, period: String, time: String, requestIndex: Int?): String {
        val date = fillUpToPeriod(shop, pax, period)
        tap(R.id.button_booking_time); choose { (it as AvailableTime).time == time }
        if (requestIndex != null) {
            tap(R.id.button_booking_special_request)
            // Maps the index id to its label, because tickRequests matches rows by the text on
            // their check boxes.
            tickRequests(DataCollectionHelper.specialRequestDisplayList.first { it.indexId == requestIndex }.specialRequestLabel)
        }
        type(R.id.editview_booking_name, "Chan Siu Ming")
        type(R.id.editview_booking_tel, "91234567")
        tap(R.id.button_booking_confirm)
        // Confirm first opens an OK dialog; the confirmation screen only comes after OK is
        // pressed.
        pressOk()
        shown(BookingConfirmFragment::class.java)
        return date
    }

    /**
     * For a yyyy-MM-dd string, characters 8–9 (the day) and 5–6 (the month) are joined as
     * day/month, the form the screens show.
     */
    fun dayMonth(date: String) = date.substring(8, 10) + "/" + date.substring(5, 7)

    /** History tab, booking tab; returns the list once it has answered. */
    fun bookingHistory(): TicketHistoryFragment {
        tap(R.id.action_ticket_history)
        val history = shown(TicketHistoryFragment::class.java)
        // Tab index 1 is the second tab.
        history.view!!.findViewById<TabLayout>(R.id.tablayout_ticket_history).getTabAt(1)!!.select()
        // Done once the shop info has arrived and the list shows a row with a time (text
        // containing ':') or the no-record label.
        waitUntil("the booking list") { DataCollectionHelper.bookingShopInfoList.isNotEmpty() && texts(history.view!!).any { it.contains(":") || it == label("apps.text.QueueBookingStatus.BookingNoRecord") } }
        return history
    }

    /** Taps the history row showing this date and time. */
    fun openHistoryRow(history: TicketHistoryFragment, date: String, time: String) {
        val list = history.view!!.findViewById<RecyclerView>(R.id.recyclerview_ticket_history)
        // Finds the row by its texts, since row order is not fixed; first throws if no laid-out
        // row shows both the date and the time.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).containsAll(listOf(dayMonth(date), time)) }
        row.performClick()
        idleFor(10)
    }

    fun label(key: String) = DataCollectionHelper.getLabel(key)
}

class BookingTest : BookingScreens() {

    @Test
    fun bookingMadeShowsInConfirmationAndHistory() {
        openBookingForm()
        // S001, 3 people, period D at 19:00, with the special request whose index id is 1.
        val date = book("S001", 3, "D", "19:00", 1)
        val window = DataCollectionHelper.specialRequestDisplayList.first { it.indexId == 1 }.specialRequestLabel
        val confirm = shown(BookingConfirmFragment::class.java)
        val ref = DataCollectionHelper.stampBookingData!!.bookingRef
        val expected = listOf(dayMonth(date), "19:00", label("apps.text.booking.BookingNo") + " " + ref, "Harbour View", "Chan Siu Ming", "Ms.",
                "91234567", "3" + label("apps.text.booking.people"), "Dinner", "$window;")
        // Texts are trimmed before comparing; the special request shows as its label followed by
        // ';'.
        assertTrue(texts(confirm.view!!).toString(), texts(confirm.view!!).map { it.trim() }.containsAll(expected))

        tap(R.id.btn_booking_confirm_finish)
        val history = bookingHistory()
        assertTrue(texts(history.view!!).containsAll(listOf("Harbour View", dayMonth(date), "19:00")))
        openHistoryRow(history, date, "19:00")
        val detail = shown(BookingConfirmFragment::class.java)
        // Opened from history, the same fragment runs in history mode, yet it must show the same
        // texts.
        assertEquals(BookingConfirmFragment.BOOKING_CODE_HISTORY, detail.switchModeCode)
        assertTrue(texts(detail.view!!).map { it.trim() }.containsAll(expected))
    }

    @Test
    fun aTakenSlotIsNoLongerOffered() {
        openBookingForm()
        // Sha Tin seats 10 a slot: 8 booked at 18:00 leave no room for another 8
        val date = book("S003", 8, "D", "18:00", null)
        tap(R.id.btn_booking_confirm_finish)
        waitUntil("home") { main.findViewById<View>(R.id.btn_home_top_right)?.isShown == true }
        tap(R.id.btn_home_top_right)
        shown(BookingFragment::class.java)
        // The same rule picks the same date again, so this search covers the slot just booked.
        assertEquals(date, fillUpToPeriod("S003", 8, "D"))
        val times = timesOffered()
        // 18:00 is gone while 19:00 is still offered, so only that one slot is full, not the whole
        // day.
        assertFalse(times.toString(), "18:00" in times)
        assertTrue(times.toString(), "19:00" in times)
    }

    @Test
    fun eachRowWantsTheOnesAboveAndConfirmWantsAValidPhone() {
        openBookingForm()
        tap(R.id.button_booking_date)
        // Date tapped before any shop: the row is enabled but a dialog asks for the shop first.
        assertEquals(label("apps.text.booking.shop.msg"), shadowOf(waitDialog()).message)
        pressOk()
        tap(R.id.button_booking_shop); choose { (it as QueueAndBookAvailableShop).shopCode == "S001" }
        tap(R.id.button_booking_number_of_people)
        // Pax tapped before a title: the dialog asks for the title.
        assertEquals(label("apps.text.booking.NameTitle.msg"), shadowOf(waitDialog()).message)
        pressOk()
        fillUpToPeriod("S001", 2, "L")
        tap(R.id.button_booking_timePeriod)
        // Only S001's own periods are offered, in this order.
        assertEquals("the shop's own periods", listOf("L", "D"), offered().filterNotNull().map { (it as TimePeriod).timeCode })
        choose { (it as TimePeriod).timeCode == "L" }
        tap(R.id.button_booking_time); choose { it is AvailableTime }
        type(R.id.editview_booking_name, "Chan Siu Ming")
        val confirm = main.findViewById<View>(R.id.button_booking_confirm)
        type(R.id.editview_booking_tel, "")
        // Confirm follows the phone as it is typed: empty, starting with 99, or only seven digits
        // keep it off; eight digits such as 61234567 turn it on.
        assertFalse("no phone", confirm.isEnabled)
        type(R.id.editview_booking_tel, "99123456")
        assertFalse("a phone starting 99", confirm.isEnabled)
        type(R.id.editview_booking_tel, "6123456")
        assertFalse("seven digits", confirm.isEnabled)
        type(R.id.editview_booking_tel, "61234567")
        assertTrue(confirm.isEnabled)
        // Choosing the entry with an empty shop code clears the shop, and confirm turns off again.
        tap(R.id.button_booking_shop); choose { (it as QueueAndBookAvailableShop).shopCode == "" }
        assertFalse("no shop", confirm.isEnabled)
    }

    @Test
    fun aRecycledRequestRowShowsItsOwnTick() {
        openBookingForm()
        waitUntil("the shop info") { DataCollectionHelper.bookingShopInfoList.isNotEmpty() }
        tap(R.id.button_booking_shop); choose { (it as QueueAndBookAvailableShop).shopCode == "S001" }
        tap(R.id.button_booking_special_request)
        tickRequests("Window seat")
        tap(R.id.button_booking_special_request)
        val list = waitDialog().findViewById<RecyclerView>(R.id.recyclerview_dialog_special_request)
        waitUntil("the request rows") { list.childCount > 0 }
        val box = { v: View -> v.findViewById<CheckBox>(R.id.checkbox_dialog_special_request) }
        // single fails unless exactly one laid-out row is ticked.
        val ticked = list.getChildViewHolder((0 until list.childCount).map { list.getChildAt(it) }.single { box(it).isChecked })
        list.adapter.bindViewHolder(ticked, 0)                            // scrolled: the ticked row's view shows the first item
        // After rebinding to position 0, the row must show item 0's label and tick state, not the
        // tick the holder had before.
        assertEquals("Baby chair", box(ticked.itemView).text.toString())
        assertFalse(box(ticked.itemView).isChecked)
    }

    @Test
    fun turningThePhoneKeepsTheRequestDialogAndTheConfirmation() {
        openBookingForm()
        waitUntil("the shop info") { DataCollectionHelper.bookingShopInfoList.isNotEmpty() }
        tap(R.id.button_booking_shop); choose { (it as QueueAndBookAvailableShop).shopCode == "S001" }
        tap(R.id.button_booking_special_request)
        waitDialog()
        // recreate() returns a new activity; main is reassigned so later lookups use the live one.
        main = controllerOf(main).recreate().get() as MainActivity
        val list = waitDialog().findViewById<RecyclerView>(R.id.recyclerview_dialog_special_request)
        // Four rows, as many as S001's requests listed in the last test, show the dialog came back
        // with its content.
        waitUntil("the request rows") { list.childCount == 4 }
        pressOk()
        shown(BookingFragment::class.java)
        book("S001", 3, "D", "19:00", null)
        val ref = label("apps.text.booking.BookingNo") + " " + DataCollectionHelper.stampBookingData!!.bookingRef
        // Second recreate, this time on the confirmation screen: the booking number must still be
        // shown afterwards.
        main = controllerOf(main).recreate().get() as MainActivity
        val confirm = shown(BookingConfirmFragment::class.java)
        assertTrue(texts(confirm.view!!).map { it.trim() }.contains(ref))
    }

    @Test
    fun aShopChosenOnItsDetailPageComesWithItsSpecialRequests() {
        main = startApp()
        waitUntil("the shop address button") { main.findViewById<View>(R.id.layout_home_shop_address)?.isShown == true }
        tap(R.id.layout_home_shop_address)
        val shops = shown(ShopMapFragment::class.java).view!!.findViewById<RecyclerView>(R.id.recyclerview_shop)
        waitUntil("the shop cards") { (0 until shops.childCount).any { "Harbour View" in texts(shops.getChildAt(it)) } }
        (0 until shops.childCount).map { shops.getChildAt(it) }.first { "Harbour View" in texts(it) }.performClick()
        // Lets the card's click run before the test waits for the detail page.
        idleFor(10)
        shown(ShopDetailFragment::class.java)
        tap(R.id.btn_shop_details_booking)
        val form = shown(BookingFragment::class.java)
        assertTrue(texts(form.view!!).contains("Harbour View"))
        waitUntil("the shop info") { DataCollectionHelper.bookingShopInfoList.isNotEmpty() }
        tap(R.id.button_booking_special_request)
        val list = waitDialog().findViewById<RecyclerView>(R.id.recyclerview_dialog_special_request)
        // A null list means the dialog opened without the request list.
        assertTrue("no special request message instead of the list", list != null)
        waitUntil("the request rows") { list.childCount > 0 }
        // The shop's four requests in this order, which shows the shop info also reaches the form
        // when it is opened from the detail page.
        assertEquals(listOf("Baby chair", "Window seat", "Wheelchair access", "Birthday celebration"),
                (0 until list.childCount).map { list.getChildAt(it).findViewById<CheckBox>(R.id.checkbox_dialog_special_request).text.toString() })
    }
}
