/*
 * Tests the More tab, Settings, the language change and the about pages against the test server.
 * Private helpers move through the screens with click, which waits out the click guard, and tell
 * screens apart by the fragment in the content frame. Assertions compare trimmed on-screen texts
 * with strings from the server or from the label table. The language tests check the change both
 * in the UI and in the server's record for the device's registration ID, and the offline case
 * removes the active network first. The last two tests hold server calls, leave the screen, then
 * drop or release the calls and assert that the app stays on the screen the user moved to.
 */
package com.fenletor.goqueueapp

import android.content.Context
import android.net.ConnectivityManager
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import com.fenletor.goqueueapp.ui.fragment.notificationhistory.NotificationHistoryFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.GeneralPageFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.about.SettingsAboutFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.language.SettingsLanguageFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.main.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J36 More tab, J37 Settings, J41 change language, J42 about the app and general pages. */
class MoreSettingsTest : AppTest() {

    private fun openMore(main: MainActivity) {
        click(main, R.id.action_more)
        waitUntil("the More tab") { onScreen(main) is MoreFragment }
    }

    private fun openSettings(main: MainActivity) {
        // Opens More only when it is not already up, so calls made from inside More don't tap the
        // tab again.
        if (onScreen(main) !is MoreFragment) openMore(main)
        click(main, R.id.layout_more_settings)
        waitUntil("Settings") { onScreen(main) is SettingsFragment }
    }

    /**
     * Reads the view's own visibility; a row inside a hidden parent would still count as shown.
     */
    private fun shown(main: MainActivity, id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    /** Settings -> Language -> taps the row of [position] (0 tc, 1 en, 2 sc) and confirms. */
    private fun chooseLanguage(main: MainActivity, position: Int) {
        openSettings(main)
        click(main, R.id.layout_settings_language)
        waitUntil("the language list") { (onScreen(main) as? SettingsLanguageFragment)?.view != null }
        val list = main.findViewById<RecyclerView>(R.id.recyclerview_language)
        // Expects exactly three rows before tapping by index; getChildAt counts laid-out children,
        // which here start at the first row.
        waitUntil("the language rows") { list.childCount == 3 }
        list.getChildAt(position).performClick()
        waitUntil("the confirm dialog") { openDialog() != null }
        okDialog()
    }

    /**
     * Trimmed so that texts padded with whitespace still match exact strings.
     */
    private fun shownTexts(main: MainActivity) = screenTexts(main).map { it.trim() }

    private fun homeTabTitle(main: MainActivity) =
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationBar_main).menu.findItem(R.id.action_home).title.toString()

    @Test
    fun moreAboutUsShowsTheServersPageAndSettingsHidesMemberRowsFromGuests() {   // J36, J42, J37
        val main = startApp()
        openMore(main)
        click(main, R.id.layout_more_about)
        waitUntil("the about-us page") { (onScreen(main) as? GeneralPageFragment)?.view != null }
        // The page shown must be the about-us page, judged by its code and not only by its type.
        assertEquals(GeneralPageFragment.GENERAL_CODE_ABOUT, (onScreen(main) as GeneralPageFragment).code)
        assertTrue(shownTexts(main).contains("About us"))
        assertTrue(shownTexts(main).contains("We run family restaurants across the city since 1998."))

        main.onBackPressed()
        openSettings(main)
        assertTrue(shown(main, R.id.layout_settings_language) && shown(main, R.id.layout_settings_about))
        // A guest sees neither the account row nor the logout row.
        assertTrue(!shown(main, R.id.layout_settings_account) && !shown(main, R.id.layout_settings_logout))
    }

    @Test
    fun settingsShowsAccountAndLogoutToAMember() {                                 // J37
        val main = openLogin()
        logInAs(main, "M000001", "password123")
        openSettings(main)
        assertTrue(shown(main, R.id.layout_settings_account) && shown(main, R.id.layout_settings_logout))
        assertTrue(shownTexts(main).contains(DataCollectionHelper.getLabel("apps.text.setting.logout.btn")))
    }

