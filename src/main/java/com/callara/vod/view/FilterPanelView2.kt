/*
 * Builds a filter table in which each FilterLine becomes an inflated row with a title and a flow
 * of tag views, and keeps the chosen tags per line key. Tag clicks follow the current SelectMode:
 * SINGLE keeps one selected tag per line, while MULTI toggles tags independently. Each real change
 * sends a fresh snapshot to every registered TagChangeListener. tagViews holds every tag across
 * all lines so that clearSelection and requestDefaultFocus can reach them, and focus inside the
 * panel is tracked while it is attached.
 */
package com.callara.vod.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TableLayout
import android.widget.TextView

import androidx.core.view.children

import com.callara.vodlib.R
import com.xyz.base.utils.Logger
import com.xyz.module.support.view.SettableTextView

class FilterPanelView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TableLayout(context, attrs), ViewTreeObserver.OnGlobalFocusChangeListener {


    enum class SelectMode {
        SINGLE, MULTI
    }

    /**
     * Read on every click, so setMode affects only later clicks; existing selections are left as
     * they are.
     */
    private var selectionMode = SelectMode.SINGLE

    private val listeners = ArrayList<TagChangeListener>()

    /**
     * Maps a line key to its chosen tags; a key may remain with an empty list after its tag is
     * deselected.
     */
    private val selectedTags = HashMap<Any, MutableList<FilterTag>>()

    /**
     * Every tag view, in row order across all lines; it is cleared together with selectedTags in
     * setPanelLine.
     */
    private val tagViews: MutableList<View> = ArrayList()


    init {
        isFocusable = false
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
    }


    /**
     * Each listener receives its own freshly built snapshot.
     */
    private fun dispatchTagChanged() {
        listeners.forEach {
            it.onTagChanged(getCurrentSelectedItems())
        }
    }

    fun addTagChangeListener(listener: TagChangeListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }


    /**
     * Lists are copied into arrays, so a returned map is not changed by later clicks; key order
     * follows the HashMap's iteration.
     */
    fun getCurrentSelectedItems(): Map<Any, Array<FilterTag>> {
        val map = LinkedHashMap<Any, Array<FilterTag>>(selectedTags.size)
        selectedTags.entries.forEach {
            map[it.key] = it.value.toTypedArray()
        }
        return map
    }


    /**
     * Does nothing when the map is empty. A map holding only empty lists still counts as
     * non-empty, so the views are reset and listeners are notified once.
     */
    fun clearSelection() {
        if (selectedTags.isNotEmpty()) {
            selectedTags.clear()
            tagViews.forEach { it.isSelected = false }
            dispatchTagChanged()
        }
    }


    /**
     * key is the line tag used as the selection key, while the view's tag list holds the
     * container, the FilterTag's own tag and the FilterTag.
     */
    private fun createTagView(key: Any, tag: FilterTag, container: ViewGroup): TextView {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.layout_filter_tag, container, false)
        val tagView = inflate as TextView
        tagView.text = tag.getTitle()
        tagView.isFocusable = true
        tagView.tag = listOf(container, tag.getTag(), tag)

        // Unique ids are needed because setPanelLine chains focus between tags by id; below API 17
        // the inflated id is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            tagView.id = View.generateViewId()

