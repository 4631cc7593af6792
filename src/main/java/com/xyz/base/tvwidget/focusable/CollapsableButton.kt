/*
 * Inflates a fixed icon-plus-text layout into a focusable container. It configures that layout
 * from CollapsableButton styled attributes: text size, text, text colors and an icon that is
 * optionally tinted by those colors. After reading the attributes it sets the text's start margin
 * from the container's end padding and turns off the container's breath animation and focus frame.
 */
package com.xyz.base.tvwidget.focusable

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import com.xyz.base.tvwidget.R

class CollapsableButton @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0): FocusableItemContainer(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(
            R.layout.layout_collapsable_button,
            this,
            true
        )

        val arr = context.obtainStyledAttributes(attrs, R.styleable.CollapsableButton)
        // getDimension returns pixels, hence the PX unit below. The value 24 is used when the
        // attribute is absent.
        val textSize = arr.getDimension(R.styleable.CollapsableButton_textSize, 24f)
        findViewById<AppCompatTextView>(R.id.tv_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        val text : CharSequence? = arr.getText(R.styleable.CollapsableButton_text)
        findViewById<AppCompatTextView>(R.id.tv_text).text = text
        val textColors: ColorStateList? = arr.getColorStateList(R.styleable.CollapsableButton_textColor)

        findViewById<AppCompatTextView>(R.id.tv_text).setTextColor(textColors)

        var icon = arr.getDrawable(R.styleable.CollapsableButton_icon)
        icon?.let { ico ->
            if(arr.getBoolean(R.styleable.CollapsableButton_iconTintByTextColor, true)){
                DrawableCompat.setTintList(ico, textColors)
            }
        }
        findViewById<AppCompatImageView>(R.id.iv_icon).setImageDrawable(icon)

        // The array is recycled only after every attribute has been read.
        arr.recycle()

        // The cast requires the text view's layout params to be
        // FocusableItemContainer.LayoutParams. The margin is set only on API 17 and above, where
        // marginStart exists.
        val lp = findViewById<AppCompatTextView>(R.id.tv_text).layoutParams as FocusableItemContainer.LayoutParams
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.marginStart = paddingEnd
        }

        enableBreathAnimation(false)
        enableFocusFrame(false)
    }
}