    @Test
    fun switchingToTraditionalChineseRelabelsTheScreensAndTheServerAnswersInTc() {       // J41
        val main = startApp()
        // The app starts in English, so the later tc titles can only come from the change.
        assertEquals("en", DataCollectionHelper.lang)
        assertEquals("Home", homeTabTitle(main))
        chooseLanguage(main, 0)
        // Waits on the bottom bar's title, which changes only once the app has relabelled its
        // screens.
        waitUntil("the bottom bar in tc") { homeTabTitle(main) == "主頁" }
        assertEquals("tc", DataCollectionHelper.lang)
        // The server records the device's language under its registration ID, so the change must
        // have reached the server.
        assertEquals("tc", server.deviceLanguage(DataCollectionHelper.regID))
        assertEquals("更多", main.findViewById<BottomNavigationView>(R.id.bottomNavigationBar_main).menu.findItem(R.id.action_more).title.toString())
        // Two back presses leave the language list and then Settings.
        main.onBackPressed()
        main.onBackPressed()
        waitUntil("the More tab") { onScreen(main) is MoreFragment }
        click(main, R.id.layout_more_about)
        // The about-us page is fetched again and must now come back in tc.
        waitUntil("the server's about-us page in tc") { shownTexts(main).contains("我們自1998年起經營家庭餐廳。") }
    }

    @Test
    fun languageChangeWithNoConnectionShowsTheDialogAndKeepsTheLanguage() {       // J41 offline
        val main = startApp()
        val cm = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the app sees no connection; the language must then stay en in the
        // app and on the server.
        shadowOf(cm).setActiveNetworkInfo(null)
        chooseLanguage(main, 0)
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.NetworkError.msg"), dialogMessage())
        assertEquals("en", DataCollectionHelper.lang)
        assertEquals("Home", homeTabTitle(main))
        assertEquals("en", server.deviceLanguage(DataCollectionHelper.regID))
    }

    @Test
    fun repliesArrivingAfterTheMoreTabIsLeftChangeNothing() {                     // J36
        val main = openLogin()
        logInAs(main, "M000001", "password123")
        // each row's call fails, or the redeem and food menu calls pass, once the inbox has replaced the tab
        val rows = listOf(R.id.layout_more_about, R.id.layout_more_rewards, R.id.layout_more_coupon, R.id.layout_more_foodmenu)
        // Six rounds: each of the four rows with its calls failing, then rewards and food menu
        // with their calls passing.
        for ((row, pass) in rows.map { it to false } + listOf(R.id.layout_more_rewards to true, R.id.layout_more_foodmenu to true)) {
            val calls = holdCalls()
            click(main, row)
            // Switching to the inbox before the held reply arrives; the late reply must not pull
            // the app off it.
            click(main, R.id.action_notification)
            waitUntil("the inbox") { onScreen(main) is NotificationHistoryFragment }
            if (pass) calls.release() else calls.drop()
            settle()
            assertTrue(onScreen(main) is NotificationHistoryFragment)
            // Points webapi.baseUrl back at the test server and reopens More for the next row.
            System.setProperty("webapi.baseUrl", url)
            openMore(main)
        }
    }

    @Test
    fun aboutRepliesArrivingAfterAboutIsLeftChangeNothing() {                       // J42
        val main = startApp()
        openSettings(main)
        for (row in listOf(R.id.layout_about_tnc, R.id.layout_about_privacyPolicy, R.id.layout_about_membership_scheme)) {
            click(main, R.id.layout_settings_about)
            waitUntil("About") { (onScreen(main) as? SettingsAboutFragment)?.view != null }
            val calls = holdCalls()
            click(main, row)
            // Leaving About before dropping the call makes the failure arrive late; the app must
            // stay on Settings.
            main.onBackPressed()
            calls.drop()
            settle()
            assertTrue(onScreen(main) is SettingsFragment)
            System.setProperty("webapi.baseUrl", url)
        }
    }

    @Test
    fun aboutTermsShowsTheServersTermsPage() {                                     // J42
        val main = startApp()
        openSettings(main)
        click(main, R.id.layout_settings_about)
        waitUntil("About") { (onScreen(main) as? SettingsAboutFragment)?.view != null }
        // About must show the text "1.0-dev" before any page is opened.
        assertTrue(shownTexts(main).contains("1.0-dev"))
        click(main, R.id.layout_about_tnc)
        waitUntil("the T&C page") { (onScreen(main) as? GeneralPageFragment)?.view != null }
        assertTrue(shownTexts(main).contains("Terms and conditions"))
        // The page body comes from the server and must match it word for word.
        assertTrue(shownTexts(main).contains("Queue tickets are valid on the day of issue only. Bookings are held for 15 minutes."))
    }
}
