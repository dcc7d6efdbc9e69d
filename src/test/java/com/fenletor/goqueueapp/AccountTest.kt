/*
 * Drives the account flows through the UI against the test back end: password reset, logout from
 * the member screen, and silent re-login after a session ends or the process restarts. Each test
 * opens the login screen, acts with click and enter, and then waits with waitUntil, because
 * replies arrive on HTTP threads and are handled by the paused main looper. memberOfSession asks
 * the server directly which member owns a session id. The tests can then check the server's view
 * of the session as well as the app's statics.
 */
package com.fenletor.goqueueapp

import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.fragment.login.forget.ForgetFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.LoginFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.SuccessFragment
import com.fenletor.goqueueapp.ui.fragment.members.MemberFragment
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

class AccountTest : AppTest() {

    /** The member code the server holds for this session id, or null for a guest session. */
    private fun memberOfSession(sid: String?): String? {
        // A separate connection straight to the server, outside the app's API client, so the
        // answer does not depend on app state.
        val c = URL(url + "api/account/GetAccountBySID").openConnection() as HttpURLConnection
        // The session id goes in a "sid" request header.
        c.setRequestProperty("sid", sid)
        val body = JsonParser().parse(c.inputStream.reader().readText()).asJsonObject
        // When flag is false the session has no member behind it, as for a guest or an ended
        // session; only then does this return null.
        return if (body["flag"].asBoolean) body["account"].asJsonObject["str_account_code"].asString else null
    }

    @Test
    fun resetForAKnownEmailMailsAPasswordThatLogsIn() {
        val main = openLogin()
        click(main, R.id.button_login_login)
        click(main, R.id.textview_login_general_forgetpassword)
        // The page changes only after the looper has run, so the test waits instead of checking at
        // once.
        waitUntil("the reset page") { onScreen(main) is ForgetFragment }
        enter(main, R.id.edittext_forget_email, "wong@example.com")
        click(main, R.id.button_forget_confirm)
        waitUntil("the success page") { onScreen(main) is SuccessFragment }
        assertEquals(DataCollectionHelper.getLabel("apps.text.ForgetPw.ResetSuccess.title"), main.findViewById<TextView>(R.id.textview_success_title).text.toString())
        click(main, R.id.button_success_confirm)
        waitUntil("back on the login landing") { onScreen(main) is LoginFragment }

        // Logs in with the password the server records as mailed to that address, which shows the
        // reset issued one that works.
        logInAs(main, "wong@example.com", server.mailedPassword("wong@example.com"))
        assertEquals("M000002", DataCollectionHelper.profile!!.accountCode)
    }

    @Test
    fun resetChecksTheEmailAndShowsTheServersRefusal() {
        val main = openLogin()
        click(main, R.id.button_login_login)
        click(main, R.id.textview_login_general_forgetpassword)
        waitUntil("the reset page") { onScreen(main) is ForgetFragment }
        // Confirm with an empty field: the empty-email label appears as the field's error.
        click(main, R.id.button_forget_confirm)
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.email.empty.msg"), fieldError(main, R.id.layout_forget_email))
        enter(main, R.id.edittext_forget_email, "wong@example")
        click(main, R.id.button_forget_confirm)
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.email.format.msg"), fieldError(main, R.id.layout_forget_email))
        // Format errors stay on the field and open no dialog, unlike the server's refusal below.
        assertNull(openDialog())

        enter(main, R.id.edittext_forget_email, "nobody@example.com")
        click(main, R.id.button_forget_confirm)
        // The dialog shows the server's own message text as it is.
        assertEquals("No member uses this e-mail.", dialogMessage())
        okDialog()
        assertTrue(onScreen(main) is ForgetFragment)
        // Nothing was mailed for the unknown address, so the refusal came before any reset.
        assertNull(server.mailedPassword("nobody@example.com"))
    }

    @Test
    fun logoutFromTheMemberScreenReturnsToGuest() {
        val main = openLogin()
        logInAs(main, "M000001", "password123")
        // Before logout, the server ties the app's session to M000001.
        assertEquals("M000001", memberOfSession(DataCollectionHelper.sId))
        click(main, R.id.action_more)
        waitUntil("the More tab") { onScreen(main) is MoreFragment }
        click(main, R.id.layout_more_main)
        waitUntil("the member screen") { onScreen(main) is MemberFragment }

        // The Logout item only becomes visible once the member screen is set up, so the test waits
        // for it before clicking the menu.
        waitUntil("the Logout action") { main.findViewById<Toolbar>(R.id.toolbar_main).menu.findItem(R.id.action_logout)?.isVisible == true }
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_logout))
        assertEquals(DataCollectionHelper.getLabel("apps.text.setting.logout.confirm.msg"), dialogMessage())
        okDialog()
        // Two dialogs in turn: first the confirmation from the labels, then the server's reply.
        waitUntil("the logout reply") { dialogMessage() == "You have logged out." }
        okDialog()
        waitUntil("the More tab") { onScreen(main) is MoreFragment }
        assertFalse(DataCollectionHelper.isLoggedIn)
        assertTrue(screenTexts(main).contains(DataCollectionHelper.getLabel("apps.text.more.LoginSignup.btn")))
        assertNull(DataCollectionHelper.mId)
        // The session the app now holds has no member on the server either, so logout also ends
        // the member link on the server.
        assertNull(memberOfSession(DataCollectionHelper.sId))
    }

    @Test
    fun bannerRetryOnTheMemberScreenLogsAnEndedSessionBackInSilently() {
        val main = openLogin()
        logInAs(main, "M000001", "password123")
        click(main, R.id.layout_more_main)
        waitUntil("the member screen") { onScreen(main) is MemberFragment }
        val firstSession = DataCollectionHelper.sId
        // Ends every session on the server, which leaves the app's current sid stale.
        server.endSessions()

        // Tapping the connection notice retries. The app then logs in again without asking the
        // user, and the server gives it a new session id.
        click(main, R.id.topConnectionNotice_main)
        waitUntil("the silent re-login") { memberOfSession(DataCollectionHelper.sId) == "M000001" }
        assertNotEquals(firstSession, DataCollectionHelper.sId)
        assertTrue(DataCollectionHelper.isLoggedIn)
    }

    @Test
    fun restartWithAStoredMemberTokenLogsInTheNewSessionSilently() {
        logInAs(openLogin(), "M000001", "password123")
        val firstSession = DataCollectionHelper.sId

        newProcess() // the MID stays in the preferences; the server gives a new session
        // startApp goes through the splash screen as a cold start does. The wait below gives the
        // background login time to finish.
        startApp()

        waitUntil("the silent re-login") { memberOfSession(DataCollectionHelper.sId) != null }
        assertNotEquals(firstSession, DataCollectionHelper.sId)
        assertEquals("M000001", memberOfSession(DataCollectionHelper.sId))
        assertTrue(DataCollectionHelper.isLoggedIn)
        assertNotNull(DataCollectionHelper.profile)
    }
}
