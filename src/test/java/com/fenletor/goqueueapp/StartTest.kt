/*
 * Tests start-up and the tabs, driving SplashActivity or the whole start through startApp against
 * a test server. Each test can stop that server, restart it on the same port, feed it news or
 * change it. Helpers read what a user would see: the connection notice's visibility, whether a
 * fragment tagged "loading" is attached, the latest showing AlertDialog and the activity the
 * splash started. After every test serverAsBefore resets the minimum version and the forced-update
 * flag and starts the server again, so a stopped server does not carry over to the next test.
 */
package com.fenletor.goqueueapp

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.view.View
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.splash.SplashActivity
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.history.TicketHistoryFragment
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import com.fenletor.goqueueapp.ui.fragment.notificationhistory.NotificationHistoryFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.URI

/** J01 start, J02 tabs, J46 outdated-data banner, J47 forced update, J48 quit, and the start-up rules under them. */
class StartTest : AppTest() {

    /**
     * The port comes from the server's url, so a stopped server can be started again where the app
     * already points.
     */
    private val port get() = URI(url).port

    @After
    fun serverAsBefore() {
        server.setMinVersion(0)
        LoadingHelper.forceUpdate = false
        runCatching { server.start(port) }   // fails harmlessly when it is still running
    }

    private fun shownDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    private fun awaitDialog(): AlertDialog {
        var d: AlertDialog? = null
        // idleFor(500) runs inside the condition, so each poll advances the app's looper and lets
        // a dialog that is posted later appear.
        waitUntil("a dialog") { idleFor(500); d = shownDialog(); d != null }
        return d!!
    }

    /**
     * idleFor(10) after a click, here and in tapOn, lets what the click posts run before the test
     * goes on.
     */
    private fun press(d: AlertDialog, which: Int) { d.getButton(which).performClick(); idleFor(10) }

    private fun tapOn(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idleFor(10) }


    private fun notice(main: MainActivity) = main.findViewById<View>(R.id.topConnectionNotice_main).visibility

