package com.fenletor.goqueueapp.ui.fragment.more.setting.account

/**
 * A page with the profile's name, phone and e-mail fields (edit profile, registration info): the
 * errors ProfileFieldRules.check reports.
 */
interface ProfileFieldsView {
    fun setChineseNameInvalid()
    fun setEnglishNameEmpty()
    fun setEnglishNameInvalid()
    fun setPhoneEmpty()
    fun setPhoneInvalid()
    fun setEmailEmpty()
    fun setEmailInvalidError()
}
