/*
 * Keeps one loading dialog fragment on one registered activity and, after hiding it, can force an
 * update. init must come first, since show and dismiss do nothing without an activity. Calling
 * dismiss with forceUpdate true and a non-empty updateUrl opens a prompt that either opens that
 * URL and finishes the activity or just finishes it.
 */
package com.fenletor.goqueueapp.core

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.utils.Utils

object LoadingHelper {
    /**
     * Non-null only while a dialog is shown, so a second show call adds nothing.
     */
    private var loadingDialog: LoadingDialog? = null
    private var activity: FragmentActivity? = null
    private var needUpdate: Boolean? = null
    var forceUpdate: Boolean = false
    var updateUrl: String = ""

    fun setNeedUpdate(needUpdate: Boolean?) {
        this.needUpdate = needUpdate
    }

    // Derived from forceUpdate and updateUrl rather than the stored value
    fun getNeedUpdate(): Boolean? {
        return forceUpdate && updateUrl.isNotEmpty()
    }

    fun init(activity: FragmentActivity) {
        this.activity = activity
    }

    fun show() {
        if (activity == null || loadingDialog != null) {
            return
        }
        loadingDialog = LoadingDialog()


        val ft = activity!!.supportFragmentManager.beginTransaction()
        ft.add(loadingDialog, "loading")
        // Committing after state is saved does not throw, though the dialog may then be lost.
        ft.commitAllowingStateLoss()
    }

    fun dismiss() {
        if (activity == null || loadingDialog == null)
            return
        loadingDialog!!.dismissAllowingStateLoss()
        // Clearing it lets the next show add a fresh dialog.
        loadingDialog = null
        if (getNeedUpdate()!!) {
            showUpdateDialog()
        }
    }

    fun showUpdateDialog() {
        val dialogInterface =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                updateApp()
            }
        val dialogInterface1 =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                activity!!.finish()
            }
        Utils.showForceUpdateDialog(
            activity!!,
            null,
            activity!!.resources.getString(R.string.force_update_message),
            activity!!.resources.getString(R.string.force_update_confirm),
            false,
            dialogInterface,
            activity!!.resources.getString(R.string.force_update_cancel),
            dialogInterface1
        )
    }

    fun updateApp() {
        val browserIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
        activity!!.startActivity(browserIntent)
        // Finishing after launching the browser closes the app behind it.
        activity!!.finish()
    }
}
