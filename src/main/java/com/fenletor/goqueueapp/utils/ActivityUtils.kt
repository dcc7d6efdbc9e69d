package com.fenletor.goqueueapp.utils

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment

class ActivityUtils {
    companion object {
        /**
         * The `fragment` is added to the container view with id `frameId`. The operation is
         * performed by the `fragmentManager`.
         *
         */
        @JvmStatic
        fun addFragmentToActivity(fragmentManager: FragmentManager, fragment: GoQueueAppFragment, frameId: Int) {
            // A fragment whose own state is already saved is skipped, so the call silently does
            // nothing.
            if (!fragment.isStateSaved) {
                val transaction = fragmentManager.beginTransaction()
                transaction.add(frameId, fragment)
                // The commit runs asynchronously and does not throw once the host state is saved;
                // such a change may be lost on restore.
                transaction.commitAllowingStateLoss()
            }
        }

        /**
         * The `fragment` is changed to container view with id `frameId`. The operation is
         * performed by the `fragmentManager`.
         *
         */
        @JvmStatic
        fun changeFragmentTo(fragmentManager: FragmentManager, fragment: GoQueueAppFragment, frameId: Int) {
            if (!fragment.isStateSaved) {
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(frameId, fragment)
                // The replace is reversible with back only when the fragment names a back stack
                // entry; otherwise the old fragment is dropped.
                if (fragment.backStack != null) {
                    transaction.addToBackStack(fragment.backStack)
                }
                transaction.commitAllowingStateLoss()
            }
        }

        /**
         * Generic overload for plain fragments. It never adds a back stack entry.
         */
        @JvmStatic
        fun changeFragmentTo(fragmentManager: FragmentManager, fragment: Fragment, frameId: Int) {
            if (!fragment.isStateSaved) {
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(frameId, fragment)
                transaction.commitAllowingStateLoss()
            }
        }
    }
}