        tagView.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                var changed = false
                when (selectionMode) {
                    SelectMode.SINGLE -> {
                        // Example: line K has tags A and B, with A selected. Clicking B selects
                        // it, deselects A's view and replaces the list with [B]. Clicking B again
                        // deselects it and empties the list.
                        view.isSelected = !view.isSelected
                        val parent = view.parent
                        try {
                            // Deselect the other tags of the same line
                            (parent as ViewGroup).children
                                .filter { it != view }
                                .toList().forEach {
                                    // The clicked view was filtered out, so every sibling here is
                                    // set to false.
                                    it.isSelected = it === view
                                }
                        } catch (e: Throwable) {
                        }
                        // If the parent is not a ViewGroup, the error is ignored and only this map
                        // update runs.
                        selectedTags.getOrPut(key) { ArrayList() }.let {
                            if (view.isSelected && !it.contains(tag)) {
                                // Clearing first drops the line's previous choice, which keeps one
                                // tag per line.
                                it.clear()
                                it.add(tag)
                                changed = true
                            } else if (!view.isSelected && it.contains(tag)) {
                                it.clear()
                                changed = true
                            }
                        }
                    }

                    SelectMode.MULTI -> {
                        view.isSelected = !view.isSelected
                        // Tags of one line are added and removed independently; contains matches
                        // by identity, because FilterTag has no equals.
                        selectedTags.getOrPut(key) { ArrayList() }.let {
                            if (view.isSelected && !it.contains(tag)) {
                                it.add(tag)
                                changed = true
                            } else if (!view.isSelected && it.contains(tag)) {
                                it.remove(tag)
                                changed = true
                            }
                        }
                    }

                }
                Logger.log("Changed >>> $changed")
                // Listeners hear only of clicks that changed the map.
                if (changed) {
                    dispatchTagChanged()
                }
            }
        })

        return tagView
    }


    interface TagChangeListener {
        fun onTagChanged(current: Map<Any, Array<FilterTag>>)
    }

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
     * Rebuilds every row; the selection and tagViews are reset without notifying listeners.
     */
    fun setPanelLine(filterItems: List<FilterLine>) {
        removeAllViews()

        selectedTags.clear()
        tagViews.clear()


        filterItems.forEach { line ->


            val lineView = LayoutInflater.from(context)
                .inflate(R.layout.layout_filter_line, this, false).apply {


                    line.getItems().forEach {

                        // Inside apply, findViewById runs on the inflated line view, so each
                        // line's tags go into that line's own container.
                        val tagView = createTagView(line.getLineTag(), it, this.findViewById<FlowLayout>(
                            R.id.fl_tag_container
                        ))
                        this.findViewById<FlowLayout>(R.id.fl_tag_container).addView(
                            tagView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )

                        tagViews.add(tagView)
                    }

                    findViewById<SettableTextView>(R.id.tv_title).setText(line.getTitle())

                    val table = findViewById<FlowLayout>(R.id.fl_tag_container);

                    // Chain left/right focus between neighbouring tags; the ends point to themselves
                    val tagList = table.children.toList()
                    // Example: for tags A, B and C, the left ids are A, A, B and the right ids are
                    // B, C, C.
                    tagList.forEachIndexed { index, childView ->
                        childView.setNextFocusLeftId(
                            tagList.getOrNull(index - 1)?.id ?: childView.id
                        )
                        childView.setNextFocusRightId(
                            tagList.getOrNull(index + 1)?.id ?: childView.id
                        )
                    }
                }

            addView(lineView)
        }
    }


    /**
     * Records the new focus only while this panel or a descendant holds it, so the last inner view
     * survives focus leaving.
     */
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        if (hasFocus()) {
            lastFocusedView = newFocus
        }
    }

    fun setMode(mode: SelectMode) {
        selectionMode = mode
    }

    private var lastFocusedView: View? = null

    /**
     * Tries, in order, the first selected tag, then the last tag of the last line, then the next
     * focusable view below this panel. Each step falls through when its view is missing or refuses
     * focus.
     */
    fun requestDefaultFocus(): Boolean {

        var focusView = tagViews.firstOrNull {
            it.isSelected
        }

        if (focusView != null && focusView.requestFocus()) {
            return true
        }

        focusView = tagViews.lastOrNull()
        if (focusView != null && focusView.requestFocus()) {
            return true
        }

        focusView = focusSearch(View.FOCUS_DOWN)


        if (focusView != null && focusView.requestFocus()) {
            return true
        }

        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached and removed on detach, so no callbacks arrive from a tree
        // the panel has left.
        viewTreeObserver.addOnGlobalFocusChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalFocusChangeListener(this)
    }
}
