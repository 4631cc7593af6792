/*
 * Runs an album search screen for a TV app, where text can come from an on-screen key grid, voice
 * recognition or the system input method. Each edit to the input box is converted to simplified
 * Chinese and sent to presenter.searchWithKeyword along with the Column passed in the intent.
 * Results are appended to a four-column grid, and scrolling for more calls
 * presenter.onColumnChanged. The VoiceSearchPresenter made in createPresenter drives the screen
 * back through the SearchView callbacks, which fill the hot keys, the input-method list and the
 * language list, and switch which of three input panels is visible. initData wires every listener
 * before its final presenter.load call, and onDestroy stops the recognizer that startVoiceSearch
 * registers.
 */
package com.callara.vod.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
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
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.gridlayout.widget.GridLayout
import androidx.leanback.widget.BaseGridView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.callara.vod.VodAppState
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.SearchPresenter
import com.callara.vod.contract.SearchView
import com.callara.vod.repository.VodRepository
import com.callara.vod.entity.SearchKey
import com.callara.vod.presenter.VoiceSearchPresenter
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.ui.widget.SideLoading
import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.luhuiguo.chinese.ChineseUtils
import com.xyz.api.voicelan.VoiceLanguageHelper
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.ListItemState
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.base.utils.DeviceIdStore
import com.xyz.base.utils.Logger
import com.xyz.base.voice.VoiceSearch
import com.xyz.base.voice.recognizer.RecognitionLauncher
import com.xyz.base.voice.recognizer.strategy.RecognizerStrategy
import com.xyz.module.support.backdoor.WindowInterceptor
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.Column
import com.xyz.module.vod.util.cast

@Route(path = "/album/svc_search")
class AlbumSearchActivity : BaseActivity<SearchPresenter>(R.layout.activity_album_search), SearchView {

    /**
     * Results build up across pages: showResults appends to this adapter and showNoResult empties
     * it.
     */
    private val searchAdapter by lazy { AlbumAdapter(ArrayList(), 1) }

    private val noResultView by lazy { findViewById<AppCompatTextView>(R.id.tv_no_search_result) }

    /**
     * Used only to hide the load-completed state after a delay in showEmpty; onDestroy removes its
     * pending callbacks.
     */
    private val handler by lazy { Handler() }

    //这个页面带数据过来,column搜索的目标
    private val column: Column?
        get() = intent.getSerializableExtra("column") as Column?

    private val languageList by lazy { findViewById<TvVerticalGridView>(R.id.tvgv_language_list) }

    /**
     * Replaced wholesale by showHotKeys; dispatchKeyEvent matches a pressed key's display label
     * against the last character of each code here.
     */
    private val searchKeys: MutableList<SearchKey> = mutableListOf()

    private val searchGrid by lazy { findViewById<TvVerticalGridView>(R.id.tvgv_search_result) }

    /**
     * Fallback source for the default voice language when VodAppState.isAppReady is false, read by
     * showSearchHint and hideKeyboard.
     */
    private val voiceLanguageStore by lazy { DeviceIdStore(this, "DefaultVoiceLanguage") }

    private val inputEditText by lazy { findViewById<AppCompatEditText>(R.id.edt_input) }
    private val clearContainer by lazy { findViewById<FocusableItemContainer>(R.id.fic_clear) }
    private val deleteContainer by lazy { findViewById<FocusableItemContainer>(R.id.fic_delete) }
    private val charContainer by lazy { findViewById<GridLayout>(R.id.gl_search_char_container) }
    private val loadingView by lazy { findViewById<LottieAnimationView>(R.id.lav_loading) }

    /**
     * Builds rows for the input-method list; the boolean "select" in the row's state bundle, set
     * by hideKeyboard, drives the highlighted name and the check icon.
     */
    private val imeItemFactory: (ViewGroup) -> ItemViewHolder<InputMethodInfo> = { parent ->
        object : ItemViewHolder<InputMethodInfo>(parent, R.layout.item_ime) {
            override fun applyState(state: ListItemState) {
                val select = state.getBundle().getBoolean("select", false)
                itemView.findViewById<AppCompatTextView>(R.id.tv_ime_name).isSelected = select
                itemView.findViewById<AppCompatImageView>(R.id.iv_ime_selected).visibility =
                    if (!select) View.GONE else View.VISIBLE
            }

            override fun bindItem(data: InputMethodInfo, position: Int) {
                itemView.findViewById<AppCompatImageView>(R.id.iv_ime_icon)
                    .setImageDrawable(data.loadIcon(packageManager))
                itemView.findViewById<AppCompatTextView>(R.id.tv_ime_name)
                    .text = data.loadLabel(packageManager)
            }
        }
    }

