/*
 * Books a table, reopens the booking from the booking history, and then edits or cancels it,
 * checking the detail screen and the history list. bookAndReopenFromHistory is the setup every
 * test runs first. The edit tests reach BookingEditFragment through the toolbar menu and name
 * special requests by the labels in DataCollectionHelper.specialRequestDisplayList. The cancel
 * test answers a confirmation dialog and then a result dialog, in that order.
 */
package com.fenletor.goqueueapp

import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.EditText
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.confirm.BookingConfirmFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.edit.BookingEditFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.history.TicketHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A booking seen again from the history tab: edited, then cancelled. */
class HistoryTest : BookingScreens() {

    /**
     * Returns the booked date, which openHistoryRow uses together with the 12:30 time to find the
     * row.
     */
    private fun bookAndReopenFromHistory(): String {
        openBookingForm()
        val date = book("S001", 2, "L", "12:30", 0)
        tap(R.id.btn_booking_confirm_finish)
        openHistoryRow(bookingHistory(), date, "12:30")
        // The booking detail reopened from history is a BookingConfirmFragment.
        shown(BookingConfirmFragment::class.java)
        return date
    }

    @Test
    fun editingChangesTheDetail() {
        bookAndReopenFromHistory()
        shadowOf(main).clickMenuItem(R.id.action_booking_edit)
        val edit = shown(BookingEditFragment::class.java)
        // The edit form is prefilled with the phone number the booking was made with.
        assertEquals("91234567", main.findViewById<EditText>(R.id.editview_booking_editing_tel).text.toString())
        type(R.id.editview_booking_editing_tel, "62345678")
        tap(R.id.button_booking_editing_special_request)
        // Keying labels by indexId lets the dialog's checkboxes and the detail text be matched to
        // request ids.
        val labels = DataCollectionHelper.specialRequestDisplayList.associate { it.indexId to it.specialRequestLabel }
        val list = waitDialog().findViewById<RecyclerView>(R.id.recyclerview_dialog_special_request)
        waitUntil("the booking's request ticked") { list.childCount > 0 }
        // single fails if no box or more than one box is ticked, so exactly the request with id 0
        // must be checked.
        assertTrue((0 until list.childCount).map { list.getChildAt(it).findViewById<CheckBox>(R.id.checkbox_dialog_special_request) }
                .single { it.isChecked }.text == labels[0])
        tickRequests(labels[2]!!)
        tap(R.id.button_booking_editing_confirm)

        val detail = shown(BookingConfirmFragment::class.java)
        waitUntil("the edited detail") { texts(detail.view!!).contains("62345678") }
        // The detail shows each request trimmed with a trailing semicolon, so the new one appears
        // as its label plus ';' and the old label is gone.
        assertTrue(texts(detail.view!!).toString(), texts(detail.view!!).map { it.trim() }.contains(labels[2] + ";"))
        assertFalse(texts(detail.view!!).any { it.contains(labels[0]!!) })
        // A null view shows the edit screen was torn down once the edit was confirmed.
        assertTrue(edit.view == null)
    }

    @Test
    fun editingOnlyThePhoneKeepsTheRequests() {
        bookAndReopenFromHistory()
        shadowOf(main).clickMenuItem(R.id.action_booking_edit)
        shown(BookingEditFragment::class.java)
        type(R.id.editview_booking_editing_tel, "62345678")
        tap(R.id.button_booking_editing_confirm)
        val detail = shown(BookingConfirmFragment::class.java)
        waitUntil("the edited detail") { texts(detail.view!!).contains("62345678") }
        val request = DataCollectionHelper.specialRequestDisplayList.single { it.indexId == 0 }.specialRequestLabel
        // Changing only the phone keeps the request chosen at booking, the one with indexId 0, on
        // the detail.
        assertTrue(texts(detail.view!!).toString(), texts(detail.view!!).map { it.trim() }.contains(request + ";"))
    }

    @Test
    fun cancellingMovesItOutOfTheCurrentList() {
        bookAndReopenFromHistory()
        shadowOf(main).clickMenuItem(R.id.action_booking_delete)
        // The delete item first asks for confirmation, and pressOk answers it.
        assertEquals(label("apps.text.queue.ConfirmDelete.msg"), shadowOf(waitDialog()).message)
        pressOk()
        // dialog() may be null between the two dialogs, hence the safe call before reading the
        // message.
        waitUntil("the cancel result") { dialog()?.let { shadowOf(it).message } == label("apps.text.booking.delete.msg") }
        pressOk()
        // back to where the detail was opened from: the booking list, now without it
        val history = shown(TicketHistoryFragment::class.java)
        // The history list then shows its no-record text in place of the cancelled booking.
        waitUntil("the emptied booking list") { texts(history.view!!).contains(label("apps.text.QueueBookingStatus.BookingNoRecord")) }
        assertFalse(texts(history.view!!).contains("12:30"))
    }
}
