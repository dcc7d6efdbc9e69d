/*
 * Spinner that also tells an optional extra listener about every selection made in code, even when
 * the position does not change.
 */
package com.fenletor.goqueueapp.widget

import android.content.Context
import android.support.v7.widget.AppCompatSpinner
import android.util.AttributeSet
import android.widget.AdapterView

class CustomSpinner(context: Context, attrs: AttributeSet) : AppCompatSpinner(context, attrs) {
    var onItemSelectedEvenIfUnchangedListener: AdapterView.OnItemSelectedListener? = null

    override fun setSelection(position: Int) {
        super.setSelection(position)

        if (onItemSelectedEvenIfUnchangedListener != null) {
            // Passes 0 as the row id rather than the adapter's id for that position.
            onItemSelectedEvenIfUnchangedListener!!.onItemSelected(this,
                    getSelectedView(), position, 0)
        }
    }
}
