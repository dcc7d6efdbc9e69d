/*
 * Tests the member card, stamp history and stamp card screens, and defines MemberScreensBase, the
 * base that the Member, Reward, Coupon and Scanner tests share. The base gives navigation steps
 * (tab, toolbar action, row, fragment view and dialog taps, most of which idle 100 ms afterwards),
 * login and logout through the More tab, waits that list the on-screen texts when they time out,
 * and a ZXing decode of a shown QR image. Tests log in as a member the test server knows and
 * change server state, for example by adding stamps. They then assert what the screen shows after
 * it refreshes. The last test holds server calls, leaves the screen, then drops or releases the
 * calls and checks that the app stays where the user went.
 */
package com.fenletor.goqueueapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.couponexchange.CouponExchangeFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.LoginFragment
import com.fenletor.goqueueapp.ui.fragment.members.MemberFragment
import com.fenletor.goqueueapp.ui.fragment.members.history.MemberPointHistoryFragment
import com.fenletor.goqueueapp.ui.fragment.members.stamp.MemberStampFragment
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

/** J19 member card, J20 stamp history, J21 stamp card. */
class MemberCardTest : MemberScreensBase() {

    @Test
    fun cardShowsMemberCodeAndBalanceAndRefreshesFromServer() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        val member = openMember(main)
        // The card shows the code with a '#' prefix; openMember waits for that prefix as its sign
        // that the card has loaded.
        assertEquals("#M000001", text(member, R.id.textview_member_card_memberNumber))
        assertEquals("Chan Tai Man", text(member, R.id.textview_member_card_englishName))
        assertEquals("10", text(member, R.id.textview_pointsHistory_points))

        // stamps earned at the counter show after the refresh icon
        server.addStamps("M000001", 3, "Visit to Harbour View")
        // The balance changes only after the refresh tap: the starting 10 plus the 3 stamps added
        // on the server gives the 13 waited for below.
        tap(member, R.id.imageview_pointsHistory_refresh)
        waitUntil("the new balance") { text(member, R.id.textview_pointsHistory_points) == "13" }
        assertTrue(screenTexts(main).any { it.contains("Visit to Harbour View") })

