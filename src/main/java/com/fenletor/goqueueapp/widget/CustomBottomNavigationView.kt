/*
 * Turns off shifting mode on the bottom navigation bar while the view is being built: init calls
 * initBottomNavigationView, which clears the menu view's private shifting flag by reflection and
 * then clears it on each item. A missing field or blocked access is only logged, so the bar keeps
 * its default behaviour.
 */
package com.fenletor.goqueueapp.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.util.AttributeSet
import android.util.Log

import com.fenletor.goqueueapp.R

/**
 * Disables the shifting mode of the bottom navigation menu through reflection.
 */
class CustomBottomNavigationView(context: Context, attributeSet: AttributeSet)
    : BottomNavigationView(context, attributeSet) {
    companion object {
        private val TAG = CustomBottomNavigationView::class.simpleName!!

        /**
         * Shared by all instances; maps the R.id of each of the four menu actions to a text key
         * string.
         */
        val navigationBarTitles: HashMap<Int, String> = hashMapOf(
                R.id.action_home to "apps.text.menu.home.btn",
                R.id.action_ticket_history to "apps.text.menu.QueueBookingStatus.btn",
                R.id.action_notification to "apps.text.menu.inbox.btn",
                R.id.action_more to "apps.text.menu.more.btn"
        )
    }

    init {
        initBottomNavigationView()
    }

    @SuppressLint("RestrictedApi")
    fun initBottomNavigationView() {
        // Assumes the menu view is the first child; any other first child makes this cast throw
        // ClassCastException, which the catches below do not handle.
        val bottomNavigationMenuView: BottomNavigationMenuView
                = getChildAt(0) as BottomNavigationMenuView

        try {
            val shiftMode = bottomNavigationMenuView.javaClass.getDeclaredField("mShiftingMode")
            // The field is private, so access is opened just for this write and closed again after
            // it.
            shiftMode.isAccessible = true
            shiftMode.setBoolean(bottomNavigationMenuView, false)
            shiftMode.isAccessible = false

            // With no items the range is 0..-1, so the loop does nothing.
            for (i in 0..(bottomNavigationMenuView.childCount - 1)) {
                val item = bottomNavigationMenuView.getChildAt(i) as BottomNavigationItemView
                item.setShiftingMode(false)

                /**
                 * Set once again checked value, so view will be updated
                 */
                val itemData = item.itemData
                item.setChecked(itemData.isChecked)
            }
        } catch (e: NoSuchFieldException) {
            Log.e(TAG, "Unable to get shift mode field", e)
        } catch (e: IllegalAccessException) {
            Log.e(TAG, "Unable to change value of shift mode", e)
        }

    }
}
