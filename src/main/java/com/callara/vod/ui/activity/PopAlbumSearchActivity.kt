/*
 * A TV search screen that builds a keyword and asks the presenter to search again on every change
 * to the input text. The keyword can come from on-screen hot-key buttons, hardware keys, typing,
 * or voice recognition. The activity is the SearchView half of a presenter pair: initData wires
 * the listeners and ends with presenter.load(), and the presenter answers through showHotKeys,
 * showResults, showNoResult, showInputMethods, onInputMethodChanged, hideKeyboard and the loading,
 * empty and error methods. State shared across calls is the inputEdit text, the searchKeys list
 * read by dispatchKeyEvent, and handler, whose pending tasks are dropped in onDestroy.
 */
package com.callara.vod.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.gridlayout.widget.GridLayout
import androidx.leanback.widget.BaseGridView
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.luhuiguo.chinese.ChineseUtils
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.SearchPresenter
import com.callara.vod.contract.SearchView
import com.callara.vod.entity.SearchKey
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.presenter.VoiceSearchPresenter
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.widget.SideLoading
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.ListItemState
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.DeviceIdStore
import com.xyz.base.utils.Logger
import com.xyz.base.voice.recognizer.OwnRecognizerListener
import com.xyz.module.support.toast.ToastHelper
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.util.cast

