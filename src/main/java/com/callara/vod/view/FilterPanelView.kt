/*
 * Builds a two-column filter panel, with row titles on the left and, on the right, one
 * horizontally scrolling row of focusable tag views for each filter line. setPanelLine rebuilds
 * both columns in one loop, so the title at index i sits beside the row at index i, and it resets
 * the selection. Clicking a tag toggles its selected state and adds or removes it in selectedTags
 * under its line's key; each real change sends every listener a fresh snapshot. A global focus
 * listener, registered only while the view is attached, records the last focused view inside the
 * panel so that restoreFocus can return focus to it.
 */
package com.callara.vod.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.callara.vodlib.R

class FilterPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ViewTreeObserver.OnGlobalFocusChangeListener {


    private var titleColumn: LinearLayout
    private var contentColumn: LinearLayout

    /**
     * The lists keep tags in click order, but the HashMap means the order of keys in a snapshot is
     * not insertion order.
     */
    private val selectedTags = HashMap<Any, MutableList<FilterTag>>()
    private val listeners = ArrayList<TagChangeListener>()

    init {
        isFocusable = false
        // The panel itself never takes focus; D-pad focus lands on the tag views inside it.
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        orientation = HORIZONTAL
        titleColumn = LinearLayout(context)
        contentColumn = LinearLayout(context)


        titleColumn.orientation = LinearLayout.VERTICAL
        titleColumn.dividerDrawable = resources.getDrawable(R.drawable.shape_divider)
        titleColumn.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        titleColumn.gravity = Gravity.END

        contentColumn.orientation = LinearLayout.VERTICAL
        contentColumn.dividerDrawable = resources.getDrawable(R.drawable.shape_divider)
        contentColumn.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE


        // The title column wraps its content and the content column takes the remaining width
        // through weight 1; the two 20px margins leave a 40px gap between them.
        var tagLP = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        val tagContainerLP = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)

        tagLP.setMargins(0, 0, 20, 0)
        tagContainerLP.setMargins(20, 0, 0, 0)

