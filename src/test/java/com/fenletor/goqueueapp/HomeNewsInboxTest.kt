/*
 * Exercises home news and banners, the news detail and its share intent, the paged notification
 * inbox, push messages, device token registration and deep links against the test server.
 * DataCollectionHelper's statics are reset before each test, so paging and links start fresh. The
 * helpers rows, waitFor, newsDetail, openLink and openInbox carry the shared steps: waitFor idles
 * on every poll, openLink hands a link to a running activity, and openInbox waits for a full first
 * page. Several tests hold the server calls, leave the screen, and then drop or release the calls
 * to check that late replies leave the app on More.
 */
package com.fenletor.goqueueapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.service.AppFirebaseInstanceIDService
import com.fenletor.goqueueapp.service.AppMessagingService
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.splash.SplashActivity
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment
import com.fenletor.goqueueapp.ui.fragment.home.NewsDetailFragment
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import com.fenletor.goqueueapp.ui.fragment.notificationhistory.NotificationHistoryFragment
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J03 home, J04 news detail and share, J29 inbox, J44 push and device token, J45 deep links. */
class HomeNewsInboxTest : AppTest() {

    @Before
    fun clearPagedLists() {
        // the paged news / inbox lists and a pending link live in statics that outlive one test
        DataCollectionHelper.nextPeriodNewsList.clear()
        DataCollectionHelper.nextPeriodNews.clear()
        DataCollectionHelper.nextPeriodNotificationList.clear()
        DataCollectionHelper.nextPeriodItem.clear()
        DataCollectionHelper.currentDisplayNotificationList.clear()
        DataCollectionHelper.notificationHistoryList = arrayListOf()
        DataCollectionHelper.notificationReturnUri = null
    }