        // the card flips to the account QR
        tap(member, R.id.cardview_member_profile)
        // Two seconds of idle time give the flip time to finish before the QR side's visibility is
        // read.
        idleFor(2000)
        assertEquals(View.VISIBLE, member.view!!.findViewById<View>(R.id.cardview_member_qr).visibility)
        // Decoding the drawn bitmap shows that the QR holds the bare account code, without the
        // card's '#'.
        assertEquals("M000001", qrText(member.view!!.findViewById(R.id.imageview_member_qr_qr)))
    }

    @Test
    fun stampHistoryFetchesEveryStampRecordNewestFirst() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        val member = openMember(main)
        // A listener on the expand button marks the card's stamp records as loaded, so the two
        // stamps added next are seen only by the history screen's own fetch.
        waitOn(main, "the card's stamp records") { member.view!!.findViewById<View>(R.id.button_member_historyExpand).hasOnClickListeners() }
        server.addStamps("M000001", 2, "Birthday gift")
        tap(member, R.id.button_member_historyExpand)
        val history = waitForScreen<MemberPointHistoryFragment>(main)
        val list = history.view!!.findViewById<RecyclerView>(R.id.recyclerview_member_pointhistory)
        waitOn(main, "the new record") { texts(list).contains("Birthday gift") }
        assertEquals(6, list.adapter!!.itemCount)
        // Texts starting with "20" are taken as dates and dropped, leaving description and amount
        // pairs; "Birthday gift" comes before the earlier "Member day bonus", which shows
        // newest-first order.
        assertEquals(listOf("Birthday gift", "+2 stamp(s)", "Member day bonus", "+2 stamp(s)"), texts(list).filter { !it.startsWith("20") }.take(4))
    }

    @Test
    fun stampCardOffersReachedRewardsOnlyAndLeadsToTheCatalogue() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        tap(openMember(main), R.id.button_member_stampcard)
        val card = waitForScreen<MemberStampFragment>(main)
        val grid = card.view!!.findViewById<RecyclerView>(R.id.recyclerview_member_stamp)
        waitUntil("the stamp grid") { grid.adapter != null && grid.adapter!!.itemCount > 0 }
        // cells up to the dearest reward (12 stamps) and ten more
        assertEquals(22, grid.adapter!!.itemCount)

        // a cell that showed the 12-stamp gift, reused for earned stamp 3, shows no gift
        @Suppress("UNCHECKED_CAST") val cells = grid.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Adapter positions are zero-based: 11 is stamp 12, the gift cell, and 2 is stamp 3, so
        // rebinding one holder checks that binding resets the gift icon.
        val cell = cells.createViewHolder(grid, 0)
        cells.bindViewHolder(cell, 11)
        cells.bindViewHolder(cell, 2)
        assertEquals(View.GONE, cell.itemView.findViewById<View>(R.id.imageview_item_stamp_gift_achievement_stage).visibility)

        // the 12-stamp reward is not reached with 10 stamps: no redeem button
        tapCell(grid, 12)
        val notYet = latestDialog()
        assertTrue(dialogTexts(notYet).any { it.contains("\$50 voucher") })
        assertFalse(dialogTexts(notYet).contains("Redeem now"))
        notYet.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // the 5-stamp reward is reached: its button opens the catalogue
        tapCell(grid, 5)
        val reached = latestDialog()
        assertTrue(dialogTexts(reached).any { it.contains("Free drink") })
        reached.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val catalogue = waitForScreen<CouponExchangeFragment>(main)
        waitOn(main, "the rewards") { texts(catalogue.view!!).contains("Free drink") }
        // The catalogue must hold three rewards once "Free drink" has appeared.
        assertEquals(3, catalogue.view!!.findViewById<RecyclerView>(R.id.recyclerview_coupon_exchange).adapter!!.itemCount)
    }

    @Test
    fun repliesArrivingAfterTheMemberScreensAreLeftChangeNothing() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        val notice = main.findViewById<View>(R.id.topConnectionNotice_main)

        // the card's account call answers once the card is left, and the member lists then fail
        var calls = holdCalls()
        tap(waitForScreen<MoreFragment>(main), R.id.layout_more_main)
        waitForScreen<MemberFragment>(main)
        // Leaving the card before the held reply is released is what makes the reply late.
        main.onBackPressed()
        calls.release()
        // The late account reply and the failing member lists should raise only the top connection
        // notice, so the test waits for that notice.
        waitOn(main, "the outdated-data notice") { notice.visibility == View.VISIBLE }
        settle()
        // Points webapi.baseUrl back at the test server's url before the next navigation.
        System.setProperty("webapi.baseUrl", url)

        // the card's refresh fails, and the card's and stamp history's redeem calls fail or pass, once left
        calls = holdCalls()
        openMember(main).view!!.findViewById<View>(R.id.imageview_pointsHistory_refresh).performClick()
        main.onBackPressed()
        calls.drop()
        settle()
        // Each scenario runs twice, first dropping the held calls and then releasing them, so both
        // a late failure and a late success are checked.
        for (answer in listOf<(AppTest.HeldCalls) -> Unit>({ it.drop() }, { it.release() })) {
            System.setProperty("webapi.baseUrl", url)
            val member = openMember(main)
            settle()
            calls = holdCalls()
            tap(member, R.id.button_pointsHistory_exchange)
            main.onBackPressed()
            answer(calls)
            settle()
            // The back press leaves the card while the redeem call is still held, so the app must
            // stay on More whatever the late answer is.
            assertTrue(onScreen(main) is MoreFragment)

            System.setProperty("webapi.baseUrl", url)
            val card = openMember(main)
            waitOn(main, "the card's stamp records") { card.view!!.findViewById<View>(R.id.button_member_historyExpand).hasOnClickListeners() }
            tap(card, R.id.button_member_historyExpand)
            val history = waitForScreen<MemberPointHistoryFragment>(main)
            settle()
            calls = holdCalls()
            tap(history, R.id.button_pointsHistory_exchange)
            main.onBackPressed()
            answer(calls)
            settle()
            // Backing out of the history screen returns to the card; the next back press returns
            // to More for the following round.
            assertTrue(onScreen(main) is MemberFragment)
            main.onBackPressed()
        }

        // the stamp card's redeem button and a reached reward's redeem fail or pass, once the stamp card is left
        for (answer in listOf<(AppTest.HeldCalls) -> Unit>({ it.drop() }, { it.release() })) for (reward in listOf(false, true)) {
            System.setProperty("webapi.baseUrl", url)
            tap(openMember(main), R.id.button_member_stampcard)
            val card = waitForScreen<MemberStampFragment>(main)
            val grid = card.view!!.findViewById<RecyclerView>(R.id.recyclerview_member_stamp)
            waitUntil("the stamp grid") { grid.adapter != null && grid.adapter!!.itemCount > 0 }
            settle()
            // Stamp 5 is the reached reward, so its dialog opens with a redeem button whose call
            // gets held.
            if (reward) tapCell(grid, 5)
            calls = holdCalls()
            if (reward) latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick() else tap(card, R.id.button_pointsHistory_exchange)
            main.onBackPressed()
            answer(calls)
            settle()
            assertTrue(onScreen(main) is MemberFragment)
            main.onBackPressed()
        }
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for positions not laid
     * out; number - 1 turns the 1-based stamp number into an adapter position.
     */
    private fun tapCell(grid: RecyclerView, number: Int) {
        grid.scrollToPosition(number - 1)
        idleFor(100)
        waitUntil("stamp cell $number") { grid.findViewHolderForAdapterPosition(number - 1) != null }
        grid.findViewHolderForAdapterPosition(number - 1)!!.itemView.performClick()
        idleFor(100)
    }
}

/** Screen steps shared by the Member*, Reward*, Coupon* and Scanner* tests. */
abstract class MemberScreensBase : AppTest() {

