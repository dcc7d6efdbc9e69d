/*
 * Base for settings edit screens, which pass the save menu item to their presenter.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting

import android.view.MenuItem

import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment

abstract class SettingsEditFragment : GoQueueAppFragment() {
    abstract var presenter: SettingsEditPresenter

    fun callSaveDetails(item: MenuItem) {
        presenter.callSaveDetails(item)
    }
}
