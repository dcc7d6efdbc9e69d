/*
 * Base fragment that, once its activity is created, asks mainPresenter for the action bar
 * background, passing true only for HomeFragment, and then calls build(). Every onResume calls
 * start(), so build always runs before the first start.
 */
package com.fenletor.goqueueapp.ui.fragment

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment

abstract class GoQueueAppFragment : Fragment(), BaseFragment {

    abstract val backStack: String?


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view!!.systemUiVisibility = view!!.systemUiVisibility or View.SYSTEM_UI_FLAG_VISIBLE
        }
        mainPresenter.requestSetActionBarBackground(this is HomeFragment)
        build()
    }

    override fun onResume() {
        super.onResume()
        start()
    }

    open fun notifyAdaptersDataSetChanged() {
    }

    fun requireView(): View = view!!
}
