/*
 * Drives the member reward journeys through the app against the test server: log in, go More ->
 * Rewards -> a catalogue row, then tap redeem and read the stamp balance and the dialog that
 * answers. openReward is the shared path to a reward's detail. balance pads the shown text so each
 * check can look for a whole number. The tests cover repeated redemptions, a refusal that passes
 * once stamps are added on the server, redeem replies held until the reward is left, and
 * recreating the activity.
 */
package com.fenletor.goqueueapp

import android.support.v7.widget.RecyclerView
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.couponexchange.CouponExchangeFragment
import com.fenletor.goqueueapp.ui.fragment.couponexchange.detail.CouponExchangeDetailFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.MemberMyRewardsFragment
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J26 the rewards catalogue, J27 redeeming stamps for a coupon. */
class RewardRedeemTest : MemberScreensBase() {

    @Test
    fun redeemingTakesTheCostAndAddsTheCouponEveryTime() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        val detail = openReward(main, "Free drink")
        // The cost is 5 stamps, as the refusal in the next test states, so 10 allows exactly two
        // redemptions: 10 -> 5 -> 0.
        assertTrue(balance(detail), balance(detail).contains(" 10 "))

        tap(detail, R.id.button_coupon_exchange_detail_redeem)
        assertTrue(confirmDialog().contains("Redeemed"))
        waitUntil("the balance after one") { balance(detail).contains(" 5 ") }
        // a second redemption is a new attempt, not a repeat of the first
        tap(detail, R.id.button_coupon_exchange_detail_redeem)
        assertTrue(confirmDialog().contains("Redeemed"))
        waitUntil("the balance after two") { balance(detail).contains(" 0 ") }

        main.onBackPressed()
        main.onBackPressed()
        tap(waitForScreen<MoreFragment>(main), R.id.layout_more_coupon)
        val wallet = waitForScreen<MemberMyRewardsFragment>(main)
        val list = wallet.view!!.findViewById<RecyclerView>(R.id.recyclerview_myrewards)
        // Two redemptions in this test and a count of 3 mean the wallet already held one coupon.
        // The condition is polled rather than asserted once.
        waitOn(main, "three coupons") { texts(list).contains("Free drink") && list.adapter!!.itemCount == 3 }
    }

    @Test
    fun aShortBalanceIsRefusedAndAFreshAttemptPassesOnceTheStampsAreThere() {
        val main = startApp()
        logIn(main, "wong@example.com", "password456")
        val detail = openReward(main, "Free drink")
        assertTrue(balance(detail), balance(detail).contains(" 2 "))

        tap(detail, R.id.button_coupon_exchange_detail_redeem)
        val refused = confirmDialog()
        assertTrue(refused.toString(), refused.containsAll(listOf("Redemption failed", "You need 5 stamps but you have 2.")))
        assertTrue(balance(detail).contains(" 2 "))

        // Crediting 3 stamps on the server takes the logged-in account from 2 to 5, exactly the
        // cost. The same button then redeems, and the balance ends at 0.
        server.addStamps("M000002", 3, "Visit to Harbour View")
        tap(detail, R.id.button_coupon_exchange_detail_redeem)
        assertTrue(confirmDialog().contains("Redeemed"))
        waitUntil("the balance") { balance(detail).contains(" 0 ") }
    }

    @Test
    fun aRedeemAnsweredAfterTheRewardIsLeftCountsAndTheNextIsAFreshAttempt() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        // Each pass holds the redeem call and leaves the reward before it is answered. It then
        // either drops the call or releases it, so a lost reply and a late reply are both covered.
        for (answer in listOf<(AppTest.HeldCalls) -> Unit>({ it.drop() }, { it.release() })) {
            // Set again here and after the loop, so each openReward and the final redeem go to the
            // test server's url.
            System.setProperty("webapi.baseUrl", url)
            val detail = openReward(main, "Free drink")
            val calls = holdCalls()
            tap(detail, R.id.button_coupon_exchange_detail_redeem)
            main.onBackPressed()
            answer(calls)
            settle()
            assertTrue(onScreen(main) is CouponExchangeFragment)
            main.onBackPressed()
        }
        System.setProperty("webapi.baseUrl", url)
        val detail = openReward(main, "Free drink")
        // From the 10 stamps this account starts with in the first test, 5 means exactly one of
        // the two held redeems took its cost.
        assertTrue(balance(detail), balance(detail).contains(" 5 "))
        tap(detail, R.id.button_coupon_exchange_detail_redeem)
        assertTrue(confirmDialog().contains("Redeemed"))
        waitUntil("the balance") { balance(detail).contains(" 0 ") }
    }

    @Test
    fun catalogueAndRewardKeepTheirCouponsWhenTheActivityIsRecreated() {
        val main = startApp()
        logIn(main, "chan@example.com", "password123")
        tapTab(main, R.id.action_more)
        tap(waitForScreen<MoreFragment>(main), R.id.layout_more_rewards)
        waitForScreen<CouponExchangeFragment>(main)
        // Recreated while the catalogue shows, the new MainActivity must show the catalogue again
        // with rows that can be tapped.
        val again = controllerOf(main).recreate().get() as MainActivity
        val catalogue = waitForScreen<CouponExchangeFragment>(again)
        tapRow(catalogue.view!!.findViewById<RecyclerView>(R.id.recyclerview_coupon_exchange), "Free drink")
        waitForScreen<CouponExchangeDetailFragment>(again)
        val detail = waitForScreen<CouponExchangeDetailFragment>(controllerOf(again).recreate().get() as MainActivity)
        assertEquals("Free drink", text(detail, R.id.textview_coupon_exchange_detail_couponTitle))
    }

    /**
     * The appended space lets contains(" 0 ") match a number that ends the text, as in "... 0 ".
     * The string " 10 " does not contain " 0 ".
     */
    private fun balance(detail: CouponExchangeDetailFragment) = text(detail, R.id.textview_coupon_exchange_detail_points) + " "

    /** More -> Rewards -> the catalogue row named [name]. */
    private fun openReward(main: MainActivity, name: String): CouponExchangeDetailFragment {
        tapTab(main, R.id.action_more)
        tap(waitForScreen<MoreFragment>(main), R.id.layout_more_rewards)
        val catalogue = waitForScreen<CouponExchangeFragment>(main)
        tapRow(catalogue.view!!.findViewById<RecyclerView>(R.id.recyclerview_coupon_exchange), name)
        val detail = waitForScreen<CouponExchangeDetailFragment>(main)
        assertEquals(name, text(detail, R.id.textview_coupon_exchange_detail_couponTitle))
        return detail
    }
}
