/*
 * Shows a change-password form with current, new and confirm fields, and gives its presenter
 * methods to mark errors on them and report the result. build() creates the presenter. start()
 * makes this fragment the main presenter's fragmentView, hides the navigation bar and action
 * button, and registers the fragment as text watcher on all three fields. After that, every edit
 * re-reads displaySave, so the main activity's save action appears only while every field is long
 * enough. Error setters address fields by position 0 to 2, in the same order as passwordLayouts.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.account

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.more.setting.SettingsEditFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.SettingsEditPresenter
import com.fenletor.goqueueapp.utils.Utils
import com.fenletor.goqueueapp.widget.CalligraphyTextInputLayout

class SettingsChangePasswordFragment : SettingsEditFragment(), TextWatcher {
    override lateinit var presenter: SettingsEditPresenter
    override lateinit var mainPresenter: MainPresenter
    override val backStack: String = "settingsChangePassword"

    /**
     * The order is current, new, confirm, matching the positions taken by setPasswordEmpty and
     * setPasswordInvalid. The lookups run once, on first access, so this must not be read before
     * the view is inflated.
     */
    val passwordLayouts: ArrayList<CalligraphyTextInputLayout> by lazy {
        arrayListOf<CalligraphyTextInputLayout>(
                view!!.findViewById(R.id.layout_changePassword_old),
                view!!.findViewById(R.id.layout_changePassword_new),
                view!!.findViewById(R.id.layout_changePassword_confirm))
    }

    /**
     * Recomputed on every read. For example, if BuildConfig.passwordLength were 8 and the fields
     * held 8, 10 and 7 characters, the confirm field would fail the check and the result would be
     * false.
     */
    val displaySave: Boolean
        get() {
            // Length is checked only when all three layouts are present in the current view;
            // otherwise the result is false.
            if (view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_changePassword_old) != null &&
                    view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_changePassword_new) != null &&
                    view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_changePassword_confirm) != null) {
                if (view!!.findViewById<TextInputEditText>(R.id.edittext_changePassword_old).text.length >= BuildConfig.passwordLength &&
                        view!!.findViewById<TextInputEditText>(R.id.edittext_changePassword_new).text.length >= BuildConfig.passwordLength &&
                        view!!.findViewById<TextInputEditText>(R.id.edittext_changePassword_confirm).text.length >= BuildConfig.passwordLength) {
                    return true
                }
            }

            return false
        }

    companion object {
        @JvmStatic
        fun newInstance() =
                SettingsChangePasswordFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_change_password, container, false)
    }

    override fun build() {
        super.build()

        // Must run before anything that uses the presenter, since the property is lateinit.
        presenter = SettingsChangePasswordPresenter(this)
    }

    override fun start() {
        super.start()

        mainPresenter.fragmentView = this
        // Hides the bottom bar and action button on entry; the save button comes back only through
        // onTextChanged.
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.title"))

        // The same watcher is shared by all three fields, so an edit in any one of them
        // re-evaluates displaySave.
        view!!.findViewById<TextInputEditText>(R.id.edittext_changePassword_old).addTextChangedListener(this)
        view!!.findViewById<TextInputEditText>(R.id.edittext_changePassword_new).addTextChangedListener(this)
        view!!.findViewById<TextInputEditText>(R.id.edittext_changePassword_confirm).addTextChangedListener(this)
    }

    override fun setLabels() {
        super.setLabels()

        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_changePassword_old).hint = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.CurrentPw.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_changePassword_new).hint = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.NewPw.placeholder")
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_changePassword_confirm).hint = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.ConfirmNewPw.placeholder")
    }

    fun resetErrorHint() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_changePassword_old).error = null
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_changePassword_new).error = null
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_changePassword_confirm).error = null
    }

    /**
     * pos must be 0, 1 or 2. For example, pos 1 yields the key
     * "apps.text.setting.account.ChangePw.NewPw.empty.msg" and sets the error on the new-password
     * layout.
     */
    fun setPasswordEmpty(pos: Int) {
        val msgKey = arrayOf("CurrentPw", "NewPw", "ConfirmNewPw")
        passwordLayouts[pos].error = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.${msgKey[pos]}.empty.msg")
    }

    /**
     * Uses the same position-to-key mapping as setPasswordEmpty, but with the "format" message
     * key.
     */
    fun setPasswordInvalid(pos: Int) {
        val msgKey = arrayOf("CurrentPw", "NewPw", "ConfirmNewPw")
        passwordLayouts[pos].error = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.${msgKey[pos]}.format.msg")
    }

    /**
     * A mismatch is always shown on the confirm field.
     */
    fun setNonMatchingPasswordError() {
        view!!.findViewById<CalligraphyTextInputLayout>(R.id.layout_changePassword_confirm).error = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.ConfirmNewPw.match.msg")
    }

    /**
     * On success, the dialog's button pops this fragment off the back stack. On failure, no
     * listener is attached, so the form stays open for correction.
     */
    fun showDialog(msgKey: String, success: Boolean) {
        val listener: DialogInterface.OnClickListener? =
            if (success) {
                DialogInterface.OnClickListener { _, _ ->
                    fragmentManager!!.popBackStack()
                }
            } else {
                null
            }

        // msgKey is a label key, resolved through DataCollectionHelper rather than shown as
        // literal text.
        Utils.showDialog(activity!!, null, DataCollectionHelper.getLabel(msgKey), onClickListener = listener)
    }


    /**
     * Only onTextChanged does work; the other TextWatcher callbacks are required by the interface.
     */
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Runs on every keystroke in any of the three fields and toggles between the save action
        // and a hidden button.
        mainPresenter.requestShowActionButton(if (displaySave) MainActivity.ACTION_SHOW_SAVE else MainActivity.ACTION_HIDE)
    }
}