@Route(path = "/album/pop_search")
class PopAlbumSearchActivity : BaseActivity<SearchPresenter>(R.layout.activity_album_search),
    SearchView {

    /**
     * Each view field is resolved by findViewById on first access and cached by lazy, so no field
     * may be read before the activity's layout is set.
     */
    private val inputEdit: AppCompatEditText by lazy {
        findViewById<AppCompatEditText>(
            R.id.edt_input
        )
    }
    private val clearContainer: FocusableItemContainer by lazy {
        findViewById<FocusableItemContainer>(R.id.fic_clear)
    }
    private val deleteContainer: FocusableItemContainer by lazy {
        findViewById<FocusableItemContainer>(R.id.fic_delete)
    }
    private val charContainer: GridLayout by lazy {
        findViewById<GridLayout>(R.id.gl_search_char_container)
    }
    private val resultGrid: TvVerticalGridView by lazy {
        findViewById<TvVerticalGridView>(R.id.tvgv_search_result)
    }

    private val loadingView: LottieAnimationView by lazy {
        findViewById<LottieAnimationView>(R.id.lav_loading)
    }
    private val noResultText: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.tv_no_search_result)
    }
    /**
     * The adapter starts empty; showResults appends pages to it and showNoResult empties it.
     */
    private val resultAdapter: AlbumAdapter by lazy { AlbumAdapter(ArrayList(), 1) }

    /**
     * The no-argument Handler binds to the looper of the thread that first touches this field;
     * showEmpty and onDestroy use it from the main thread.
     */
    private val handler: Handler by lazy { Handler() }
    /**
     * Filled by showHotKeys and read by dispatchKeyEvent to match a pressed key's label against
     * the last character of each key code.
     */
    private val searchKeys = ArrayList<SearchKey>()

    /**
     * Re-read from the intent on every access and null when the extra is absent; it is passed to
     * both the keyword search and load-more.
     */
    private val column: Column?
        get() = intent.getSerializableExtra("column") as Column?

    private val voiceCallback by lazy {
        // A recognized phrase replaces the whole input text via post on the UI thread, and that
        // text change starts a search through the text watcher.
        object : OwnRecognizerListener(this) {
            override fun onSpeechRecognized(recognizedHint: String?, isLast: Boolean) {
                super.onSpeechRecognized(recognizedHint, isLast)
                inputEdit.post {
                    inputEdit.setText(recognizedHint)
                }
            }

            /**
             * Errors arrive off the UI thread, so the stack trace and toast are run through
             * runOnUiThread.
             */
            override fun onError(th: Throwable) {
                super.onError(th)
                runOnUiThread {
                    th.printStackTrace()
                    ToastHelper.makeText(context, "error " + th.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    /**
     * Listeners and the result grid are set up first and presenter.load() is called last, so every
     * presenter callback lands on views that are already configured.
     */
    @SuppressLint("RestrictedApi")
    override fun initData(bundle: Bundle?) {
        deleteContainer.setOnClickListener {
            // Removes only the last character, for example "abc" becomes "ab"; on empty text
            // nothing is deleted, which avoids delete(-1, 0).
            if (inputEdit.text?.isNotEmpty() == true) {
                inputEdit.text!!.delete(inputEdit.text!!.length - 1, inputEdit.text!!.length)
            }
        }
        clearContainer.setOnClickListener {
            inputEdit.text?.clear()
        }
        inputEdit.addTextChangedListener(object : TextWatcher {
            // Runs after every edit, including clear and delete, so emptying the field also
            // searches, with an empty keyword.
            override fun afterTextChanged(s: Editable?) {
                val content = s.toString()
                Logger.debug("content is $content")
                presenter.searchWithKeyword(column, content.toSimpleChineseString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // On API 21 and up the soft keyboard no longer opens by itself on focus; the focus
        // listener opens it only when the presenter reports page index 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            inputEdit.showSoftInputOnFocus = false
        }
        inputEdit.setOnFocusChangeListener { v, hasFocus ->
            val camp =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (hasFocus && presenter.currentPageIndex == 2) {
                camp.showSoftInput(v, 0)
            }
        }
        resultGrid.setNumColumns(4)
        resultGrid.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM)
        resultGrid.setItemSpacing(resources.getDimensionPixelSize(R.dimen.px24))
        resultGrid.setGravity(Gravity.CENTER_HORIZONTAL)
        resultGrid.adapter = resultAdapter
        // When the grid asks for more, onColumnChanged is called with the same column extra.
        resultGrid.addLoadMoreListener {
            presenter.onColumnChanged(column)
        }
        // Missing views make the Kotlin non-null calls throw, so the whole block is guarded; the
        // inner tab selects sort 0 and the system tab selects sort 1.
        try {
            findViewById<AppCompatTextView>(R.id.tv_ime_inner).setOnClickListener {
                presenter.onSortChanged(0)
            }
            findViewById<AppCompatTextView>(R.id.tv_ime_sys).setOnClickListener {
                presenter.onSortChanged(1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<TvVerticalGridView>(R.id.tvgv_ime_list)
            .setItemSpacing(resources.getDimension(R.dimen.px12).toInt())

        // D-pad up from the recommended input-method row moves focus back to the input field.
        val recommendIme = findViewById<View>(R.id.v_recommend_ime)
        recommendIme.nextFocusUpId = findViewById<AppCompatEditText>(R.id.edt_input).id
        // Both loading indicators start hidden until the presenter turns them on.
        this.showLoading2(false)
        setSearchEnabled(false)

        presenter.load()
    }
    /**
     * A holder for plain strings in item_ime: the icon is hidden, and the boolean "select" in the
     * item state both selects the label and shows the check mark. The parent argument is used when
     * non-null, otherwise group.
     */
    class StringItemHolder(group: ViewGroup, parent: ViewGroup?, @LayoutRes res: Int) : ItemViewHolder<String>(parent ?: group, res) {
    override fun applyState(state: ListItemState) {
        super.applyState(state)
        val select = state.getBundle().getBoolean("select", false)
        Logger.debug("select is $select")
        Logger.debug("itemView.tv_ime_name. ${itemView.findViewById<AppCompatTextView>(R.id.tv_ime_name)}")
        itemView.findViewById<AppCompatTextView>(R.id.tv_ime_name).isSelected = select
        itemView.findViewById<AppCompatImageView>(R.id.iv_ime_selected).visibility = if (select) View.VISIBLE else View.GONE
    }

    override fun bindItem(data: String, position: Int) {
        itemView.findViewById<AppCompatImageView>(R.id.iv_ime_icon).visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.tv_ime_name).text = data
    }
}

/**
 * Builds holders for input methods; icon and label are loaded through the activity's package
 * manager, and the "select" state drives the label selection and the check mark.
 */
private val itemFactory: (ViewGroup) -> ItemViewHolder<InputMethodInfo> = {
    object : ItemViewHolder<InputMethodInfo>(it, R.layout.item_ime) {
        override fun bindItem(data: InputMethodInfo, position: Int) {
            with(itemView) {
                this.findViewById<AppCompatImageView>(R.id.iv_ime_icon)
                    .setImageDrawable(data.loadIcon(packageManager))
                this.findViewById<AppCompatTextView>(R.id.tv_ime_name)
                    .text = data.loadLabel(packageManager)
            }
        }

        override fun applyState(state: ListItemState) {
            val select = state.getBundle().getBoolean("select", false)
            itemView.findViewById<AppCompatTextView>(R.id.tv_ime_name).isSelected = select
            itemView.findViewById<AppCompatImageView>(R.id.iv_ime_selected).visibility = if (select) View.VISIBLE else View.GONE
        }
    }
}

    /**
     * Passes the same ViewGroup as both the group and the parent of StringItemHolder.
     */
    private val stringItemFactory: (ViewGroup) -> ItemViewHolder<String> = {
    StringItemHolder(it, it, R.layout.item_ime)
}
    /**
     * Holds the chosen voice language under "DefaultVoiceLanguage"; hideKeyboard reads it as an
     * input-method id and falls back to "mandarin".
     */
    private val voiceLanguage by lazy {
        DeviceIdStore(this, "DefaultVoiceLanguage")
    }


    /**
     * Each call installs a new adapter; a click maps the holder's adapter position back into
     * others and reports that entry's id.
     */
    override fun showInputMethods(others: List<InputMethodInfo>) {
            findViewById<TvVerticalGridView>(R.id.tvgv_ime_list).run {
                val adapter = StateRecyclerAdapter(others, { parent, _ -> itemFactory(parent) })
                adapter.setClickListener(object : StateRecyclerAdapter.ItemClickListener {
                    override fun onClick(holder: RecyclerView.ViewHolder) {
                        presenter.onQueryChanged(others[holder.adapterPosition].id)
                    }
                })
                setAdapter(adapter)
            }
    }

    override fun onInputMethodChanged(recommend: InputMethodInfo) {
        /* 给推荐的的输入法区域设置默认显示内容 */
        findViewById<View>(R.id.v_recommend_ime).apply {
            // The InputMethodInfo is kept in the tag so hideKeyboard can compare its id with the
            // stored language.
            tag = recommend
            findViewById<AppCompatImageView>(R.id.iv_ime_icon)
                .setImageDrawable(recommend.loadIcon(packageManager))
            findViewById<AppCompatTextView>(R.id.tv_ime_name)
                .text = recommend.loadLabel(packageManager)
            setOnClickListener {
                presenter.onQueryChanged(recommend.id)
            }
        }
    }

    override fun showSearchHistory(languages: List<String>) {
    }

    /**
     * Every key becomes an inflated button whose tag is its SearchKey, so a click appends that
     * key's code to the input, which then triggers a search.
     */
    override fun showHotKeys(list: List<SearchKey>) {
        searchKeys.clear()
        searchKeys.addAll(list)
        list.forEachIndexed { index, searchKey ->
            val childView = LayoutInflater.from(this)
                .inflate(R.layout.layout_search_key, charContainer, false)
            childView.findViewById<TextView>(R.id.tv_key).text = searchKey.display
            childView.tag = searchKey
            childView.setOnClickListener {
                inputEdit.append((it.tag as SearchKey).code)
            }
            val layoutParams = GridLayout.LayoutParams()
            layoutParams.topMargin = resources.getDimension(R.dimen.px3).toInt()
            layoutParams.bottomMargin = resources.getDimension(R.dimen.px3).toInt()
            layoutParams.leftMargin = resources.getDimension(R.dimen.px3).toInt()
            layoutParams.rightMargin = resources.getDimension(R.dimen.px3).toInt()
            // The column comes from index modulo columnCount, so with 4 columns index 9 goes to
            // column 1 and keys fill each row left to right; the weighted spec is only applied on
            // API 21 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 根据列的数量设置left和right权重
                layoutParams.columnSpec = GridLayout.spec(
                    index % charContainer.columnCount,
                    1f
                )
            }
            charContainer.addView(childView, layoutParams)
        }

    }

    override fun showNoResult() {
        // The count is read before clearing so that the removal notice covers the old range, for
        // example 12 items gives notifyItemRangeRemoved(0, 12).
        val count = resultAdapter.itemCount
        resultAdapter.clearItems()
        resultAdapter.notifyItemRangeRemoved(0, count)
    }

    override fun showResults(data: List<Album>) {
        // Pages accumulate; earlier results stay until showNoResult clears them.
        resultAdapter.append(data)
    }

    override fun showTotal(tab: Int) {
        // Tab 0 shows the inner panel and tab 2 the system list, and the matching tab text is
        // selected; any other value hides both panels.
        findViewById<ScrollView>(R.id.sv_ime_inner).run {
            visibility = if (tab == 0) View.VISIBLE else View.GONE
        }
        findViewById<LinearLayout>(R.id.ll_ime_sys).run {
            visibility = if (tab == 2) View.VISIBLE else View.GONE
        }
        findViewById<AppCompatTextView>(R.id.tv_ime_inner).run { isSelected = tab == 0 }
        findViewById<AppCompatTextView>(R.id.tv_ime_sys).run { isSelected = tab == 2 }
    }

    override fun showSearchHint() {
    }

    override fun createPresenter(): SearchPresenter {
        return VoiceSearchPresenter(this, this, VodRepository(this))
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (!inputEdit.hasFocus()) {
                // With focus outside the field, a key whose display label equals the last
                // character of a hot key's code appends that key's full code, taking the last
                // match. For example, label 'A' matches code "A". With no match, last() throws and
                // the exception is ignored.
                val searchKey = searchKeys.filter { it.code.last() == event.displayLabel }
                try {
                    inputEdit.append(searchKey.last().code)
                } catch (ignore: Throwable) {
                }
            }
            // Delete always goes through the delete button, which removes one trailing character.
            // The key-down event is consumed here so no other view handles it as well.
            if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                deleteContainer.performClick()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        // The first back press only moves focus to the clear button; a back press while that
        // button has focus leaves the screen.
        if (!clearContainer.hasFocus()) {
            clearContainer.requestFocus()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the delayed reset posted by showEmpty so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // The search key and key code 231 are consumed here so the default handling never runs
            // for them.
            KeyEvent.KEYCODE_SEARCH -> return true
            231 -> return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun setVoiceEnabled(enabled: Boolean) {
        // The no-result text is shown or hidden; its string is set only when showing, so a later
        // showError text is not overwritten while hidden.
        noResultText.run {
            visibility = if (enabled) View.VISIBLE else View.GONE
            if (enabled) text = getString(R.string.no_search_result)
        }
    }

    // 加载动画
    override fun showLoading2(show: Boolean, message: CharSequence?) {
        // The message argument is ignored; only the animation's visibility changes.
        loadingView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showEmpty() {
        findViewById<SideLoading>(R.id.sl_loading).showLoadCompleted(true)
        // The completed state shows for 3000 ms and is then reset; onDestroy removes this callback
        // if it is still pending.
        handler.postDelayed({
            findViewById<SideLoading>(R.id.sl_loading).showLoadCompleted(false)
        }, 3000)
    }

    override fun showError(error: Throwable, callback: (() -> Unit)?) {
        // The error message is shown in the no-result text; a null message leaves the text empty.
        noResultText.apply {
            visibility = View.VISIBLE
            text = error.message
        }
    }

    override fun hideKeyboard() {
        // Marks which input method is selected: both the recommended row and the list entries are
        // compared by id with the stored language.
        val name = voiceLanguage.getValue() ?: "mandarin"
        val recommendView = findViewById<View>(R.id.v_recommend_ime)
        recommendView.findViewById<AppCompatTextView>(R.id.tv_ime_name).run {
            this.isSelected = cast<InputMethodInfo>(recommendView.tag)?.id == name
        }
        recommendView.findViewById<AppCompatImageView>(R.id.iv_ime_selected).run {
            visibility = if (cast<InputMethodInfo>(recommendView.tag)?.id == name) View.VISIBLE else View.GONE
        }

        findViewById<TvVerticalGridView>(R.id.tvgv_ime_list).run {
            try {
                // If the list has no StateRecyclerAdapter yet, for example before showInputMethods
                // runs, the cast throws and the selection step is skipped. Otherwise every item is
                // deselected first, so at most one entry ends up selected.
                val targetAdapter = adapter as StateRecyclerAdapter<InputMethodInfo, *>
                targetAdapter.setStateForAllFromPairs("select" to false)
                val position = targetAdapter.getItemsCopy().indexOfFirst { it.id == name }
                if (position >= 0) {
                    targetAdapter.setStateFromPairs(position, "select" to true)
                }
            } catch (err: Throwable) {
            }
        }

        // Focus is requested in a posted task so it runs after the pending layout pass.
        inputEdit.post { findViewById<AppCompatEditText>(R.id.edt_input).requestFocusFromTouch() }
    }

    override fun setSearchEnabled(enabled: Boolean) {
        // The SideLoading indicator doubles as the search-in-progress signal.
        findViewById<SideLoading>(R.id.sl_loading).showLoading(enabled)
    }

    /**
     * Matches runs of characters in the CJK unified ideograph range; it is applied one character
     * at a time.
     */
    private val chineseRegex by lazy { "[\u4e00-\u9fa5]+".toRegex() }
    /**
     * Converts character by character: CJK characters pass through ChineseUtils.toSimplified,
     * digits stay as they are, and whitespace characters trim to empty and are dropped. For
     * example, "ab c1" becomes "abc1".
     */
    fun String.toSimpleChineseString(): String {
        val stringBuilder = StringBuilder()
        this.toCharArray()
                .map {
                    val s = String(charArrayOf(it))
                    if (chineseRegex.matches(s)) {
                        ChineseUtils.toSimplified(it.toString()).trim()
                    } else {
                        if (it in '0'..'9') " $it".trim() else it.toString().trim()
                    }
                }
                .forEach {
                    stringBuilder.append(it)
                }
        return stringBuilder.toString().trim()
    }
}
