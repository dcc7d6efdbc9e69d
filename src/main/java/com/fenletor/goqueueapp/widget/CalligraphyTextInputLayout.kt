package com.fenletor.goqueueapp.widget

import android.content.Context
import android.support.design.widget.TextInputLayout
import android.util.AttributeSet

/**
 * The TextInputLayout used by the app's forms; layouts inflate it through the
 * (Context, AttributeSet) constructor.
 */
class CalligraphyTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextInputLayout(context, attrs, defStyleAttr)
