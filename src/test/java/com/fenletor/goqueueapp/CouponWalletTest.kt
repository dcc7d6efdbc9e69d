/*
 * Drives the member coupon wallet through MainActivity under Robolectric. Each test starts the
 * app, logs in, and reaches the wallet through the More tab, then checks the texts, tabs, dialogs
 * and screens that follow. openWallet and openCoupon are the shared path to the wallet and a
 * coupon's detail, and giftRecords opens the transfer records from a wallet and keeps only their
 * Sent or Received badges. Where a test needs different starting data, it changes server state
 * before startApp or changes DataCollectionHelper's coupon filter list before the wallet is built
 * from it.
 */
package com.fenletor.goqueueapp

import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.MemberMyRewardsFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.detail.MyRewardsDetailFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.gift.MyRewardCouponTransferFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.history.MyRewardTransferRecordFragment
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

/** J22 my rewards, J23 a coupon's detail and use QR, J24 a gift, J25 the gift records. */
class CouponWalletTest : MemberScreensBase() {

    @Test
    fun myRewardsOpensOnTheSecondTabAndFiltersByStatus() {
        // Marking the coupon used before the app starts is why the Available tab shows the empty
        // text while All lists the coupon with a Used badge.
        server.useCoupon("C00008")
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        val wallet = openWallet(main)
        val tabs = wallet.view!!.findViewById<TabLayout>(R.id.tablayout_myreward_selection)
        assertEquals(listOf("All", "Available", "Used", "Expired"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The wallet opens on index 1, Available, rather than on the first filter.
        assertEquals(1, tabs.selectedTabPosition)
        assertTrue(texts(wallet.view!!).contains("No coupons yet"))

        tabs.getTabAt(0)!!.select()
        // The short idle lets the list redraw for the new filter before its texts are read.
        idleFor(100)
        assertTrue(texts(wallet.view!!).containsAll(listOf("Free drink", "C00008", "Used")))
        tabs.getTabAt(3)!!.select()
        idleFor(100)
        // The Expired filter leaves out the used coupon.
        assertFalse(texts(wallet.view!!).contains("Free drink"))
    }

    @Test
    fun couponDetailShowsTheCouponAndItsUseQr() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        val detail = openCoupon(main, "Free drink")
        assertTrue(texts(detail.view!!).containsAll(listOf("C00008", "One free drink with any main course.", "Use")))

        tap(detail, R.id.button_reward_detail_use)
        // The long idle lets the switch from the front layout to the back layout finish before
        // visibilities and the toolbar title are checked.
        idleFor(2000)
        assertEquals(View.VISIBLE, detail.view!!.findViewById<View>(R.id.constrainLayout_reward_coupon_back).visibility)
        assertEquals("Use Coupon", main.findViewById<TextView>(R.id.textview_main_toolbarTitle).text.toString())
        // The QR holds the coupon code and the logged-in member's ID joined by a comma: C00008 and
        // M000001 give the string checked here.
        assertEquals("C00008,M000001", qrText(detail.view!!.findViewById(R.id.imageview_rewards_coupon_qr)))

        // Cancel brings the front layout back, again after a long idle.
        tap(detail, R.id.button_reward_detail_cancel)
        idleFor(2000)
        assertEquals(View.VISIBLE, detail.view!!.findViewById<View>(R.id.constrainLayout_reward_coupon_front).visibility)
    }

    @Test
    fun couponDetailKeepsItsCouponWhenTheActivityIsRecreated() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        openCoupon(main, "Free drink")
        // Recreating through the controller checks that the detail screen comes back with the same
        // coupon and text.
        val again = controllerOf(main).recreate().get() as MainActivity
        val detail = waitForScreen<MyRewardsDetailFragment>(again)
        assertTrue(texts(detail.view!!).containsAll(listOf("C00008", "One free drink with any main course.")))
    }

    @Test
    fun aSingleCouponFilterIsTheTabShownFirst() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        // With a single filter left there is only index 0, so the wallet cannot open on its usual
        // second tab.
        DataCollectionHelper.couponFilterList = arrayListOf(DataCollectionHelper.couponFilterList.first())   // "All" alone
        val wallet = openWallet(main)
        val tabs = wallet.view!!.findViewById<TabLayout>(R.id.tablayout_myreward_selection)
        assertEquals(listOf("All"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, tabs.selectedTabPosition)
        // The All tab lists the coupon without any tab change.
        assertTrue(texts(wallet.view!!).contains("Free drink"))
    }