    /** Texts of the rows a list shows now (the load-more footer has none). */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }.filter { it.isNotEmpty() }

    /**
     * Each poll first idles 50 ms, so queued main-thread work can run before done is checked.
     */
    private fun waitFor(what: String, done: () -> Boolean) = waitUntil(what) { idleFor(50); done() }

    private fun newsDetail(main: MainActivity): NewsDetailFragment {
        // The view is required as well as the fragment, so callers can read its texts straight
        // away.
        waitFor("the news detail") { (onScreen(main) as? NewsDetailFragment)?.view != null }
        return onScreen(main) as NewsDetailFragment
    }

    private fun openLink(main: MainActivity, link: String) {
        // a running app gets the notification's intent through onNewIntent (singleTop)
        controllerOf(main).pause().newIntent(Intent(main, MainActivity::class.java).putExtra("open_action", link)).resume()
    }

    private fun openInbox(main: MainActivity): RecyclerView {
        main.findViewById<View>(R.id.action_notification).performClick()
        waitFor("the inbox") { onScreen(main) is NotificationHistoryFragment && onScreen(main)!!.view != null }
        val list = onScreen(main)!!.view!!.findViewById<RecyclerView>(R.id.recyclerview_notification_history)
        waitFor("the first page") { list.adapter?.itemCount == 11 }   // 10 messages and the load-more footer
        return list
    }

    @Test
    fun homeShowsServerBannersAndNewsAndLoadsTheNextPageOnScroll() {
        val home = onScreen(startApp())!!.view!!
        val news = home.findViewById<RecyclerView>(R.id.recyclerview_home_news)
        // rows drops the footer, so 10 here counts news rows only.
        waitFor("the first page of news") { rows(news).size == 10 }
        assertEquals(listOf("Promotion", "Mid-autumn gift boxes"), rows(news).first())
        assertEquals(3, home.findViewById<Banner>(R.id.viewpager_home_banner).childCount)

        val scroll = home.findViewById<NestedScrollView>(R.id.scrollview_home)
        // Scrolling to the content's height reaches the bottom and triggers the next page; 12 rows
        // means the second page added two.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitFor("the next page of news") { rows(news).size == 12 }
        assertEquals(listOf("Promotion", "Spring lunch sets"), rows(news).last())
    }

    @Test
    fun bannerOpensItsNewsAndABannerWithoutNewsStaysOnHome() {
        val main = startApp()
        val banner = onScreen(main)!!.view!!.findViewById<Banner>(R.id.viewpager_home_banner)
        banner.getPageView(2).performClick()   // "Welcome": int_news_id -1
        // After the idle the app is still on HomeFragment, so a banner without a news id opened
        // nothing.
        idleFor(500)
        assertTrue(onScreen(main) is HomeFragment)

        // The banner at page 1 does carry a news id and opens that news's detail.
        banner.getPageView(1).performClick()
        assertTrue(texts(newsDetail(main).view!!).contains("Chef's weekly special"))
    }

    @Test
    fun newsRowOpensItsDetailWhoseShareButtonSendsTitleAndText() {
        val main = startApp()
        val news = onScreen(main)!!.view!!.findViewById<RecyclerView>(R.id.recyclerview_home_news)
        waitFor("news rows") { rows(news).isNotEmpty() }
        news.getChildAt(1).performClick()

        val page = newsDetail(main).view!!
        assertTrue(texts(page).containsAll(listOf("Chef's weekly special", "2025-08-05")))
        // The description is loaded into the WebView as HTML, read back through the shadow's last
        // loadDataWithBaseURL call.
        val html = shadowOf(page.findViewById<WebView>(R.id.webview_news_description)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("Visit any of our shops to enjoy it."))

        val menu = main.findViewById<Toolbar>(R.id.toolbar_main).menu
        // The share item is waited for before it is invoked through the toolbar menu.
        waitFor("the share button") { menu.findItem(R.id.action_share).isVisible }
        menu.performIdentifierAction(R.id.action_share, 0)
        val sent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("text/plain", sent.type)
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text is the title, a blank line, and then the description with its HTML tags
        // removed, which is why no <p> may remain.
        assertTrue(text, text.startsWith("Chef's weekly special\n\n") && text.contains("Visit any of our shops to enjoy it.") && !text.contains("<p>"))
    }

    @Test
    fun newsDetailKeepsItsNewsWhenTheActivityIsRecreated() {
        val main = startApp()
        val news = onScreen(main)!!.view!!.findViewById<RecyclerView>(R.id.recyclerview_home_news)
        waitFor("news rows") { rows(news).isNotEmpty() }
        news.getChildAt(1).performClick()
        newsDetail(main)
        val again = controllerOf(main).recreate().get() as MainActivity
        assertTrue(texts(newsDetail(again).view!!).containsAll(listOf("Chef's weekly special", "2025-08-05")))
        // Back from a restored detail must still land on home.
        again.onBackPressed()
        waitFor("home again") { (onScreen(again) as? HomeFragment)?.view != null }
    }

    @Test
    fun inboxLeftBeforeItsFirstPageArrivesStaysLeft() {
        val main = startApp()
        // Holding calls before the inbox opens means its first page cannot arrive before More
        // replaces it.
        val calls = holdCalls()
        main.findViewById<View>(R.id.action_notification).performClick()
        waitFor("the inbox") { (onScreen(main) as? NotificationHistoryFragment)?.view != null }
        main.findViewById<View>(R.id.action_more).performClick()
        waitFor("the More tab") { onScreen(main) is MoreFragment }
        // Dropping the held calls makes them fail after the inbox has gone, and the app must stay
        // on More.
        calls.drop()
        settle()
        assertTrue(onScreen(main) is MoreFragment)
    }

    @Test
    fun inboxLinkAnsweredAfterTheInboxIsLeftChangesNothing() {
        val main = startApp()
        // The news added here is one the app has not loaded, so tapping a message that links to it
        // needs a news call.
        val fresh = server.addNews("Late news", "Not cached yet")
        // Ten messages fill the first inbox page, so row 0 is one of them and links to the new
        // news.
        for (i in 1..10) server.addNotification(DataCollectionHelper.regID, "News $i", "Read it", "goapp://open?category=news&target_id=$fresh")
        // the news call fails or passes once More has replaced the inbox
        for (pass in listOf(false, true)) {
            val list = openInbox(main)
            val calls = holdCalls()
            list.getChildAt(0).performClick()
            main.findViewById<View>(R.id.action_more).performClick()
            waitFor("the More tab") { onScreen(main) is MoreFragment }
            if (pass) calls.release() else calls.drop()
            settle()
            assertTrue(onScreen(main) is MoreFragment)
            // The base URL is set back to the test server before the next pass.
            System.setProperty("webapi.baseUrl", url)
        }
    }

    @Test
    fun homeRepliesArrivingAfterHomeIsLeftChangeNothing() {
        val main = openLogin()
        logInAs(main, "M000001", "password123")
        // Home is opened through its tab after login before the rounds start.
        main.findViewById<View>(R.id.action_home).performClick()
        // the queue call fails or passes, the booking call passes, and the shop list and my coupons fail, once More has replaced Home
        for ((button, pass) in listOf(R.id.btn_home_top_left to false, R.id.btn_home_top_left to true, R.id.btn_home_top_right to true,
                R.id.layout_home_shop_address to false, R.id.textview_home_my_coupon_more to false)) {
            // Each round starts on home, which the end of the previous round returned to.
            waitFor("home") { (onScreen(main) as? HomeFragment)?.view != null }
            val calls = holdCalls()
            main.findViewById<View>(button).performClick()
            main.findViewById<View>(R.id.action_more).performClick()
            waitFor("the More tab") { onScreen(main) is MoreFragment }
            if (pass) calls.release() else calls.drop()
            settle()
            assertTrue(onScreen(main) is MoreFragment)
            System.setProperty("webapi.baseUrl", url)
            // Going back to home sets up the next round's button.
            main.findViewById<View>(R.id.action_home).performClick()
        }
    }

    @Test
    fun inboxListsServerMessagesLoadsTheNextPageOnScrollAndOpensAMessagesLink() {
        val main = startApp()
        // Ten new messages sit above the server's own, so the newest, Table 10, is the first row.
        for (i in 1..10) server.addNotification(DataCollectionHelper.regID, "Table $i ready", "Please come in", "goapp://open?category=coupon")
        val list = openInbox(main)
        assertEquals("Table 10 ready", rows(list).first()[0])

        list.smoothScrollToPosition(10)
        // 13 items are 12 messages and the footer: the second page adds the server's two older
        // messages.
        waitFor("the next page") { list.adapter!!.itemCount == 13 }
        // Scrolling to the last position lays out the oldest rows so their texts can be read.
        list.scrollToPosition(12)
        waitFor("the oldest message") { rows(list).any { "Chef's weekly special" in it } }
        // its link is goapp://open?category=news&target_id=11
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "Chef's weekly special" in texts(it) }
        row.performClick()
        assertTrue(texts(newsDetail(main).view!!).contains("Chef's weekly special"))
    }

    @Test
    fun inboxReopenedAfterANewMessageListsEveryMessageOnce() {
        val main = startApp()
        for (i in 1..10) server.addNotification(DataCollectionHelper.regID, "Table $i ready", "Please come in", "goapp://open?category=coupon")
        var list = openInbox(main)
        list.smoothScrollToPosition(10)
        waitFor("the next page") { list.adapter!!.itemCount == 13 }

        main.findViewById<View>(R.id.action_home).performClick()
        waitFor("home") { onScreen(main) is HomeFragment }
        // A message added while away pushes Table 1 from the first page to the second, and 14
        // items mean no message is listed twice.
        server.addNotification(DataCollectionHelper.regID, "Table 11 ready", "Please come in", "goapp://open?category=coupon")
        list = openInbox(main)
        assertEquals("Table 11 ready", rows(list).first()[0])
        list.smoothScrollToPosition(10)
        waitFor("the rest") { idleFor(500); list.adapter!!.itemCount == 14 }   // 13 messages and the footer
        list.scrollToPosition(10)
        // Table 1 must appear once it has moved to the second page.
        waitFor("the message that moved to the second page") { rows(list).any { "Table 1 ready" in it } }
    }

    @Test
    fun emptyInboxSaysSo() {
        // Removing the server's two messages leaves the inbox with nothing to list.
        server.removeNotification(1)
        server.removeNotification(2)
        val main = startApp()
        main.findViewById<View>(R.id.action_notification).performClick()
        waitFor("the inbox") { onScreen(main) is NotificationHistoryFragment && onScreen(main)!!.view != null }
        val page = onScreen(main)!!.view!!
        waitFor("the no-message text") { texts(page).contains("No messages") }
        // The list is hidden, and the no-message text takes its place.
        assertEquals(View.GONE, page.findViewById<View>(R.id.recyclerview_notification_history).visibility)
    }

    @Test
    fun pushMessagePostsANotificationWhoseTapOpensTheAppAtItsNews() {
        val service = Robolectric.setupService(AppMessagingService::class.java)
        // The data carries the title, the body, an image URL and the link to open.
        service.onMessageReceived(RemoteMessage.Builder("app").addData("title", "Gift boxes").addData("body", "Order early")
            .addData("img_url", url + "img/n12.png").addData("open_action", "goapp://open?category=news&target_id=12").build())

        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // single fails if no notification or more than one was posted.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Gift boxes", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Order early", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The large icon comes from the message's image URL.
        assertNotNull(posted.getLargeIcon())
        // The tap's target is read from the PendingIntent's saved intent.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)

        // the app is not running: the link waits through the splash
        val first = Robolectric.buildActivity(MainActivity::class.java, tap).create()   // it finishes in onCreate
        assertTrue(first.get().isFinishing)
        assertEquals(SplashActivity::class.java.name, shadowOf(first.get()).nextStartedActivity.component!!.className)
        first.destroy()
        // The link kept through the splash is opened once the app starts, which lands on the news
        // detail.
        val main = startApp()
        assertTrue(texts(newsDetail(main).view!!).contains("Mid-autumn gift boxes"))
        // J44: the device token was registered with the back end on the way
        assertNotNull(server.deviceLanguage(DataCollectionHelper.regID))
    }

    @Test
    fun refreshedDeviceTokenIsStoredAndRegisteredWithTheBackEnd() {
        Robolectric.setupService(AppFirebaseInstanceIDService::class.java).onTokenRefresh()
        val token = FirebaseInstanceId.getInstance().token
        // The refreshed token is kept in DataCollectionHelper.regID.
        assertEquals(token, DataCollectionHelper.regID)
        // deviceLanguage is non-null once the server holds a registration for the token.
        waitFor("the registration") { server.deviceLanguage(token) != null }
    }

    @Test
    fun deepLinkToNewsNotOnTheFirstPageFetchesAndOpensIt() {
        val main = startApp()
        // News id 1 is beyond the first page of news, so its detail has to be fetched.
        openLink(main, "goapp://open?category=news&target_id=1")
        assertTrue(texts(newsDetail(main).view!!).contains("Spring lunch sets"))
    }

    @Test
    fun deepLinkWithUnknownCategoryIsIgnoredAndUnknownNewsShowsTheServerMessage() {
        val main = startApp()
        // An unknown category opens nothing and shows no dialog; the idle gives it time to act if
        // it were going to.
        openLink(main, "goapp://open?category=lottery&target_id=1")
        idleFor(1000)
        assertTrue(onScreen(main) is HomeFragment)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // An id the server does not know brings up the server's own message in a dialog and no
        // detail screen.
        openLink(main, "goapp://open?category=news&target_id=999")
        waitFor("the server's message") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("News not found.", ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(onScreen(main) is NewsDetailFragment)
    }
}
