/*
 * Concrete category built from raw icon and title resource ids plus a cat code, with defaults of
 * 0, 0 and -1 and a settable flag; JvmOverloads gives Java callers a constructor for each trailing
 * default. The nested SettingItem is the matching entry type and stores its title as plain text,
 * not a resource id.
 */
package com.callara.vod.entity.setting

import android.content.Context
import android.graphics.drawable.Drawable

class SettingCategory @JvmOverloads constructor(context: Context,
                      private val iconRes: Int = 0,
                      private val titleRes: Int = 0,
                      override val cat: Int = -1,
                      val settable: Boolean = false
) : AbstractCategory(context) {

    override fun iconRes(): Int {
        return iconRes;
    }

    override fun titleRes(): Int {
        return titleRes;
    }

    /**
     * The icon overrides the base's null default; payload has no default, so every caller must
     * pass one.
     */
    class SettingItem(private val title: String = "", override val cat: Int = -1, override val payload: Any, override var selected: Boolean = false,
                      override var selectAble: Boolean = true,
                      override val icon: Drawable? = null
    )
        : AbstractItem() {

        override fun title(): String {
            return title
        }

        override fun toString(): String {
            return "SettingItem(title='$title', cat=$cat, payload=$payload, selected=$selected, selectAble=$selectAble)"
        }

    }
}
