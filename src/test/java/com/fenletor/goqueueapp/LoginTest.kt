/*
 * Drives the login screens through shared gesture helpers, run under Robolectric against the test
 * server. openLogin starts the app as a guest and reaches the login landing; submitLogin fills and
 * submits the general form; logInAs also waits until a session exists and the app is back on More.
 * Each click helper waits out the click guard and then drains the main looper, so every check sees
 * the UI after the tap's handlers have run. The tests cover leaving the landing as a guest, a
 * rejected password followed by a retry, field checks made before any request, and a Google
 * sign-in reply that arrives while the server is stopped.
 */
package com.fenletor.goqueueapp

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.login.main.LoginFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.generallogin.GeneralLoginFragment
import com.fenletor.goqueueapp.ui.fragment.login.registration.RegistrationFragment
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import com.fenletor.goqueueapp.widget.CalligraphyTextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Gestures and screens shared by LoginTest, RegistrationTest and AccountTest.

fun AppTest.click(a: Activity, id: Int) {
    idleFor(1100) // past OnSingleClickListener's one-second guard
    a.findViewById<View>(id).performClick()
    // Draining the main looper runs whatever the click posted, so the caller's next check already
    // sees the resulting screen or dialog.
    shadowOf(Looper.getMainLooper()).idle()
}

fun enter(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

/**
 * Null when the layout shows no error; the tests use that to assert that a field passed its check.
 */
fun fieldError(a: Activity, id: Int): String? = a.findViewById<CalligraphyTextInputLayout>(id).error?.toString()

/**
 * The fragment now in the main content frame; tests compare its type to tell which screen is up.
 */
fun onScreen(a: MainActivity): Fragment? = a.supportFragmentManager.findFragmentById(R.id.frameContent_main)

/** The newest dialog still showing, or null. */
fun openDialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

/**
 * Waits for a dialog first, so a caller can ask right after the tap whose reply opens it; the
 * message is read through Robolectric's shadow.
 */
fun AppTest.dialogMessage(): String {
    waitUntil("a dialog") { openDialog() != null }
    return shadowOf(openDialog()).message.toString()
}

fun AppTest.okDialog() {
    // A dialog must be open, or the !! fails the test; draining the looper lets the dismissal and
    // anything it triggers run.
    openDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Starts the app as a guest and opens the login landing from the More tab's profile row. */
fun AppTest.openLogin(): MainActivity {
    val main = startApp()
    click(main, R.id.action_more)
    waitUntil("the More tab") { onScreen(main) is MoreFragment }
    click(main, R.id.layout_more_main)
    waitUntil("the login landing") { onScreen(main) is LoginFragment }
    return main
}

/** Landing -> Login -> fills the form and taps Login. */
fun AppTest.submitLogin(main: MainActivity, login: String, password: String) {
    // Taps the landing's Login button only when the form isn't up yet, so a retry after a failed
    // attempt reuses the open form.
    if (onScreen(main) !is GeneralLoginFragment) click(main, R.id.button_login_login)
    waitUntil("the login form") { onScreen(main) is GeneralLoginFragment }
    enter(main, R.id.edittext_login_general_account, login)
    enter(main, R.id.edittext_login_general_password, password)
    click(main, R.id.button_login_general_login)
}

fun AppTest.logInAs(main: MainActivity, login: String, password: String) {
    submitLogin(main, login, password)
    // Both conditions must hold, so a login that leaves the app on the form times out here instead
    // of passing.
    waitUntil("the More tab as a member") { DataCollectionHelper.isLoggedIn && onScreen(main) is MoreFragment }
}

class LoginTest : AppTest() {

    @Test
    fun guestBrowsesOnFromTheLanding() {
        val main = openLogin()
        click(main, R.id.textview_login_non_member)
        waitUntil("the More tab") { onScreen(main) is MoreFragment }
        assertFalse(DataCollectionHelper.isLoggedIn)
        // The More tab still offers the login/sign-up label, read from the same label table the
        // app uses, which confirms the guest state.
        assertTrue(screenTexts(main).contains(DataCollectionHelper.getLabel("apps.text.more.LoginSignup.btn")))
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndARetryLogsIn() {
        val main = openLogin()
        submitLogin(main, "chan@example.com", "password999")
        // The dialog shows the server's message word for word, not a local label.
        assertEquals("Incorrect member ID, e-mail or password.", dialogMessage())
        okDialog()
        assertFalse(DataCollectionHelper.isLoggedIn)
        // The form's view must be enabled again after the failure, or the retry below could not
        // type and tap.
        assertTrue(onScreen(main)!!.view!!.isEnabled)

        logInAs(main, "M000001", "password123")
        assertEquals("M000001", DataCollectionHelper.profile!!.accountCode)
    }

    @Test
    fun loginFormChecksEmptyAndShortFieldsWithoutCallingTheServer() {
        val main = openLogin()
        // The test expects a lone space to count as an empty login ID, just as the truly empty
        // password does.
        submitLogin(main, " ", "")
        assertEquals(DataCollectionHelper.getLabel("apps.text.login.LoginID.empty.msg"), fieldError(main, R.id.layout_login_general_account))
        assertEquals(DataCollectionHelper.getLabel("apps.text.login.password.empty.msg"), fieldError(main, R.id.layout_login_general_password))
        // With a real ID, only the password's format message should remain, and the account
        // field's error must clear.
        submitLogin(main, "M000001", "pass123")
        assertNull(fieldError(main, R.id.layout_login_general_account))
        assertEquals(DataCollectionHelper.getLabel("apps.text.login.password.format.msg"), fieldError(main, R.id.layout_login_general_password))
        // Half a second with no dialog and the form still up and enabled shows that neither bad
        // submission reached the server.
        idleFor(500)
        assertNull(openDialog())
        assertTrue(onScreen(main) is GeneralLoginFragment)
        assertTrue(onScreen(main)!!.view!!.isEnabled)
    }

    @Test
    fun googleSignInWithNoReplyShowsAnErrorInsteadOfCrashing() {
        val main = openLogin()
        // With the server stopped, the sign-in's follow-up request gets no reply; the finally
        // block restarts it on the port parsed from url, so later tests find it live.
        server.stop()
        try {
            click(main, R.id.button_login_social_google)
            // Robolectric never runs the Google sign-in activity; the test hands RESULT_OK and an
            // empty intent back to the activity request that was started.
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
            assertEquals(DataCollectionHelper.getLabel("apps.text.common.NetworkError.msgtitle"), dialogMessage())
            okDialog()
            assertTrue(onScreen(main) is LoginFragment)
        } finally {
            server.start(url.substringAfterLast(':').trimEnd('/').toInt())
        }
    }
}
