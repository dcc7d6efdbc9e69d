package com.fenletor.goqueueapp

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.login.main.LoginFragment
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.account.SettingsAccountFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.account.SettingsChangePasswordFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.account.SettingsEditProfileFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.main.SettingsFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

class ProfileSettingsTest : AppTest() {

    /** The account the server holds for the app's session. */
    private fun serverAccount(): JsonObject {
        // A plain GET that sends the session id held by DataCollectionHelper, so it only works
        // after a login has set that id.
        val c = URL(url + "api/account/GetAccountBySID").openConnection() as HttpURLConnection
        c.setRequestProperty("sid", DataCollectionHelper.sId)
        // The whole reply is parsed and only its "account" object is returned; a reply without
        // that key throws here rather than yielding null.
        return JsonParser().parse(c.inputStream.reader().readText()).asJsonObject["account"].asJsonObject
    }

    /**
     * Each call fetches the account again, then picks the attribute entry whose language code
     * matches; first throws NoSuchElementException if no entry has that language.
     */
    private fun serverName(lang: String) = serverAccount()["list_account_attr"].asJsonArray.map { it.asJsonObject }
        .first { it["str_lang_code"].asString == lang }["str_first_name"].asString

    /**
     * Social types in the server's order; an empty list means no social login is linked, which the
     * Facebook test relies on.
     */
    private fun serverLinks() = serverAccount()["list_socail_login"].asJsonArray.map { it.asJsonObject["str_social_type"].asString }

    /** Logs in as M000001 and opens More -> Settings -> Account. */
    private fun openAccount(): MainActivity {
        val main = openLogin()
        logInAs(main, "M000001", "password123")
        // Each click waits for the next fragment, because the screens are swapped asynchronously
        // and the next view id would not be found yet.
        click(main, R.id.layout_more_settings)
        waitUntil("settings") { onScreen(main) is SettingsFragment }
        click(main, R.id.layout_settings_account)
        waitUntil("account settings") { onScreen(main) is SettingsAccountFragment }
        return main
    }

