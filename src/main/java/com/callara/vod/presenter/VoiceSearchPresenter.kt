/*
 * Drives a voice and keyword search screen: it runs keyword searches through an inner SearchTask,
 * pages through results, and loads hot keywords, search history and the list of input methods for
 * the view. Only one SearchTask is current at a time, and a new search cancels the previous one
 * first. The presenter and the task share the paging fields currentPage, totalPages and
 * endReached, and the searchDisposable subscription. Each page response updates the paging fields,
 * and loadNextPage reads them. cancelSearch and onRelease tear down both the task's subscription
 * and the paging subscription.
 */
package com.callara.vod.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import com.callara.vod.contract.SearchModel
import com.callara.vod.contract.SearchPresenter
import com.callara.vod.contract.SearchView
import com.callara.vodlib.R
import com.xyz.api.voicelan.VoiceLanguageHelper
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.utils.DeviceIdStore
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Column
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.Locale
import java.util.concurrent.TimeUnit

class VoiceSearchPresenter(context: Context, view: SearchView, model: SearchModel) :
    DisposablePresenter<SearchView, SearchModel>(context, view, model), SearchPresenter {

    /**
     * Both fields are set from each page response, and loadNextPage compares them to decide
     * whether another page exists.
     */
    private var currentPage = 0
    private var totalPages = 0
    /**
     * Holds the subscription for next-page loads, which is separate from the task's first-page
     * subscription. cancelSearch and onRelease dispose it.
     */
    private var searchDisposable: Disposable? = null
    private var currentSearch: SearchTask? = null
    /**
     * Created only on first use, which is the first onKeywordChanged call.
     */
    private val languageStore: DeviceIdStore by lazy {
        DeviceIdStore(context, "DefaultVoiceLanguage")
    }
    /**
     * Set once showEmpty has been shown, so repeated end-of-list calls show it only once.
     * cancelSearch clears it.
     */
    private var endReached: Boolean = false

    /**
     * 搜索专辑
     * @param channel 搜索频道
     * @param key 搜索关键字
     */
    override fun searchWithKeyword(channel: Column?, key: String) {
        // The old task is cancelled before the new one is built, so its callbacks stop updating
        // the view.
        currentSearch?.cancelSearch()
        currentSearch = SearchTask(channel, key).also { it.startSearch() }
    }

    override fun onColumnChanged(column: Column?) {
        // Delegates to the current task's paging. With no task, this does nothing.
        currentSearch?.loadNextPage()
    }

    override val currentPageIndex: Int
        get() = model!!.sortType

    override fun onSearchStart() {
        // restart cancels the task and then starts it again with the same channel and key.
        if (currentSearch?.isFinished() == true) {
            currentSearch?.restart()
        }
    }

    override fun onKeywordChanged(language: String) {
        Logger.d("setDefaultVoiceLanguage $language")
        // The chosen language is saved first and then applied to the voice helper.
        languageStore.setValue(language)
        VoiceLanguageHelper.setTag(language)
        view?.showSearchHint()
    }

    override fun onSortChanged(sort: Int) {
        model!!.sortType = sort
        view!!.showTotal(sort)
    }

    @SuppressLint("CheckResult")
    override fun load() {
        model!!.loadHotSearchKeys()
            .compose(RxHelper.defaultTransformer())
            .subscribe(Consumer { keywords ->
                view!!.showHotKeys(keywords)
            })
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE)
        try {
            // Looks up isAuxiliaryIme by reflection. If the lookup or any later step throws, the
            // catch below skips the whole input method block.
            val auxIme = InputMethodInfo::class.java.getMethod("isAuxiliaryIme")
            // Keeps only input methods that are not auxiliary and have a positive default resource
            // id.
            val prototypeIme =
                (inputManager as InputMethodManager).inputMethodList.filter { auxIme.invoke(it) != true }
                    .filter { it.isDefaultResourceId > 0 } // 可用的
            // Prefers the method whose id equals model.searchHint, else the first one. An empty
            // list makes the index throw, which the catch absorbs.
            val supported = prototypeIme.find { it.id == model.searchHint }
                ?: prototypeIme[0]
            // The remaining methods, minus the selected one, are offered as alternatives.
            val imeDisplay = prototypeIme.filter { it.id != supported.id }
            view?.onInputMethodChanged(supported)
            view?.showInputMethods(imeDisplay)
            view?.hideKeyboard()
            view?.showSearchHint()
        } catch (e: Throwable) {
        }
        // Runs whatever the outcome of the input method block.
        view?.showTotal(model!!.sortType)
        // History keywords are mapped to language display names before showing. Errors and
        // completion are ignored.
        model!!.loadHistoryKeywords()
            .map(LanguageNameMapper)
            .subscribe(Consumer { keywords ->
                view?.showSearchHistory(keywords)
                view?.showSearchHint()
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {}
            }, object : Action {
                override fun run() {}
            })
    }

    override fun onQueryChanged(inputMethod: String) {
        try {
            // Writing a secure setting needs a system-level permission. A SecurityException lands
            // in the catch, and finally hides the keyboard either way.
            Settings.Secure.putString(
                context!!.contentResolver,
                Settings.Secure.DEFAULT_INPUT_METHOD,
                inputMethod
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            view?.hideKeyboard()
        }
    }

    override fun onRelease() {
        super.onRelease()
        // The task is cancelled first, then the paging subscription is disposed.
        currentSearch?.cancelSearch()
        searchDisposable?.dispose()
    }

    private inner class SearchTask(
        private val channel: Column?,
        private val key: String
    ) {
        private var disposable: Disposable? = null

        init {
            Logger.d("Build search >>>  $channel, $key")
        }

        /**
         * Returns true when no first-page subscription exists, for example when the key was too
         * short. It also returns true while the held subscription is not yet disposed.
         */
        fun isFinished(): Boolean = disposable == null || disposable?.isDisposed == false

        fun loadNextPage() {
            // Example: with totalPages 3 and currentPage 3, no request is made and the empty state
            // is shown once.
            if (currentPage >= totalPages) {
                if (!endReached) {
                    view!!.showEmpty()
                    endReached = true
                }
                return
            }
            searchDisposable?.dispose()
            // Requests the page after the last received one, 40 items per page. For example,
            // currentPage 1 requests page 2.
            searchDisposable = model!!.searchPage(channel, key, currentPage + 1, 40)
                .compose(RxHelper.defaultTransformer())
                .doOnSubscribe(Consumer { view!!.setSearchEnabled(true) })
                .subscribe(Consumer { pageInfo ->
                    totalPages = pageInfo.totalPage
                    currentPage = pageInfo.currentPage
                    view?.showResults(pageInfo.data)
                }, Consumer { tr ->
                    tr.printStackTrace()
                    view!!.setSearchEnabled(false)
                }, Action { view!!.setSearchEnabled(false) })
        }

        /**
         * 重置搜索
         */
        fun restart() {
            cancelSearch()
            startSearch()
        }

        fun startSearch() {
            // Shows the no-result state, then cancels. Cancelling resets endReached and disposes
            // both subscriptions.
            view?.showNoResult()
            cancelSearch()
            // Keys shorter than two characters, including empty ones, send no request.
            if (key.length >= 2) {
                disposable = DisposableWrapper(
                    key, Flowable.just(1)
                        .debounce(1000, TimeUnit.MILLISECONDS)
                        .flatMap {
                            // A single trigger item passes through debounce into flatMap, which
                            // fetches page 1 with 40 items.
                            model!!.searchPage(channel, key, 1, 40)
                        }
                        .compose(RxHelper.defaultTransformer())
                        .doOnSubscribe(Consumer { view!!.showLoading2(true) })
                        .subscribe(Consumer { pageInfo ->
                            totalPages = pageInfo.totalPage
                            currentPage = pageInfo.currentPage
                            // An empty first page enables voice input instead of showing results.
                            if (pageInfo.data.isEmpty()) {
                                view?.setVoiceEnabled(true)
                            } else {
                                view?.showResults(pageInfo.data)
                            }
                        }, Consumer { tr ->
                            tr.printStackTrace()
                            view!!.showLoading2(false)
                            // The error text is the resource string, a newline, then the
                            // throwable's message.
                            view!!.showError(Error(context.resources.getString(R.string.error_occur) + "\n" + tr.message))
                        }, Action { view!!.showLoading2(false) })
                )
            } else {
                Logger.w("Key is too short for search(<2), ignore search >>> $key")
            }
        }

        /**
         * 取消搜索
         */
        fun cancelSearch() {
            // Cleared so the next search can show the empty state again.
            endReached = false
            view!!.showLoading2(false)
            view!!.setVoiceEnabled(false)
            view?.setSearchEnabled(false)
            disposable?.dispose()
            searchDisposable?.dispose()
        }

        /**
         * Forwards dispose and isDisposed to the wrapped subscription.
         */
        private inner class DisposableWrapper(
            key: String,
            private val disposable: Disposable
        ) : Disposable {
            override fun dispose() {
                disposable.dispose()
            }

            override fun isDisposed(): Boolean {
                return disposable.isDisposed
            }
        }
    }

    companion object {
        /**
         * Turns stored language codes into names written in their own language. The codes
         * "cantonese" and "mandarin" are mapped explicitly.
         */
        private val LanguageNameMapper: Function<List<String>, List<String>> =
            Function<List<String>, List<String>> { it ->
                it.mapTo(mutableListOf()) { input ->
                    when (input) {
                        "cantonese" ->
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // On Lollipop and later, the tag is resolved by Locale. Older
                                // releases use a fixed string.
                                Locale.forLanguageTag("yue-Hant-HK").let {
                                    it.getDisplayName(it)
                                }
                            } else {
                                "粵語 (繁體中文,香港)"
                            }
                        "mandarin" -> "普通话"
                        else -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Underscores become hyphens, so "zh_CN" becomes "zh-CN", and the
                                // locale names itself.
                                Locale.forLanguageTag(input.replace("_", "-")).let {
                                    it.getDisplayName(it)
                                }
                            } else {
                                // Before Lollipop, the code is split into language and country.
                                // For example, "en_US" gives Locale("en", "US"). A single part
                                // leaves the country empty, and any third part is dropped.
                                input.replace("_", "-").split("-").let {
                                    Locale(
                                        if (it.lastIndex >= 0) it[0] else "",
                                        if (1 <= it.lastIndex) it[1] else ""
                                    ).let {
                                        it.getDisplayName(it)
                                    }
                                }
                            }
                        }
                    }
                }
            }
    }
}
