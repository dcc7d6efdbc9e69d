/*
 * Runs the live queue, normal and fast tickets, the ticket page and cancelling through the app's
 * UI, while other parties act directly on the server. The private server function calls the web
 * API with a different REGID, standing for another customer's phone, and the inherited server
 * helper calls tickets and sets stamp balances on the shop's side. A typical test starts the app,
 * opens the queue from home, picks shop S001 by code, taps a ticket button, answers the dialogs
 * and compares the ticket page with counts read back from the server. Dialogs are found through
 * Robolectric's ShadowDialog list, and pull-to-refresh is driven by calling the layout's listener
 * directly. Several tests point the webapi.baseUrl system property at nowhere() so requests fail,
 * then restore url.
 */
package com.fenletor.goqueueapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.QueueAndBookAvailableShop
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.QueueFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.confirm.QueueConfirmFragment
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment
import com.fenletor.goqueueapp.ui.fragment.home.NewsDetailFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.LoginFragment
import com.fenletor.goqueueapp.widget.CustomSpinner
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** J05-J09: the live queue, normal and fast tickets, the ticket page and cancelling. */
class QueueTest : AppTest() {

    // ---- what a user does ----


    private fun home(main: MainActivity) = waitUntil("home") { onScreen(main) is HomeFragment && main.findViewById<View>(R.id.btn_home_top_left) != null }

    /**
     * The top-left home button opens the queue. The wait also requires a view, because the
     * fragment becomes current before its view is created and every helper below reads the view.
     */
    private fun openQueue(main: MainActivity): QueueFragment {
        home(main)
        main.findViewById<View>(R.id.btn_home_top_left).performClick()
        waitUntil("the queue screen") { onScreen(main) is QueueFragment && onScreen(main)!!.view != null }
        return onScreen(main) as QueueFragment
    }

    /** What choosing a row of the shop drop-down does. */
    private fun pickShop(q: QueueFragment, code: String) {
        val spinner = q.view!!.findViewById<CustomSpinner>(R.id.spinner_queueing_shop_shop)
        // The row is found by shop code, not position, because the adapter also holds a "choose a
        // shop" row; first throws if no row has that code.
        spinner.setSelection((0 until spinner.adapter.count).first { (spinner.adapter.getItem(it) as QueueAndBookAvailableShop).shopCode == code })
        // The change counts as done only once the fragment has recorded the code; the short idle
        // then lets the work that follows the selection run.
        waitUntil("the queue of $code") { q.selectedShopCode == code }
        idleFor(100)
    }

    private fun tap(q: QueueFragment, id: Int) = q.view!!.findViewById<View>(id).performClick()
    private fun text(f: android.support.v4.app.Fragment, id: Int) = f.view!!.findViewById<TextView>(id).text.toString()