    private fun save(main: MainActivity) {
        // The Save item only appears once the form allows it; fieldRulesStopTheSave relies on it
        // staying hidden for a 7-character password.
        waitUntil("the Save action") { saveShown(main) }
        // clickMenuItem returns false when nothing handles the item, so a missing handler fails
        // here and not at a later assertion.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_save))
        // Running the main looper's queued work lets field errors and dialogs posted by the save
        // handler appear before the caller checks them.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * The safe call plus == true counts a missing item as hidden instead of throwing.
     */
    private fun saveShown(main: MainActivity) = main.findViewById<Toolbar>(R.id.toolbar_main).menu.findItem(R.id.action_save)?.isVisible == true

    /**
     * Null when the layout has no error set, so callers can use assertNull to check that a field's
     * error was cleared.
     */
    private fun profileError(main: MainActivity, id: Int) = main.findViewById<TextInputLayout>(id).error?.toString()

    private fun bindText(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun unlinkFacebookThenLinkAndUnlinkGoogle() {
        // The seeded account starts with Facebook linked and Google not, as the first two
        // assertions expect.
        val main = openAccount()
        val connect = DataCollectionHelper.getLabel("apps.text.setting.account.connect.btn")
        val disconnect = DataCollectionHelper.getLabel("apps.text.setting.account.disconnect.btn")
        assertEquals(disconnect, bindText(main, R.id.textview_account_facebookBind))
        assertEquals(connect, bindText(main, R.id.textview_account_googleBind))

        click(main, R.id.layout_account_facebookButton)
        waitUntil("Facebook unlinked") { bindText(main, R.id.textview_account_facebookBind) == connect }
        // After the unlink the server holds no social links at all, so Facebook was the only one.
        assertEquals(emptyList<String>(), serverLinks())

        click(main, R.id.layout_account_googleButton)
        // The Google button starts an activity for a result; the test answers that intent with
        // RESULT_OK and an empty Intent, and the app then sends the link request.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        waitUntil("Google linked") { bindText(main, R.id.textview_account_googleBind) == disconnect }
        assertEquals(connect, bindText(main, R.id.textview_account_facebookBind))
        // Linking Google leaves Facebook unlinked, and the server lists exactly one link.
        assertEquals(listOf("google"), serverLinks())

        click(main, R.id.layout_account_googleButton)
        waitUntil("Google unlinked") { bindText(main, R.id.textview_account_googleBind) == connect }
    }

    @Test
    fun editedNameShowsAfterARestart() {
        val main = openAccount()
        click(main, R.id.layout_account_changeProfile)
        waitUntil("edit profile") { onScreen(main) is SettingsEditProfileFragment }
        enter(main, R.id.edittext_editProfile_englishName, "Chan Siu Ming")
        enter(main, R.id.edittext_editProfile_phone, "61234567")
        save(main)
        // The success dialog's text is read only to wait for it; its OK returns to account
        // settings.
        dialogMessage()
        okDialog()
        waitUntil("back on account settings") { onScreen(main) is SettingsAccountFragment }
        assertEquals("61234567", serverAccount()["str_tel_1"].asString)
        assertEquals("M", serverAccount()["str_gender"].asString)         // gender and living region left as they were
        // The address list still holds one entry with region id 1.
        assertEquals(listOf(1), serverAccount()["list_address"].asJsonArray.map { it.asJsonObject["int_country_region_id"].asInt })

        newProcess() // the MID stays in the preferences
        val again = startApp()
        // The new process has no profile in memory, so the name shown afterwards must have been
        // fetched again from the server.
        waitUntil("the silent re-login") { DataCollectionHelper.profile != null }
        click(again, R.id.action_more)
        waitUntil("the More tab") { onScreen(again) is MoreFragment }
        assertEquals("Chan Siu Ming", again.findViewById<TextView>(R.id.textview_more_profileName).text.toString())
    }

    @Test
    fun emailOfAnotherMemberIsRefusedAndNothingIsSaved() {
        val main = openAccount()
        click(main, R.id.layout_account_changeProfile)
        waitUntil("edit profile") { onScreen(main) is SettingsEditProfileFragment }
        enter(main, R.id.edittext_editProfile_englishName, "Chan Siu Ming")
        enter(main, R.id.edittext_editProfile_email, "wong@example.com")
        save(main)
        // This error text comes from the server's e-mail check, not from the local format rules.
        waitUntil("the e-mail refused") { profileError(main, R.id.layout_editProfile_email) == "This e-mail is already registered." }
        // The real sleep plus idling gives any save request sent by mistake time to come back as a
        // dialog, so the assertNull below can see it.
        Thread.sleep(300)
        idleFor(100)
        assertNull(openDialog()) // no profile save was sent
        assertTrue(onScreen(main) is SettingsEditProfileFragment)
        // The server still holds the old e-mail and English name, so neither field was saved.
        assertEquals("chan@example.com", serverAccount()["str_email_1"].asString)
        assertEquals("Chan Tai Man", serverName("en"))
        // Save stays enabled, so the user can correct the e-mail and try again.
        assertTrue(main.findViewById<Toolbar>(R.id.toolbar_main).menu.findItem(R.id.action_save).isEnabled)
    }

    @Test
    fun changedPasswordLogsInAndTheOldOneFails() {
        val main = openAccount()
        click(main, R.id.layout_account_changePassword)
        waitUntil("change password") { onScreen(main) is SettingsChangePasswordFragment }
        enter(main, R.id.edittext_changePassword_old, "password999")
        enter(main, R.id.edittext_changePassword_new, "newpass789")
        enter(main, R.id.edittext_changePassword_confirm, "newpass789")
        save(main)
        // A wrong current password is refused by the server and leaves the user on the
        // change-password screen with the fields kept.
        assertEquals("The current password is incorrect.", dialogMessage())
        okDialog()
        assertTrue(onScreen(main) is SettingsChangePasswordFragment)
        enter(main, R.id.edittext_changePassword_old, "password123")
        enter(main, R.id.edittext_changePassword_new, "newpass789")
        enter(main, R.id.edittext_changePassword_confirm, "newpass789")
        save(main)
        dialogMessage()
        okDialog()
        waitUntil("back on account settings") { onScreen(main) is SettingsAccountFragment }

        main.onBackPressed()
        waitUntil("settings") { onScreen(main) is SettingsFragment }
        click(main, R.id.layout_settings_logout)
        okDialog() // confirm
        // Both conditions are needed: the state clears before the reply dialog appears, and the
        // dialog must be dismissed before the More tab is used.
        waitUntil("the logout reply") { !DataCollectionHelper.isLoggedIn && openDialog() != null }
        okDialog()
        click(main, R.id.action_more)
        waitUntil("the More tab") { onScreen(main) is MoreFragment }
        click(main, R.id.layout_more_main)
        waitUntil("the login landing") { onScreen(main) is LoginFragment }
        // The old password is now refused by the server.
        submitLogin(main, "chan@example.com", "password123")
        assertEquals("Incorrect member ID, e-mail or password.", dialogMessage())
        okDialog()
        logInAs(main, "chan@example.com", "newpass789")
        // The new password logs in by e-mail and resolves to the same member code.
        assertEquals("M000001", DataCollectionHelper.profile!!.accountCode)
    }

    @Test
    fun fieldRulesStopTheSave() {
        val main = openAccount()
        click(main, R.id.layout_account_changePassword)
        waitUntil("change password") { onScreen(main) is SettingsChangePasswordFragment }
        enter(main, R.id.edittext_changePassword_old, "password123")
        enter(main, R.id.edittext_changePassword_new, "short12")
        enter(main, R.id.edittext_changePassword_confirm, "short12")
        assertFalse(saveShown(main)) // shorter than 8
        // Eight spaces count as an empty current password, and the two new passwords differ only
        // in their last digit, so both errors must show after a single save.
        enter(main, R.id.edittext_changePassword_old, "        ")
        enter(main, R.id.edittext_changePassword_new, "newpass789")
        enter(main, R.id.edittext_changePassword_confirm, "newpass788")
        save(main)
        assertEquals(DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.CurrentPw.empty.msg"), fieldError(main, R.id.layout_changePassword_old))
        assertEquals(DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.ConfirmNewPw.match.msg"), fieldError(main, R.id.layout_changePassword_confirm))
        main.onBackPressed()
        waitUntil("account settings") { onScreen(main) is SettingsAccountFragment }

        click(main, R.id.layout_account_changeProfile)
        waitUntil("edit profile") { onScreen(main) is SettingsEditProfileFragment }
        // Neither value passes its format rule, so the save stops locally with two field errors.
        enter(main, R.id.edittext_editProfile_phone, "99123456")
        enter(main, R.id.edittext_editProfile_email, "chan@example")
        save(main)
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.phone.format.msg"), profileError(main, R.id.layout_editProfile_phone))
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.email.format.msg"), profileError(main, R.id.layout_editProfile_email))
        idleFor(500)
        assertNull(openDialog())
        // The phone on the server is still 91234567, so nothing was sent.
        assertEquals("91234567", serverAccount()["str_tel_1"].asString)
    }
}
