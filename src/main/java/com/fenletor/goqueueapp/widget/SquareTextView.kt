package com.fenletor.goqueueapp.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * A TextView kept square: after the normal measure, both sides take the larger of the two, so
 * the text stays whole and the cell of the stamp grid keeps width equal to height.
 */
class SquareTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = Math.max(measuredWidth, measuredHeight)
        setMeasuredDimension(size, size)
    }
}