    /** The dialog on top, once one with a message is showing. */
    private fun dialog(what: String): AlertDialog {
        // The lambda writes to this var, so the dialog it found is carried out of waitUntil.
        var d: AlertDialog? = null
        waitUntil(what) {
            // The last dialog still showing is taken, so a dismissed dialog from an earlier step
            // is never returned.
            d = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }
            d != null
        }
        return d!!
    }

    /**
     * Gives an empty string when the dialog has no message view, so assertions compare text
     * instead of failing on null.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""
    private fun AlertDialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        // Defaults to the positive button; the short idle lets the click's posted work, such as
        // the next dialog, run.
        getButton(which).performClick()
        idleFor(10)
    }

    /** The pull-down gesture of a SwipeRefreshLayout ends by calling its refresh listener. */
    private fun pull(f: android.support.v4.app.Fragment, id: Int) {
        val layout = f.view!!.findViewById<SwipeRefreshLayout>(id)
        // The listener is private in SwipeRefreshLayout, so it is read by reflection; if the field
        // is renamed, getDeclaredField throws NoSuchFieldException.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // The spinner is set first, as the real gesture does, so the tests can wait for the app to
        // clear isRefreshing once its reply has been handled.
        layout.isRefreshing = true
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun confirmPage(main: MainActivity): QueueConfirmFragment {
        waitUntil("the ticket page") { onScreen(main) is QueueConfirmFragment && onScreen(main)!!.view != null }
        idleFor(100)
        return onScreen(main) as QueueConfirmFragment
    }

    private fun takeNormalTicket(main: MainActivity, q: QueueFragment): QueueConfirmFragment {
        tap(q, R.id.btn_queueing_normal_ticket)
        // The success dialog must be confirmed before the app moves to the ticket page.
        dialog("the ticket success dialog").press()
        return confirmPage(main)
    }

    /** Logs in through the login screen the fast button opens, back on home afterwards. */
    private fun logInFromFastButton(main: MainActivity, q: QueueFragment) {
        tap(q, R.id.btn_queueing_fast_ticket)
        waitUntil("the login screen") { onScreen(main) is LoginFragment && onScreen(main)!!.view != null }
        submitLogin(main, "chan@example.com", "password123")
        // A completed login returns to home and not to the queue, so callers open the queue again.
        waitUntil("logged in and home") { DataCollectionHelper.isLoggedIn && onScreen(main) is HomeFragment }
    }

    // ---- the server seen from elsewhere: another customer's phone, the shop's back office ----

    private fun server(path: String, body: String? = null, regId: String = "another-phone"): JsonObject {
        val c = URL(url + path).openConnection() as HttpURLConnection
        // This REGID differs from the app's, so the server counts the request as coming from
        // another device.
        c.setRequestProperty("REGID", regId)
        c.setRequestProperty("lang", DataCollectionHelper.lang)
        // With a body the request becomes a JSON POST; without one it stays a GET.
        if (body != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // Error statuses make inputStream throw, so a refused request fails the test at this
        // point.
        return c.inputStream.use { JsonParser().parse(it.reader()).asJsonObject }
    }

    /**
     * A normal ticket for a party of pax; the return value is the display number the server gave
     * it.
     */
    private fun otherCustomerTakes(shop: String, pax: Int) =
        server("api/Queue/RequestTicket", """{"str_shop_code":"$shop","int_pax":$pax,"bol_is_fast_pass":false}""")
            .getAsJsonObject("ticket").get("str_display_ticket_no").asString

    /**
     * Reads the waiting count of the queue whose prefix matches, within the first shop entry of
     * the reply.
     */
    private fun waiting(shop: String, prefix: String) = server("api/Queue/GetShopsQueueInfo?str_shop_code=$shop")
        .getAsJsonArray("list_shop_queue_info")[0].asJsonObject.getAsJsonArray("list_queue_info")
        .map { it.asJsonObject }.first { it["str_perfix"].asString == prefix }["int_waiting_count"].asInt

    /**
     * Adds delta stamps to M000001 and, as the tests use it, returns the new balance, so stamps()
     * only reads it. The tests expect a starting balance of 10.
     */
    private fun stamps(delta: Int = 0) = server.addStamps("M000001", delta, "test")

    // ---- one per job ----

    @Test
    fun queueShowsTheServersNumbersAndPullRefreshesThem() {          // J05
        // Two parties of 2 and one of 4 make A001, A002 and B001; calling the next A ticket makes
        // A001 current and leaves A002 next in A.
        otherCustomerTakes("S001", 2); otherCustomerTakes("S001", 2); otherCustomerTakes("S001", 4)
        server.callNextTicket("S001", "A")
        val main = startApp()
        val q = openQueue(main)
        pickShop(q, "S001")
        // associateBy keeps the last row for each prefix, which is enough here because each prefix
        // appears once.
        val rows = DataCollectionHelper.queueInfoList.associateBy { it.perfix }
        assertEquals("A001", rows["A"]!!.queueCurrentDisplayNo)
        assertEquals("A002", rows["A"]!!.queueNextDisplayNo)
        assertEquals("B001", rows["B"]!!.queueNextDisplayNo)
        assertTrue(screenTexts(main).containsAll(listOf("A001", "A002", "B001")))
        assertEquals("1", text(q, R.id.textview_queueing_number_of_ppl))       // the shop's smallest party
        assertTrue(q.view!!.findViewById<View>(R.id.btn_queueing_normal_ticket).isEnabled)

        // A second call makes A002 current. After the pull, A001 must be gone from every text on
        // screen.
        server.callNextTicket("S001", "A")
        pull(q, R.id.refreshlayout_queueing)
        waitUntil("the refreshed queue") { !q.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing).isRefreshing }
        idleFor(100)
        // The screen texts are passed as the failure message, so a mismatch shows what was
        // actually displayed.
        assertTrue(screenTexts(main).toString(), screenTexts(main).contains("A002"))
        assertFalse(screenTexts(main).contains("A001"))
    }

    @Test
    fun takingATicketShowsItsNumberAndTheQueueGrowsByOne() {          // J06
        // The other customer holds A001, so this party of two gets A002 and the A queue counts two
        // waiting.
        otherCustomerTakes("S001", 1)
        val main = startApp()
        val q = openQueue(main)
        pickShop(q, "S001")
        tap(q, R.id.btn_queueing_number_of_ppl_increment)                 // a party of two
        val page = takeNormalTicket(main, q)
        assertEquals("A002", text(page, R.id.textview_queueing_confirm_your_number))
        assertEquals(2, waiting("S001", "A"))
        assertEquals(2, page.ticket!!.pax)
    }

    @Test
    fun fastTicketNeedsLoginAndIsPaidWithStamps() {                    // J07
        val main = startApp()
        // A fast ticket asked for while logged out opens the login screen; after login the app is
        // on home, so the queue is opened again.
        logInFromFastButton(main, openQueue(main).also { pickShop(it, "S001") })
        val q = openQueue(main)
        pickShop(q, "S001")
        tap(q, R.id.btn_queueing_fast_ticket)
        val ask = dialog("the stamps question")
        // The question names the price of 3 stamps; the spaces keep a 3 inside another number from
        // matching.
        assertTrue(ask.message(), ask.message().contains(" 3 "))
        ask.press()
        dialog("the ticket success dialog").press()
        val page = confirmPage(main)
        // Fast tickets draw from the V queue.
        assertEquals("V001", text(page, R.id.textview_queueing_confirm_your_number))
        // 10 stamps minus the price of 3 leaves 7.
        assertEquals(7, stamps())
    }

    @Test
    fun ticketPageRefreshShowsTheNumberNowCalled() {                   // J08
        val main = startApp()
        val q = openQueue(main)
        pickShop(q, "S001")
        val page = takeNormalTicket(main, q)
        // "-" means no ticket has been called yet.
        assertEquals("-", text(page, R.id.textview_queueing_confirm_current_number))
        // callNextTicket returns the number it called, which is this test's own ticket.
        assertEquals("A001", server.callNextTicket("S001", "A"))
        pull(page, R.id.refreshlayout_queueing_confirm)
        waitUntil("the refreshed ticket") { !page.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).isRefreshing }
        assertEquals("A001", text(page, R.id.textview_queueing_confirm_current_number))
        assertEquals(1, page.infoList!!.count { it.perfix == "A" })       // one copy of the queue, not one per refresh
    }

    @Test
    fun theTicketPageRefreshesAfterComingBackToItAndAfterTurningThePhone() {
        val main = startApp()
        val q = openQueue(main)
        pickShop(q, "S001")
        val page = takeNormalTicket(main, q)
        // a news notification opens over the ticket page, and back returns to it
        controllerOf(main).pause().newIntent(Intent(main, MainActivity::class.java).putExtra("open_action", "goapp://open?category=news&target_id=12")).resume()
        waitUntil("the news") { onScreen(main) is NewsDetailFragment && onScreen(main)!!.view != null }
        main.onBackPressed()
        // Back must bring back the same fragment instance, not a new one, so the refresh below
        // runs on the page that was left.
        assertTrue(confirmPage(main) === page)
        assertEquals("A001", server.callNextTicket("S001", "A"))
        pull(page, R.id.refreshlayout_queueing_confirm)
        waitUntil("the refreshed ticket") { !page.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing_confirm).isRefreshing }
        assertEquals("A001", text(page, R.id.textview_queueing_confirm_current_number))

        // recreate builds a new activity as a rotation would; the new ticket page must still show
        // the ticket that was taken.
        val turned = controllerOf(main).recreate().get() as MainActivity
        assertEquals("A001", text(confirmPage(turned), R.id.textview_queueing_confirm_your_number))
    }

    @Test
    fun leavingBeforeAnAnswerComesDoesNotCrash() {
        val main = startApp()
        var q = openQueue(main)
        pickShop(q, "S001")
        // The refresh is started and the screen left at once, so its answer arrives when the queue
        // fragment is gone.
        pull(q, R.id.refreshlayout_queueing)
        main.onBackPressed()                                                 // the queue refresh answers after this
        home(main)
        q = openQueue(main)
        pickShop(q, "S001")
        takeNormalTicket(main, q)
        controllerOf(main).pause().resume()                                  // back from another app: the page fetches the queue
        // The address is not restored, so every request after this point fails.
        System.setProperty("webapi.baseUrl", nowhere())
        pull(onScreen(main)!!, R.id.refreshlayout_queueing_confirm)          // and this refresh fails
        main.findViewById<View>(R.id.btn_queueing_confirm_finish).performClick()
        main.supportFragmentManager.executePendingTransactions()             // both answer after the page is gone
        // The real sleeps let background answers arrive after the page is gone; the test passes if
        // none of them throws and home comes back.
        repeat(20) { idleFor(50); Thread.sleep(20) }
        home(main)
    }

    @Test
    fun cancellingRemovesTheTicketFromTheQueue() {                     // J09
        val main = startApp()
        val q = openQueue(main)
        pickShop(q, "S001")
        takeNormalTicket(main, q)
        // Only the test's own ticket waits in A.
        assertEquals(1, waiting("S001", "A"))
        shadowOf(main).clickMenuItem(R.id.action_delete)
        // The first dialog asks for confirmation; only the second one carries the cancelled
        // message.
        dialog("the cancel question").press()
        val done = dialog("the cancelled message")
        assertEquals(DataCollectionHelper.getLabel("apps.text.queue.delete.msg"), done.message())
        done.press()
        assertEquals(0, waiting("S001", "A"))
        home(main)
    }

    // ---- rules and error paths ----

    @Test
    fun shortStampBalanceIsRefusedWithTheServersMessage() {
        // 10 minus 8 leaves 2 stamps, fewer than the fast ticket's price of 3.
        stamps(-8)
        val main = startApp()
        logInFromFastButton(main, openQueue(main).also { pickShop(it, "S001") })
        val q = openQueue(main)
        pickShop(q, "S001")
        tap(q, R.id.btn_queueing_fast_ticket)
        dialog("the stamps question").press()
        // The path is relative to the working directory of the test run.
        val seed = JsonParser().parse(java.io.File("stubs/stubserver/seed.json").readText()).asJsonObject
        val shortOf = seed.getAsJsonObject("messages").getAsJsonObject("stamps_short")[DataCollectionHelper.lang].asString
        // The expected text is the seeded template with the price 3 in {0} and the balance 2 in
        // {1}.
        assertEquals(shortOf.replace("{0}", "3").replace("{1}", "2"), dialog("the refusal").message())
        assertTrue(onScreen(main) is QueueFragment)
        // The balance is unchanged, so a refused fast ticket costs nothing.
        assertEquals(2, stamps())
    }

    @Test
    fun noShopOrPaxChosenTakesNoTicketAndPartySizeStaysInTheShopsRange() {
        val main = startApp()
        val q = openQueue(main)
        // With no shop chosen the button is disabled, so the tap takes no ticket and shows no
        // dialog.
        tap(q, R.id.btn_queueing_normal_ticket)                             // no shop chosen yet
        idleFor(500)
        assertFalse(q.view!!.findViewById<View>(R.id.btn_queueing_normal_ticket).isEnabled)
        assertNull(ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing })

        pickShop(q, "S001")
        tap(q, R.id.btn_queueing_number_of_ppl_decrement)                  // already the smallest party
        assertEquals("1", text(q, R.id.textview_queueing_number_of_ppl))
        // Ten taps stop at the shop's largest party of 8.
        repeat(10) { tap(q, R.id.btn_queueing_number_of_ppl_increment) }
        assertEquals("8", text(q, R.id.textview_queueing_number_of_ppl))    // the largest party

        val spinner = q.view!!.findViewById<CustomSpinner>(R.id.spinner_queueing_shop_shop)
        spinner.setSelection(1)                                              // the "choose a shop" row
        idleFor(100)
        // Going back to the "choose a shop" row resets the party to 0 and disables the button
        // again.
        assertEquals("0", text(q, R.id.textview_queueing_number_of_ppl))
        assertFalse(q.view!!.findViewById<View>(R.id.btn_queueing_normal_ticket).isEnabled)
        tap(q, R.id.btn_queueing_normal_ticket)
        idleFor(500)
        // Neither the A queue nor the C queue got a ticket.
        assertEquals(0, waiting("S001", "A") + waiting("S001", "C"))
        assertTrue(onScreen(main) is QueueFragment)
    }

    @Test
    fun lostConnectionWhileTakingATicketSaysSoAndARetryWorks() {
        val main = startApp()
        val q = openQueue(main)
        pickShop(q, "S001")
        System.setProperty("webapi.baseUrl", nowhere())
        tap(q, R.id.btn_queueing_normal_ticket)
        val lost = dialog("the no-connection dialog")
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.NetworkError.msg"), lost.message())
        lost.press()
        // After the address is restored, the retry gets A001, so the failed attempt took no
        // number.
        System.setProperty("webapi.baseUrl", url)
        val page = takeNormalTicket(main, q)
        assertEquals("A001", text(page, R.id.textview_queueing_confirm_your_number))
    }

    @Test
    fun lostConnectionWhileTakingAFastTicketSaysSoAndCostsNothing() {
        val main = startApp()
        logInFromFastButton(main, openQueue(main).also { pickShop(it, "S001") })
        val q = openQueue(main)
        pickShop(q, "S001")
        tap(q, R.id.btn_queueing_fast_ticket)
        val ask = dialog("the stamps question")
        // The address is broken only after the question is shown, so just the paying request
        // fails.
        System.setProperty("webapi.baseUrl", nowhere())
        ask.press()
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.NetworkError.msg"), dialog("the no-connection dialog").message())
        // The balance stays at the seeded 10 stamps.
        assertEquals(10, stamps())
    }
}
