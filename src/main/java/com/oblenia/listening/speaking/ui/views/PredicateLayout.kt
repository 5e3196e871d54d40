package com.oblenia.listening.speaking.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Places its children left to right at their own (wrap content) size, and starts a new line when
 * the next child does not fit in the width that is left.
 */
class PredicateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private val spacing = (8 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val childWidthSpec = MeasureSpec.makeMeasureSpec(
            width, if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
                MeasureSpec.UNSPECIFIED else MeasureSpec.AT_MOST
        )
        val childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val height = placeChildren(width, measuring = true) { child, _, _ ->
            child.measure(childWidthSpec, childHeightSpec)
        }
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        placeChildren(r - l - paddingLeft - paddingRight, measuring = false) { child, x, y ->
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
        }
    }

    /**
     * Walks the visible children in rows, calling place with each child's left and top (before
     * the row is chosen while measuring, after it while laying out), and returns the height of
     * all the rows.
     */
    private fun placeChildren(width: Int, measuring: Boolean, place: (View, Int, Int) -> Unit): Int {
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (measuring) place(child, x, y)
            if (x > paddingLeft && x + child.measuredWidth > paddingLeft + width) {
                x = paddingLeft
                y += lineHeight + spacing
                lineHeight = 0
            }
            if (!measuring) place(child, x, y)
            x += child.measuredWidth + spacing
            lineHeight = max(lineHeight, child.measuredHeight)
        }
        return y + lineHeight - paddingTop
    }
}