    /**
     * Stores a screen brightness value before each test, so any screen that reads
     * Settings.System.SCREEN_BRIGHTNESS finds one.
     */
    @Before
    fun deviceHasABrightnessSetting() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
    }

    /** [waitUntil] that tells what was on screen when it timed out. */
    fun waitOn(main: MainActivity, what: String, done: () -> Boolean) =
        try { waitUntil(what, done = done) } catch (e: AssertionError) { throw AssertionError("$what; on screen: ${screenTexts(main)}") }


    /**
     * The fragment must also be resumed and have a view, not just be present, so callers can read
     * its views at once; reified T allows the runtime type check.
     */
    inline fun <reified T : Fragment> waitForScreen(main: MainActivity): T {
        waitUntil(T::class.java.simpleName) { onScreen(main) is T && onScreen(main)!!.isResumed && onScreen(main)!!.view != null }
        return onScreen(main) as T
    }

    /**
     * Clicks a view inside the fragment and then idles 100 ms; unlike click, it does not first
     * wait out the one-second guard.
     */
    fun tap(f: Fragment, id: Int) {
        f.view!!.findViewById<View>(id).performClick()
        idleFor(100)
    }

    fun text(f: Fragment, id: Int): String = f.view!!.findViewById<TextView>(id).text.toString()

    fun tapTab(main: MainActivity, id: Int) {
        // Setting selectedItemId behaves like tapping the item, so the bar's selection listener
        // switches the tab.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationBar_main).selectedItemId = id
        idleFor(100)
    }

    /** Taps a toolbar action; it must be on show. */
    fun tapAction(main: MainActivity, id: Int) {
        val menu = main.findViewById<Toolbar>(R.id.toolbar_main).menu
        // Waits until the item exists and is visible; performIdentifierAction then runs it as a
        // menu selection would.
        waitUntil("toolbar action on show") { menu.findItem(id)?.isVisible == true }
        menu.performIdentifierAction(id, 0)
        idleFor(100)
    }

    /** Taps the row of a list that shows [text]. */
    fun tapRow(list: RecyclerView, text: String) {
        // Searches only the laid-out children, so the row must already be on screen.
        waitUntil("a row with $text") { (0 until list.childCount).any { texts(list.getChildAt(it)).contains(text) } }
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
        clickable(row, text).performClick()
        idleFor(100)
    }

    /**
     * Descends from the row to the first view with a click listener, following children that show
     * the text or are clickable, and falls back to the view itself when none has one.
     */
    private fun clickable(v: View, text: String): View {
        if (v.hasOnClickListeners()) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) {
            val c = v.getChildAt(i)
            if (texts(c).contains(text) || c.hasOnClickListeners()) return clickable(c, text)
        }
        return v
    }

    fun latestDialog(): AlertDialog {
        waitUntil("a dialog") { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    fun dialogTexts(d: AlertDialog): List<String> = texts(d.window!!.decorView)

    /** Answers the dialog on show with its positive button and returns its texts. */
    fun confirmDialog(): List<String> {
        val d = latestDialog()
        // Reads the texts before clicking, because the click dismisses the dialog.
        val shown = dialogTexts(d)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        return shown
    }

    /** Logs in through More -> profile row -> Login -> GeneralLoginFragment; ends on the More tab. */
    fun logIn(main: MainActivity, login: String, password: String) {
        tapTab(main, R.id.action_more)
        tap(waitForScreen<MoreFragment>(main), R.id.layout_more_main)
        waitForScreen<LoginFragment>(main)
        // logInAs taps the landing's Login button itself when the form isn't showing yet.
        logInAs(main, login, password)
    }

    /** More -> profile row, the member card. */
    fun openMember(main: MainActivity): MemberFragment {
        tapTab(main, R.id.action_more)
        tap(waitForScreen<MoreFragment>(main), R.id.layout_more_main)
        val member = waitForScreen<MemberFragment>(main)
        // The '#' prefix on the member number marks the card as filled from the account data.
        waitUntil("the member card") { text(member, R.id.textview_member_card_memberNumber).startsWith("#") }
        return member
    }

    /** Member card -> toolbar Logout -> confirm -> OK. */
    fun logOut(main: MainActivity) {
        openMember(main)
        tapAction(main, R.id.action_logout)
        // The second dialog appears only after the first is confirmed, so the two calls answer
        // them in turn.
        confirmDialog()
        confirmDialog()
        waitUntil("the logout") { !DataCollectionHelper.isLoggedIn }
    }

    /** The text of the QR code an image view shows. */
    fun qrText(v: ImageView): String {
        // Assumes the image holds a BitmapDrawable; its ARGB pixels are copied into an array for
        // ZXing's RGBLuminanceSource.
        val bmp = (v.drawable as BitmapDrawable).bitmap
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val source = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))
        // PURE_BARCODE tells the reader the image holds only the code, which fits a generated
        // bitmap; decode throws if no code is found, failing the test.
        return QRCodeReader().decode(source, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }
}