    /**
     * A load in progress is seen as an attached fragment with the tag "loading".
     */
    private fun loading(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("loading") != null

    /**
     * Each call takes the next intent the splash started, so a second call does not return the
     * same one.
     */
    private fun splashOpenedMain(splash: SplashActivity): Intent? = shadowOf(splash).nextStartedActivity

    @Test
    fun splashSyncsAndOpensHomeWithServerNews() {                                  // J01
        val main = startApp()
        waitUntil("news on home") { screenTexts(main).contains("Mid-autumn gift boxes") }
        println(screenTexts(main))
        assertTrue(onScreen(main) is HomeFragment)
        assertTrue(screenTexts(main).contains("Member day: double stamps"))
        assertEquals(View.GONE, notice(main))
    }

    @Test
    fun eachBottomTabShowsItsScreenAndHomeFetchesAgain() {                        // J02
        val main = startApp()
        tapOn(main, R.id.action_more)
        waitUntil("More") { onScreen(main) is MoreFragment }
        tapOn(main, R.id.action_notification)
        waitUntil("Inbox") { onScreen(main) is NotificationHistoryFragment && screenTexts(main).contains("Inbox") }
        tapOn(main, R.id.action_ticket_history)
        waitUntil("ticket history") { onScreen(main) is TicketHistoryFragment }
        server.addNews("Winter hotpot", "<p>From December</p>")
        tapOn(main, R.id.action_home)
        waitUntil("the new news on Home") { screenTexts(main).contains("Winter hotpot") }
        tapOn(main, R.id.action_ticket_history)
        // Home fetches banners and news again: with the server gone it still opens, with the banner
        server.stop()
        tapOn(main, R.id.action_home)
        waitUntil("Home") { onScreen(main) is HomeFragment && !loading(main) }
        // The notice shows, and the news from the earlier fetch is still on screen.
        assertEquals(View.VISIBLE, notice(main))
        assertTrue(screenTexts(main).contains("Mid-autumn gift boxes"))
    }

    @Test
    fun offlineStartShowsTheOutdatedBannerAndTappingItOnceTheServerIsBackHidesIt() {   // J46
        startApp()                                           // the first run fills the cache
        newProcess()
        server.stop()
        val main = startApp()
        assertEquals(View.VISIBLE, notice(main))
        assertTrue(screenTexts(main).contains(DataCollectionHelper.getLabel("apps.text.common.NoConnection.topbartitle")))
        assertTrue(screenTexts(main).contains("Mid-autumn gift boxes"))     // cached news
        tapOn(main, R.id.topConnectionNotice_main)
        // With the server still down, the tapped notice retries and fails. The wait ends when
        // loading stops, and the notice stays visible.
        waitUntil("the retry to fail") { !loading(main) }
        assertEquals(View.VISIBLE, notice(main))
        server.addNews("Winter hotpot", "<p>From December</p>")
        // News is added before the restart, so "Winter hotpot" tells a successful retry apart from
        // the cached screen.
        server.start(port)
        tapOn(main, R.id.topConnectionNotice_main)
        waitUntil("the banner to hide") { notice(main) == View.GONE }
        assertTrue(screenTexts(main).contains("Winter hotpot"))
    }

    @Test
    fun serverMinimumAboveTheAppVersionForcesTheUpdate() {                        // J47
        server.setMinVersion(2)                              // the app sends version 1
        val splash = launch(SplashActivity::class.java)
        val d = awaitDialog()
        assertEquals(splash.getString(R.string.force_update_message), shadowOf(d).message.toString())
        // Not cancelable, so the back key cannot dismiss it and skip the update.
        assertFalse(shadowOf(d).isCancelable)
        press(d, AlertDialog.BUTTON_POSITIVE)
        val browser = splashOpenedMain(splash)!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The positive button opens the server's "app" page in a browser and finishes the splash,
        // so the start goes no further.
        assertEquals(url + "app", browser.dataString)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun backOnATabRootAsksToQuitAndOkFinishes() {                                 // J48
        val main = startApp()
        main.onBackPressed()
        val d = awaitDialog()
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.quit.msg"), shadowOf(d).message.toString())
        press(d, AlertDialog.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)
    }

    @Test
    fun firstRunWithTheServerDownOffersRetryWhichGoesHomeOnceItIsBack() {        // J01 error path
        server.stop()
        val splash = launch(SplashActivity::class.java)
        val d = awaitDialog()
        assertEquals(splash.getString(R.string.dialog_title_no_entry), shadowOf(d).title.toString())
        assertNull(splashOpenedMain(splash))                 // no cache: no offline start
        server.start(port)
        // The server is back before Retry is pressed, so the retried sync succeeds and the splash
        // starts MainActivity.
        press(d, AlertDialog.BUTTON_POSITIVE)
        waitUntil("MainActivity") { idleFor(500); splashOpenedMain(splash)?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun tokenMissingAtSyncIsFetchedAgainAndTheStartGoesOn() {                    // G06
        // the device has no token yet when the splash starts: it is taken away right after the splash's onStart
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Registered on the application, this runs after the onStart of every activity, so the
            // token is removed again for each activity that starts.
            override fun onActivityPostStarted(a: Activity) {
                SharedPreferencesHelper.prefEditor.remove(SharedPreferencesHelper.PREF_FIREBASE_REFRESH_TOKEN).commit()
            }
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        val splash = launch(SplashActivity::class.java)
        // The check for no reconnect dialog runs on every poll. A dialog shown at any point before
        // the splash starts an activity fails the test.
        waitUntil("MainActivity") { idleFor(500); assertNull("reconnect dialog", shownDialog()); splashOpenedMain(splash) != null }
        // regID being set shows the token was fetched again after it was removed.
        assertNotNull(DataCollectionHelper.regID)
    }

    @Test
    fun bookingOnlyServerKeepsTheBookingButtonAndTheTicketTab() {               // G08
        server.setShopActive("S001", false)                  // left open: S003, booking only
        server.setShopActive("S002", false)
        val main = startApp()
        // With only the booking-only S003 left active, the top-left Home button must show the
        // booking label.
        val left = main.findViewById<android.widget.TextView>(R.id.btn_home_top_left)
        assertEquals(View.VISIBLE, left.visibility)
        assertEquals(DataCollectionHelper.getLabel("apps.text.home.booking.btn"), left.text.toString())
        assertNotNull(main.findViewById<BottomNavigationView>(R.id.bottomNavigationBar_main).menu.findItem(R.id.action_ticket_history))
    }
}