        addView(
            titleColumn, tagLP
        )
        addView(contentColumn, tagContainerLP)
    }


    private fun addTagRow(
        key: Any,
        tags: List<FilterTag>
    ) {

        var hScrollView = HorizontalScrollView(context)
        hScrollView.isFocusable = false
        hScrollView.isHorizontalScrollBarEnabled = false
        contentColumn.addView(
            hScrollView, LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            )
        )
        var tagRow = LinearLayout(context)
        tagRow.orientation = HORIZONTAL
        hScrollView.addView(tagRow, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))


        // An empty tags list leaves tagRow with no children, so the first() and last() calls below
        // throw NoSuchElementException.
        tags.forEach { tag ->
            val tagView = createTagView()
            tagView.text = tag.getTitle()
            tagView.isFocusable = true
            tagView.id = View.generateViewId()
            tagView.tag = listOf(tagRow, key, tag)

            tagView.setOnClickListener {
                // The visual state flips first and then drives the map; addSelection and
                // removeSelection notify only when membership actually changes.
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    addSelection(key, tag)
                } else {
                    removeSelection(key, tag)
                }
            }

            tagRow.addView(tagView)
        }


        // Keep left/right focus from leaving the row at its ends
        tagRow.children.first().apply {
            setNextFocusLeftId(this.id)
        }


        tagRow.children.last().apply {
            setNextFocusRightId(this.id)
        }


    }

    fun removeTagChangeListener(listener: TagChangeListener) {

        listeners.remove(listener)
    }


    interface TagChangeListener {
        fun onTagChanged(current: Map<Any, Array<FilterTag>>)
    }

    /**
     * The contains check stops one listener from being registered twice and then called twice per
     * change.
     */
    fun addTagChangeListener(listener: TagChangeListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    private fun addTitle(s: String) {
        val tagView = createTagView()

        // Zeroing the horizontal padding lets Gravity.END on titleColumn align each title flush
        // against the gap.
        tagView.setPadding(0, tagView.paddingTop, 0, tagView.paddingBottom)
        tagView.text = s
        tagView.isFocusable = false
        titleColumn.addView(tagView)
    }


    private fun createTagView(): TextView {
        // Inflating with a parent but attachToRoot false gives the view LinearLayout params
        // without attaching it, so callers can add it to either column.
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.layout_filter_tag, titleColumn, false)
        return inflate as TextView
    }

    /**
     * getCurrentSelectedItems runs once per listener, so each listener receives its own copy.
     */
    private fun notifyTagChanged() {
        listeners.forEach {
            it.onTagChanged(getCurrentSelectedItems())
        }
    }

    /**
     * Lists are copied into arrays, so callers cannot change selectedTags; for example, selecting
     * tags a and b under key k yields {k=[a, b]}.
     */
    fun getCurrentSelectedItems(): Map<Any, Array<FilterTag>> {
        val map = LinkedHashMap<Any, Array<FilterTag>>(selectedTags.size)
        selectedTags.entries.forEach {
            map[it.key] = it.value.toTypedArray()
        }
        return map
    }

    private fun addSelection(key: Any, tag: FilterTag) {
        selectedTags.getOrPut(key) { ArrayList() }.run {
            if (!contains(tag)) {
                add(tag)
                notifyTagChanged()
            }
        }
    }

    private fun removeSelection(key: Any, tag: FilterTag) {
        // getOrPut creates an empty list for a key with no entry, so such a key can appear in
        // later snapshots with an empty array.
        selectedTags.getOrPut(key) { ArrayList() }.run {
            if (contains(tag)) {
                remove(tag)
                notifyTagChanged()
            }
        }
    }


    private fun clearTitles() {
        titleColumn.removeAllViews()
    }

    private fun clearTagRows() {
        contentColumn.removeAllViews()
    }


    /**
     * lineTag becomes the key that this line's selected tags are stored under.
     */
    class FilterLine(
        private val title: String, private val lineTag: Any,
        private val items: List<FilterTag>
    ) {
        fun getTitle(): String {
            return title
        }

        fun getLineTag(): Any {
            return lineTag
        }

        fun getItems(): List<FilterTag> {
            return items
        }
    }

    /**
     * equals is not overridden, so contains and remove on the selection lists match only the same
     * FilterTag instance.
     */
    class FilterTag(private val title: String, private val tag: Any) {
        fun getTitle(): String {
            return title
        }

        fun getTag(): Any {
            return tag
        }

        override fun toString(): String {
            return "Tag{" +
                    "title='" + title + '\'' +
                    ", tag=" + tag +
                    '}'
        }

    }


    /**
     * The views are re-created unselected, so selectedTags is cleared to match them.
     */
    fun setPanelLine(filterItems: List<FilterLine>) {
        clearTitles()
        clearTagRows()
        selectedTags.clear()
        filterItems.forEach { line ->
            addTitle(line.getTitle())
            addTagRow(line.getLineTag(), line.getItems())
        }
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // newFocus is stored only while focus is inside the panel; when focus moves outside, the
        // previous value is kept.
        if (hasFocus()) {
            lastFocusedView = newFocus
        }
    }

    private var lastFocusedView: View? = null
    fun requestFirstTagFocus(): Boolean {
        try {
            // An empty panel gives null, which fails the ViewGroup check and returns false; any
            // exception thrown along the path is printed and also gives false.
            val hScrollView = contentColumn.getChildAt(0)
            if (hScrollView is ViewGroup) {
                val tagRow = hScrollView.getChildAt(0)
                if (tagRow is ViewGroup) {
                    return tagRow.getChildAt(0).requestFocus()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun restoreFocus(): Boolean {
        // Returns false when no focus has been recorded yet.
        lastFocusedView?.run {
            return this.requestFocus()
        }
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Pairs with the removal in onDetachedFromWindow, so focus changes are tracked only while
        // the view is in a window.
        viewTreeObserver.addOnGlobalFocusChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalFocusChangeListener(this)
    }
}
