package com.fenletor.goqueueapp.ui.fragment.more.setting

import android.view.MenuItem

import com.fenletor.goqueueapp.BasePresenter

/**
 * Presenter contract for settings screens: saving is triggered by a menu item.
 */
interface SettingsEditPresenter : BasePresenter {
    fun callSaveDetails(item: MenuItem);
}
