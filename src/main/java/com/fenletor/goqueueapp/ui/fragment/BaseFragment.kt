/*
 * Fragment contract over BaseView: back presses are declined by default, reset does nothing, and a
 * MainPresenter must be supplied.
 */
package com.fenletor.goqueueapp.ui.fragment

import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.BaseView
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter

interface BaseFragment : BaseView<BasePresenter> {
    fun doBackPress(): Boolean = false
    fun resetFragment() {}
    var mainPresenter : MainPresenter

}
