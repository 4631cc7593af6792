/*
 * A ConstraintLayout whose focus collection, in both overloads, removes every collected view that
 * is also a ViewParent unless it is a FocusableItemContainer, so mostly leaf views remain.
 */
package com.callara.vod.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewParent
import androidx.constraintlayout.widget.ConstraintLayout
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import java.util.ArrayList

class XConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Nested containers are dropped unless they are focusable item containers.
    override fun addFocusables(outFocusable: ArrayList<View>?, direction: Int) {
        super.addFocusables(outFocusable, direction)
        // Filtering runs after the full collection, so it drops matching groups found at any
        // depth, including this layout if it added itself.
        outFocusable?.removeAll { it !is FocusableItemContainer && it is ViewParent }
    }

    override fun addFocusables(outFocusable: ArrayList<View>?, direction: Int, focusableMode: Int) {
        super.addFocusables(outFocusable, direction, focusableMode)
        outFocusable?.removeAll { it !is FocusableItemContainer && it is ViewParent }
    }
}