    @Test
    fun giftRecordsAnsweredAfterTheWalletIsLeftChangeNothing() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        val wallet = openWallet(main)
        // The wallet's own loading is settled first, so the calls held next are the ones the
        // record link starts.
        settle()
        val calls = holdCalls()
        tap(wallet, R.id.textview_myrewards_record)
        // The wallet is left while the records reply is still held, and the dropped reply must not
        // pull the app off More.
        main.onBackPressed()
        calls.drop()
        settle()
        assertTrue(onScreen(main) is MoreFragment)
    }

    @Test
    fun aGiftMovesTheCouponToTheOtherMemberAndShowsInBothRecords() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        openCoupon(main, "Free drink")
        tapAction(main, R.id.action_gift)
        val gift = waitForScreen<MyRewardCouponTransferFragment>(main)
        // The receiver can be given by e-mail; the confirmation then shows that e-mail and the
        // member name found for it.
        gift.view!!.findViewById<EditText>(R.id.edittext_member_gift_member_id).setText("wong@example.com")
        tap(gift, R.id.button_member_gift_send)
        // Two dialogs come in turn: a confirmation naming the receiver, then the result after the
        // coupon is sent.
        val confirm = confirmDialog()
        assertTrue(confirm.toString(), confirm.any { it.contains("E-mail wong@example.com") && it.contains("Member name Wong Siu Ming") })
        assertTrue(confirmDialog().contains("The coupon has been sent to Wong Siu Ming."))

        val wallet = waitForScreen<MemberMyRewardsFragment>(main)
        // The wallet empties because its only coupon left with the gift.
        waitOn(main, "the coupon to leave the wallet") { texts(wallet.view!!).contains("No coupons yet") }
        assertEquals(listOf("Sent"), giftRecords(main, wallet))

        // Two back presses leave the records screen and the wallet before logging out.
        main.onBackPressed()
        main.onBackPressed()
        logOut(main)
        logIn(main, "wong@example.com", "password456")
        val other = openWallet(main)
        // The receiver's wallet lists the same coupon code, so the coupon moved from one member to
        // the other.
        waitUntil("the received coupon") { texts(other.view!!).containsAll(listOf("Free drink", "C00008")) }
        assertEquals(listOf("Received"), giftRecords(main, other))
    }

    @Test
    fun aGiftNeedsAReceiverAndIsNotSentToOneself() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        openCoupon(main, "Free drink")
        tapAction(main, R.id.action_gift)
        val gift = waitForScreen<MyRewardCouponTransferFragment>(main)
        val field = gift.view!!.findViewById<TextInputLayout>(R.id.layout_member_gift_member_id)

        // An empty field sets the TextInputLayout error and opens no dialog.
        tap(gift, R.id.button_member_gift_send)
        assertEquals("Please enter the receiver's member ID or e-mail.", field.error.toString())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null)

        // The sender's own member ID passes the field check, but after confirmation the gift is
        // refused and the gift form stays on screen.
        gift.view!!.findViewById<EditText>(R.id.edittext_member_gift_member_id).setText("M000001")
        tap(gift, R.id.button_member_gift_send)
        assertTrue(confirmDialog().any { it.contains("Member ID M000001") })
        assertTrue(confirmDialog().contains("You cannot send a coupon to yourself."))
        assertTrue(onScreen(main) is MyRewardCouponTransferFragment)

        // Backing out twice returns through the detail screen to the wallet.
        main.onBackPressed()
        main.onBackPressed()
        val wallet = waitForScreen<MemberMyRewardsFragment>(main)
        // The refused gift left the coupon in the wallet.
        waitUntil("the coupon still in the wallet") { texts(wallet.view!!).contains("C00008") }
    }

    /** More -> My coupons. */
    private fun openWallet(main: MainActivity): MemberMyRewardsFragment {
        tapTab(main, R.id.action_more)
        tap(waitForScreen<MoreFragment>(main), R.id.layout_more_coupon)
        return waitForScreen(main)
    }

    private fun openCoupon(main: MainActivity, name: String): MyRewardsDetailFragment {
        // tapRow finds the coupon by its shown name, so it must be listed in the tab the wallet
        // opens on.
        tapRow(openWallet(main).view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards), name)
        return waitForScreen(main)
    }

    /** The badges of the gift records, opened from the wallet's link. */
    private fun giftRecords(main: MainActivity, wallet: MemberMyRewardsFragment): List<String> {
        // The record link is on the wallet, so the wallet must still be the screen shown.
        tap(wallet, R.id.textview_myrewards_record)
        val records = waitForScreen<MyRewardTransferRecordFragment>(main)
        val list = records.view!!.findViewById<RecyclerView>(R.id.recyclerview_transfer_record)
        // Waiting for a coupon name makes sure the records have loaded before the badges are read.
        waitUntil("the records") { texts(list).contains("Free drink") }
        // Badges are kept in row order, one per record.
        return texts(list).filter { it == "Sent" || it == "Received" }
    }
}