    /**
     * Language rows reuse the item_ime layout through LanguageHolder, so they get the same
     * "select" styling as input-method rows.
     */
    private val languageItemFactory: (ViewGroup) -> ItemViewHolder<String> = LanguageHolder.factory

    private val chinesePattern by lazy { Regex("[\u4e00-\u9fa5]+") }
    /**
     * Set from the toVoiceSearch intent extra in onCreate; decides whether recognition starts as
     * the screen opens.
     */
    private var voiceSearch = false
    /**
     * Created on first use by findViewCached and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Does nothing unless VoiceSearch reports voice search as available. It registers a result
     * callback for the current strategy's type, and that callback posts the recognized text into
     * the input box. Setting the text fires afterTextChanged, so a voice result runs the same
     * search as typed text. It then starts recognizing and calls onSortChanged(1). Any exception
     * is printed and swallowed, so a recognizer failure leaves the screen usable.
     */
    private fun startVoiceSearch() {
        Logger.log("voiceSearch is $voiceSearch  voiceSearchAble is ${VoiceSearch.instance.isVoiceSearchAble} ")
        if (VoiceSearch.instance.isVoiceSearchAble) {
            try {
                Logger.log("VoiceModule?.recognizerContext ${VoiceSearch.instance.recognizerContext}")
                Logger.log("VoiceModule?.recognizerContext ${VoiceSearch.instance.recognizerContext?.getStrategy()}")
                VoiceSearch.instance.recognizerContext?.let { RecognitionLauncher.startRecognition(it.getStrategy().getType(), this) {
                    inputEditText?.post { inputEditText?.setText(it) }
                } }
                VoiceSearch.instance.recognizerContext?.startRecognizing()
                Logger.log("startVoiceRecognize")
                // Index 1 is the same index the voice tab sends and the one showTotal uses to show
                // the voice panel.
                presenter.onSortChanged(1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The activity is passed twice, once as the Context and once as the SearchView the presenter
     * calls back.
     */
    override fun createPresenter(): SearchPresenter {
        return VoiceSearchPresenter(this, this, VodRepository(this))
    }

    @SuppressLint("RestrictedApi")
    override fun initData(savedInstanceState: Bundle?) {
        //连续按8次0键,重新开始语音识别
        WindowInterceptor.interceptActivity(
            this@AlbumSearchActivity
        ).apply {
            listenForKeySequence(
                intArrayOf(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0,
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0,
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0,
                )
            ) {
                try {
                    VoiceSearch.instance.recognizerContext?.startRecognizing()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Removes only the last character, and only when there is text. For example, "abc" becomes
        // delete(2, 3), which leaves "ab". The edit fires afterTextChanged, which searches again.
        deleteContainer.setOnClickListener {
            if (inputEditText.text?.isNotEmpty() == true) {
                inputEditText.text!!.delete((inputEditText.text!!.length - 1), (inputEditText.text!!.length))
            }
        }
        // Clearing also fires afterTextChanged, so the presenter is asked to search with an empty
        // keyword.
        clearContainer.setOnClickListener {
            inputEditText.text?.clear()
        }

        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit starts a search, including deletions and clears. The counter is blank for
            // empty text and otherwise shows length/limit. The limit is the max of the first
            // LengthFilter, or 30 when there is none or the API level is below 21. For example, 5
            // characters with no filter shows "5/30".
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                val content = s.toString()
                Logger.log("content is $content")
                presenter.searchWithKeyword(column, content.toSimpleChineseString())
                findViewCached<AppCompatTextView>(R.id.tv_input_count).text = if (s?.isEmpty() == true) {
                    ""
                } else {
                    val maxInput = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        inputEditText.filters.filterIsInstance<InputFilter.LengthFilter>()
                            .firstOrNull()?.max ?: 30
                    } else 30
                    "${s?.length}/$maxInput"
                }
            }
        })
        // The soft keyboard is requested only when presenter.currentPageIndex is 2; otherwise
        // focus alone does not open it.
        inputEditText.setOnFocusChangeListener { v, hasFocus ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (hasFocus && presenter.currentPageIndex == 2) {
                imm.showSoftInput(v, 0)
            }
        }

        // FOCUS_SCROLL_ITEM scrolls the grid to keep the focused item visible. The load-more
        // listener asks for the same column again, and later pages arrive through showResults,
        // which appends them.
        searchGrid.setNumColumns(4)
        searchGrid.focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ITEM
        searchGrid.setItemSpacing(resources.getDimensionPixelSize(R.dimen.px24))
        searchGrid.setGravity(Gravity.CENTER_HORIZONTAL)
        searchGrid.adapter = searchAdapter
        searchGrid.addLoadMoreListener {
            presenter.onColumnChanged(column)
        }

        // The three tabs send indices 0, 1 and 2, which match the inner, voice and system panels
        // that showTotal toggles. The voice tab is hidden when voice search is unavailable.
        try {
            findViewCached<AppCompatTextView>(R.id.tv_ime_inner).setOnClickListener {
                presenter.onSortChanged(0)
            }
            findViewCached<AppCompatTextView>(
                R.id.tv_ime_voice
            ).visibility = if (VoiceSearch.instance.isVoiceSearchAble) View.VISIBLE else View.GONE
            findViewCached<AppCompatTextView>(R.id.tv_ime_voice).setOnClickListener {
                presenter.onSortChanged(1)
            }
            findViewCached<AppCompatTextView>(R.id.tv_ime_sys).setOnClickListener {
                presenter.onSortChanged(2)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewCached<BaseGridView>(
            R.id.tvgv_ime_list
        ).setItemSpacing(resources.getDimension(R.dimen.px12).toInt())
        languageList.setItemSpacing(resources.getDimension(R.dimen.px12).toInt())
        // Moving up from the recommended input-method row lands on the text box.
        findViewCached<View>(R.id.v_recommend_ime).nextFocusUpId = findViewCached<AppCompatEditText>(
            R.id.edt_input
        ).id
        // The listener sees every focus change in the window, but it calls onSearchStart only when
        // the new focus is inside the key grid.
        charContainer.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            if (charContainer.findFocus() == newFocus) {
                presenter.onSearchStart()
            }
        }

        // Indicators start off and the presenter is loaded last, so every listener above exists
        // before any callback arrives.
        showLoading2(false)
        setSearchEnabled(false)
        presenter.load()
    }

    /**
     * Replaces the adapter on each call. A click sends the chosen InputMethodInfo id to
     * onQueryChanged.
     */
    override fun showInputMethods(others: List<InputMethodInfo>) {
        val progressBar = findViewCached<TvVerticalGridView>(R.id.tvgv_ime_list)
        progressBar.adapter = StateRecyclerAdapter(others, { parent, _ -> imeItemFactory(parent) }).apply {
            setClickListener(object : StateRecyclerAdapter.ItemClickListener {
                override fun onClick(holder: RecyclerView.ViewHolder) {
                    val data = others[holder.adapterPosition]
                    presenter.onQueryChanged(data.id)
                }
            })
        }
    }

    /**
     * A click maps the row position into a value array. IFLYTEK uses language_value and every
     * other type uses language_gcp_value, so the list must be in the same order as that array. The
     * value goes both to the recognizer and to onKeywordChanged.
     */
    override fun showSearchHistory(languages: List<String>) {
        languageList.adapter = StateRecyclerAdapter(languages, { parent, _ -> languageItemFactory(parent) }).apply {
            setClickListener(object : StateRecyclerAdapter.ItemClickListener {
                override fun onClick(holder: RecyclerView.ViewHolder) {
                    Logger.log("holder.adapterPosition is ${holder.adapterPosition}")
                    val keyword = when (VoiceSearch.instance.type) {
                        RecognizerStrategy.RecognizerType.IFLYTEK -> {
                            resources.getStringArray(R.array.language_value)[holder.adapterPosition]
                        }

                        else -> {
                            resources.getStringArray(R.array.language_gcp_value)[holder.adapterPosition]
                        }
                    }
                    VoiceSearch.instance.recognizerContext?.setLanguage(keyword)
                    Logger.log("Language $keyword")
                    presenter.onKeywordChanged(keyword)
                }
            })
        }
    }

    /**
     * The default language is the helper's tag when the app is ready, otherwise the stored value
     * or "". If that is not in the active array, it becomes "mandarin"; for example, an empty
     * stored value gives "mandarin". The chosen value is set on the recognizer, and its row is
     * then the only one marked selected.
     */
    override fun showSearchHint() {
        //默认輸入法模式
        val defIme = if (VodAppState.isAppReady) VoiceLanguageHelper.getTag() else voiceLanguageStore.getValue() ?: ""
        //默认输入法不在语言范围内,设置为默认中文
        Logger.log("getdefvl $defIme")
        val language = if  (VoiceSearch.instance.isUseGcpStt) {
            resources.getStringArray(R.array.language_gcp_value)
        } else {
            resources.getStringArray(R.array.language_value)
        }
        val resultIme = if (language.indexOf(defIme) >= 0) defIme else "mandarin"
        VoiceSearch.instance.recognizerContext?.setLanguage(resultIme)

        Logger.log("defIme is $resultIme")
        Logger.log(" VoiceModule.language is ${VoiceSearch.instance.language}")
        languageList.adapter?.apply {
            try {
                if (this is StateRecyclerAdapter<*, *>) {
                    // All rows are cleared first, so if the index lookup gives -1 no row stays
                    // selected.
                    setStateForAllFromPairs("select" to false)
                    Logger.log("data is ${this.getItemsCopy()}")
                    val resultFirst = if (VoiceSearch.instance.isUseGcpStt) {
                        baseContext.resources.getStringArray(R.array.language_gcp_value).indexOf(resultIme)
                    } else {
                        baseContext.resources.getStringArray(R.array.language_value).indexOf(resultIme)
                    }
                    Logger.log("indexOfFirst is $resultFirst")
                    if (resultFirst >= 0) {
                        setStateFromPairs(resultFirst, "select" to true)
                    }
                }
            } catch (throwable: Throwable) {

            }
        }
    }

    /**
     * Marks the default input method as selected, both on the recommended row and in the list,
     * then focuses the text box. When the app is not ready and nothing is stored, the default is
     * "mandarin". It is compared against InputMethodInfo.id.
     */
    override fun hideKeyboard() {
        Logger.log("isBinderVoiceLanguageService is ${VodAppState.isAppReady}")
        //默认輸入法模式
        val defIme = if (VodAppState.isAppReady) VoiceLanguageHelper.getTag() else voiceLanguageStore.getValue() ?: "mandarin"
        Logger.log("defIme is $defIme")
        val recommend = findViewCached<View>(R.id.v_recommend_ime)
        val recommendImIcon = recommend.findViewById<AppCompatTextView>(R.id.tv_ime_name)
        // The tag is set by onInputMethodChanged; a null tag never matches, so the row shows as
        // unselected.
        recommendImIcon.isSelected = (cast<InputMethodInfo>(recommend.tag)?.id == defIme)
        val recommendSelected = recommend.findViewById<AppCompatImageView>(R.id.iv_ime_selected)
        recommendSelected.visibility = if (cast<InputMethodInfo>(recommend.tag)?.id == defIme) View.VISIBLE else View.GONE
        val cl = findViewCached<TvVerticalGridView>(R.id.tvgv_ime_list)
        cl.adapter?.apply {
            try {
                if (this is StateRecyclerAdapter<*, *>) {
                    setStateForAllFromPairs("select" to false)

                    // Assumes this adapter holds InputMethodInfo items, as installed by
                    // showInputMethods.
                    val resultFirst = (this as StateRecyclerAdapter<InputMethodInfo, *>).getItemsCopy()
                        .indexOfFirst { ime -> ime.id == defIme }

                    if (resultFirst >= 0) {
                        setStateFromPairs(resultFirst, "select" to true)
                    }
                }
            } catch (throwable: Throwable) {

            }
        }
        // The focus request is posted, so it runs after the current batch of view updates.
        inputEditText.post {
            findViewCached<AppCompatEditText>(R.id.edt_input).apply {
                requestFocusFromTouch()
            }
        }
    }

    /**
     * Shows the load-completed state for 3000 ms, then the handler hides it again.
     */
    override fun showEmpty() {
        findViewCached<SideLoading>(R.id.sl_loading).showLoadCompleted(true)
        handler.postDelayed({
            findViewCached<SideLoading>(R.id.sl_loading).showLoadCompleted(false)
        }, 3000)
    }

    /**
     * The count is read before clearing, so notifyItemRangeRemoved covers every old row. For
     * example, 12 items removes positions 0 to 11.
     */
    override fun showNoResult() {
        searchAdapter.apply {
            val itemsCount = itemCount
            clearItems()
            notifyItemRangeRemoved(0, itemsCount)
        }
    }

    override fun showResults(data: List<Album>) {
        searchAdapter.append(data)

        // Focus jumps to the results only when the page index is 1 and the batch is non-empty.
        // Otherwise it stays on the keys or the input.
        if (presenter.currentPageIndex == 1 && data.isNotEmpty()) {
            searchGrid.requestFocus()
        }
    }

    /**
     * Search-enabled state is shown only through the SideLoading spinner.
     */
    override fun setSearchEnabled(enabled: Boolean) {
        findViewCached<SideLoading>(R.id.sl_loading).showLoading(enabled)
    }

    /**
     * Stores the info in the view's tag for hideKeyboard to compare, and a click on the row
     * selects that method through onQueryChanged.
     */
    override fun onInputMethodChanged(recommend: InputMethodInfo) {
        val defIme = findViewCached<View>(R.id.v_recommend_ime)
        defIme.tag = recommend
        val imIcon = defIme.findViewById<AppCompatImageView>(R.id.iv_ime_icon)
        imIcon.setImageDrawable(recommend.loadIcon(packageManager))
        val imName = defIme.findViewById<AppCompatTextView>(R.id.tv_ime_name)
        imName.text = recommend.loadLabel(packageManager)
        defIme.setOnClickListener {
            presenter.onQueryChanged(recommend.id)
        }
    }

    /**
     * The values 0, 1 and 2 each show exactly one panel and select its tab, and any other value
     * hides all three. The system keyboard opens on focus only for 2, and only on API 21 and
     * above.
     */
    override fun showTotal(total: Int) {
        findViewCached<LinearLayout>(R.id.ll_ime_voice).visibility = if (total == 1) View.VISIBLE else View.GONE
        findViewCached<ScrollView>(R.id.sv_ime_inner).visibility = if (total == 0) View.VISIBLE else View.GONE
        findViewCached<LinearLayout>(R.id.ll_ime_sys).visibility = if (total == 2) View.VISIBLE else View.GONE
        findViewCached<AppCompatTextView>(R.id.tv_ime_inner).isSelected = (total == 0)
        findViewCached<AppCompatTextView>(R.id.tv_ime_voice).isSelected = (total == 1)
        findViewCached<AppCompatTextView>(R.id.tv_ime_sys).isSelected = (total == 2)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            inputEditText.showSoftInputOnFocus = total == 2
        }
    }

    /**
     * Reuses the no-result text view; enabling it always resets the text to the no-result string.
     */
    override fun setVoiceEnabled(enabled: Boolean) {
        noResultView.visibility = if (enabled) {
            noResultView.text = getString(R.string.no_search_result)
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Overwrites the same no-result view with the error message, which can be null.
     */
    override fun showError(error: Throwable, onRetry: (() -> Unit)?) {
        noResultView.apply {
            visibility = View.VISIBLE
            text = error.message
        }
    }

    /**
     * When the toVoiceSearch extra is true, recognition starts as soon as the activity is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        voiceSearch = intent.getBooleanExtra("toVoiceSearch", false)
        //进入语音搜索,直接开启语音搜索
        if (voiceSearch) {
            startVoiceSearch()
        }
    }

    /**
     * When the text box lacks focus, a key press is matched to the hot keys whose code ends with
     * the key's display label, and the first match's code is appended. With no match, first()
     * throws inside runCatching and nothing is appended. DEL outside the box acts like the delete
     * button. The event always goes on to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        event.apply {
            if (action == KeyEvent.ACTION_DOWN) {
                if (!inputEditText.hasFocus()) {
                    searchKeys.filter { it.code.last() == displayLabel }.run {
                        runCatching {
                            inputEditText.append(first().code)
                        }
                    }
                }

                if (!inputEditText.isFocused && keyCode == KeyEvent.KEYCODE_DEL) {
                    deleteContainer.performClick()
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun showHotKeys(list: List<SearchKey>) {
        // The key list is replaced, but the views below are added to whatever the grid already
        // holds.
        searchKeys.clear()
        searchKeys.addAll(list)
        list.forEachIndexed { index, searchKey ->
            val view = LayoutInflater.from(this).inflate(R.layout.layout_search_key, charContainer, false)
            view.findViewById<TextView>(R.id.tv_key).text = searchKey.display
            view.tag = searchKey
            view.setOnClickListener {
                val selectOne = it.tag as SearchKey
                inputEditText.append(selectOne.code)
            }
            // Weight 1 on both the row and column specs makes the keys share the grid's space
            // evenly.
            val params = GridLayout.LayoutParams().apply {
                topMargin = resources.getDimension(R.dimen.px3).toInt()
                bottomMargin = resources.getDimension(R.dimen.px3).toInt()
                leftMargin = resources.getDimension(R.dimen.px3).toInt()
                rightMargin = resources.getDimension(R.dimen.px3).toInt()
                rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            }
            charContainer.addView(view, params)
        }
    }

    /**
     * The search and voice-assist keys start recognition and consume the key-up; every other key
     * goes to the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return when(keyCode) {
            KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_VOICE_ASSIST -> {
                Logger.log("onKeyDown VoiceModule.start")
                startVoiceSearch()
                true
            }
            else -> super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Only visibility is affected; the message argument is not shown.
     */
    override fun showLoading2(show: Boolean, message: CharSequence?) {
        loadingView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The first back press moves focus to the clear button, and the activity closes only when the
     * clear button already has focus.
     */
    override fun onBackPressed() {
        if (!clearContainer.hasFocus()) {
            clearContainer.requestFocus()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Each character matching chinesePattern (U+4E00–U+9FA5) is replaced by the trimmed result of
     * ChineseUtils.toSimplified. Every other character is kept unless trimming empties it, so spaces are dropped:
     * "a b" becomes "ab". If anything throws, the unchanged input is returned.
     */
    fun String.toSimpleChineseString(): String {
        val transform = try {
            val sb = StringBuilder()
            // Conversion runs one character at a time, so each CJK character is simplified alone
            // rather than as part of a phrase.
            val list = toCharArray().map {
                if (chinesePattern.matches(String(charArrayOf(it)))) {
                    ChineseUtils.toSimplified(it.toString()).trim()
                } else if ('0' <= it && it <= '9') {
                    " $it".trim()
                } else {
                    "$it".trim()
                }
            }
            list.forEach {
                sb.append(it)
            }
            sb.toString().trim()
        } catch (e: Exception) {
            e.printStackTrace()
            this
        }
        return transform
    }

    /**
     * Handler callbacks are dropped and the recognizer is cancelled and stopped, which undoes what
     * startVoiceSearch set up.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        VoiceSearch.instance.recognizerContext?.cancelRecognizer()
        VoiceSearch.instance.recognizerContext?.let {
            RecognitionLauncher.stopRecognition(it.getType())
        }
    }

    //缓存查找过的View
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewCached(i: Int): T {
        // A null result from findViewById is stored but looks the same as a miss, so it is looked
        // up again on the next call. The cast to T is unchecked, so a wrong type fails only where
        // the caller uses the result.
        if (viewCache == null) viewCache = HashMap()
        var t: T? = viewCache!![i] as T?
        if (t == null) {
            t = findViewById<View>(i) as T
            viewCache!![i] = t
        }
        return t as T
    }
}
