/*
 * Arranges children left to right, wraps them into rows, and shifts each row sideways by a share
 * of its unused width. onMeasure measures every child, finds the row breaks and records each row's
 * leftover width in lineOffsets. onLayout repeats the same break test and reads those offsets by
 * row index, so it needs a preceding measure pass over the same children.
 */
package com.callara.vod.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.callara.vodlib.R
import kotlin.math.roundToInt

class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    // 每行剩余的水平空间，布局时按 gravity 比例偏移
    private val lineOffsets: MutableList<Int> = ArrayList()
    /**
     * Share of a row's leftover width added to its left edge: 0 keeps rows flush left, 0.5 centres
     * them, 1 pushes them to the right.
     */
    private var gravity = 0f

    private var columnSpacing = 0
    private var rowSpacing = 0

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout)

            columnSpacing = ta.getDimension(R.styleable.FlowLayout_columnSpacing, 0f).roundToInt()
            rowSpacing = ta.getDimension(R.styleable.FlowLayout_rowSpacing, 0f).roundToInt()

            // Attribute value 1 gives 0.5 and 2 gives 1; any other value, or no value, gives 0.
            val style = ta.getInteger(R.styleable.FlowLayout_gravity, 0)
            gravity = when (style) {
                1 -> 0.5f
                2 -> 1f
                else -> 0f
            }

            ta.recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (changed) {
            layout(left, top, right, bottom)
        }
        val childCount = childCount
        var childLineIndex = 0
        var childLeft = 0
        var childTop = paddingTop
        var lineMaxHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            childLeft += columnSpacing + childWidth
            // childLeft is the row's running width with one gap per child. This test must wrap
            // exactly where onMeasure did, or lineOffsets is read for the wrong row or past its
            // end.
            if (childLeft > width + columnSpacing - (paddingLeft + paddingRight)) {
                childTop += lineMaxHeight + rowSpacing
                childLeft = childWidth + columnSpacing
                childLineIndex++
                lineMaxHeight = 0
            }
            if (childHeight > lineMaxHeight) {
                lineMaxHeight = childHeight
            }
            // Adding 0.5 before truncating rounds the shift: a 90 px leftover at gravity 0.5 gives
            // 45.5, so the row moves 45 px.
            child.layout(
                paddingLeft + childLeft - childWidth - columnSpacing + (lineOffsets[childLineIndex] * gravity + 0.5f).toInt(),
                childTop,
                paddingLeft + childLeft - columnSpacing + (lineOffsets[childLineIndex] * gravity + 0.5f).toInt(),
                childTop + childHeight
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val childCount = childCount

        var layoutHeight = 0

        var lineWidth = 0
        var lineHeight = 0

        var lineIndex = 0
        lineOffsets.clear()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            lineWidth += childWidth + columnSpacing
            // A first child wider than the inner width also wraps here, which leaves row 0 empty
            // with a row gap above it.
            if (lineWidth > parentWidth + columnSpacing - (paddingLeft + paddingRight)) {
                // Leftover of the row just closed is the inner width minus its children and the
                // gaps between them. With inner width 300, gap 10 and three 100 px children, the
                // third child brings lineWidth to 330, so the offset is 300 - 230 + 20 = 90.
                val offset =
                    parentWidth - (paddingLeft + paddingRight) - (lineWidth - childWidth) + 2 * columnSpacing
                lineOffsets.add(lineIndex, offset.coerceAtLeast(0))
                lineWidth = childWidth + columnSpacing
                layoutHeight += lineHeight + rowSpacing
                lineIndex++
                lineHeight = 0
            }
            if (childHeight > lineHeight) {
                lineHeight = childHeight
            }
            if (i == childCount - 1) {
                // Closes the last row; in that example lineWidth is 110 here, giving 300 - 110 +
                // 10 = 200.
                val offset =
                    parentWidth - (paddingLeft + paddingRight) - lineWidth + columnSpacing
                lineOffsets.add(lineIndex, offset.coerceAtLeast(0))
                lineIndex++
            }
        }
        layoutHeight += lineHeight
        layoutHeight += paddingTop + paddingBottom
        setMeasuredDimension(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY)
        )
    }

    /**
     * The new value is only stored and is used at the next measure and layout pass.
     */
    fun setColumnSpacing(columnSpacing: Int) {
        this.columnSpacing = columnSpacing
    }

    fun setRowSpacing(rowSpacing: Int) {
        this.rowSpacing = rowSpacing
    }

    fun setGravity(gravity: Float) {
        this.gravity = gravity
    }
}
