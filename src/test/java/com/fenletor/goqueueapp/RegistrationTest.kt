/*
 * Tests sign-up through a three-page ViewPager of info, password and privacy, reached from the
 * login screen by the sign-up button or by a Facebook login the server does not know. Next moves
 * on only when the current page's fields pass their checks, so tests read the pager's currentItem
 * to see whether it advanced. finishSignUp carries a valid info page through the other two pages
 * and the success page back to the login landing, after which the new credentials are tried.
 */
package com.fenletor.goqueueapp

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.login.LoginPagerFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.LoginFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.SuccessFragment
import com.fenletor.goqueueapp.ui.fragment.login.registration.RegistrationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RegistrationTest : AppTest() {

    /**
     * Page 0 is info, 1 is password and 2 is privacy.
     */
    private fun page(main: MainActivity) = main.findViewById<ViewPager>(R.id.viewpager_registration_main).currentItem

    private fun next(main: MainActivity) = click(main, R.id.button_registration_next)

    private fun fillInfo(main: MainActivity, name: String, phone: String, email: String) {
        // findViewById returns null until the info page's views exist, so entering text earlier
        // would fail.
        waitUntil("the info page") { main.findViewById<View>(R.id.edittext_registration_name_en) != null }
        enter(main, R.id.edittext_registration_name_en, name)
        enter(main, R.id.edittext_registration_phone, phone)
        enter(main, R.id.edittext_registration_email, email)
    }

    private fun fillPassword(main: MainActivity, password: String, confirm: String) {
        enter(main, R.id.edittext_registration_password, password)
        enter(main, R.id.edittext_registration_password_confirm, confirm)
    }

    /** Password and privacy pages, then Next on the last page; ends on the success page. */
    private fun finishSignUp(main: MainActivity, password: String) {
        waitUntil("the password page") { page(main) == 1 }
        fillPassword(main, password, password)
        next(main)
        waitUntil("the privacy page") { page(main) == 2 }
        // The box is ticked directly, without a click.
        main.findViewById<CheckBox>(R.id.checkbox_registration_privacy).isChecked = true
        next(main)
        waitUntil("the success page") { onScreen(main) is SuccessFragment }
        // The title is compared with its label so that a different success page would fail here.
        assertEquals(DataCollectionHelper.getLabel("apps.text.registration.success.title"), main.findViewById<TextView>(R.id.textview_success_title).text.toString())
        click(main, R.id.button_success_confirm)
        waitUntil("back on the login landing") { onScreen(main) is LoginFragment }
        // the pages left with the registration screen
        assertTrue(main.supportFragmentManager.fragments.none { it is LoginPagerFragment })
    }

    @Test
    fun newMemberSignsUpAndLogsInWithTheNewPassword() {
        val main = openLogin()
        click(main, R.id.button_login_signup)
        waitUntil("registration") { onScreen(main) is RegistrationFragment }
        fillInfo(main, "Lee Siu Ming", "61234567", "lee@example.com")
        next(main)
        finishSignUp(main, "secret-pass1")

        // Logging in with the new e-mail and password proves the account was stored by the server.
        logInAs(main, "lee@example.com", "secret-pass1")
        assertEquals("lee@example.com", DataCollectionHelper.profile!!.email)
        // The test expects the next free member code to be M000003.
        assertEquals("M000003", DataCollectionHelper.profile!!.accountCode)
    }

    @Test
    fun unknownFacebookAccountSignsUpPrefilledThenLogsInWithFacebook() {
        val main = openLogin()
        click(main, R.id.button_login_social_facebook)
        // The server does not know this Facebook account, so after OK the app opens registration
        // itself.
        assertEquals("This account is not registered yet. Please sign up first.", dialogMessage())
        okDialog()
        waitUntil("registration") { onScreen(main) is RegistrationFragment }
        // If the field is not there yet, null.toString() gives "null", so the wait keeps polling
        // instead of throwing.
        waitUntil("the prefilled e-mail") { main.findViewById<EditText>(R.id.edittext_registration_email)?.text.toString() == "test.user@example.com" }
        assertEquals("Test User", main.findViewById<EditText>(R.id.edittext_registration_name_en).text.toString())
        enter(main, R.id.edittext_registration_phone, "51234567")
        next(main)
        finishSignUp(main, "secret-pass2")

        // The same Facebook login now succeeds, because sign-up linked the account.
        click(main, R.id.button_login_social_facebook)
        waitUntil("home as a member") { DataCollectionHelper.isLoggedIn }
        assertEquals("test.user@example.com", DataCollectionHelper.profile!!.email)
    }

    @Test
    fun infoPageChecksFieldsThenTheServerEmailCheck() {
        val main = openLogin()
        click(main, R.id.button_login_signup)
        // All three required fields are empty, so each shows its empty message.
        fillInfo(main, "", "", "")
        next(main)
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.EnglishName.empty.msg"), fieldError(main, R.id.layout_registration_name_en))
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.phone.empty.msg"), fieldError(main, R.id.layout_registration_phone))
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.email.empty.msg"), fieldError(main, R.id.layout_registration_email))

        // Each value now fails its format rule, including "Lee" in the Chinese name field.
        fillInfo(main, "L1", "99123456", "lee@example")
        enter(main, R.id.edittext_registration_name_tc, "Lee")
        next(main)
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.ChineseName.format.msg"), fieldError(main, R.id.layout_registration_name_tc))
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.EnglishName.format.msg"), fieldError(main, R.id.layout_registration_name_en))
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.phone.format.msg"), fieldError(main, R.id.layout_registration_phone))
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.email.format.msg"), fieldError(main, R.id.layout_registration_email))
        // Any failed field keeps the pager on the info page.
        assertEquals(0, page(main))

        enter(main, R.id.edittext_registration_name_tc, "李小明")
        fillInfo(main, "Lee Siu Ming", "61234567", "wong@example.com")
        next(main)
        // The e-mail check is a server call, so its error appears later than the local ones.
        waitUntil("the e-mail check") { fieldError(main, R.id.layout_registration_email) != null }
        assertEquals("This e-mail is already registered.", fieldError(main, R.id.layout_registration_email))
        // The Chinese name now passes, so its old error has been cleared.
        assertNull(fieldError(main, R.id.layout_registration_name_tc))
        assertEquals(0, page(main))
    }

    @Test
    fun passwordPageChecksShortAndDifferingPasswordsAndPrivacyNeedsTheTerms() {
        val main = openLogin()
        click(main, R.id.button_login_signup)
        fillInfo(main, "Lee Siu Ming", "61234567", "lee@example.com")
        next(main)
        waitUntil("the password page") { page(main) == 1 }

        // An empty password with a 5-character confirmation shows an error under each field.
        fillPassword(main, "", "short")
        next(main)
        assertEquals(DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.NewPw.empty.msg"), fieldError(main, R.id.layout_registration_password))
        assertEquals(DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.ConfirmNewPw.format.msg"), fieldError(main, R.id.layout_registration_password_confirm))
        // The two passwords differ only in their last digit, so only the confirmation field shows
        // an error and the pager stays on page 1.
        fillPassword(main, "secret-pass1", "secret-pass9")
        next(main)
        assertNull(fieldError(main, R.id.layout_registration_password))
        assertEquals(DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.ConfirmNewPw.match.msg"), fieldError(main, R.id.layout_registration_password_confirm))
        assertEquals(1, page(main))

        fillPassword(main, "secret-pass1", "secret-pass1")
        next(main)
        waitUntil("the privacy page") { page(main) == 2 }
        // Next with the terms not accepted shows a dialog and keeps the registration screen.
        next(main)
        assertEquals(DataCollectionHelper.getLabel("apps.text.registration.AcceptTnc.msg"), dialogMessage())
        okDialog()
        assertTrue(onScreen(main) is RegistrationFragment)
    }
}
