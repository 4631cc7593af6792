/*
 * Process-wide holder of app settings and startup logic. initialize stores the Context and
 * Resources and must run before any other member is used, because the getters read resource flags
 * and strings through the lateinit resources on each call. It then starts the service, database,
 * stats, voice, locale, HDMI and extractor libraries. When given an Application, it also installs
 * a key listener that turns search and voice-assist presses into a jump to the search page. ipInfo
 * and adultContentAllowed are mutable fields written from outside, while isAppReady turns true
 * once the voice language service connects.
 */
package com.callara.vod

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.view.KeyEvent
import android.view.Window
import app.hostcheck.HostChecker
import com.callara.vod.contract.SearchView
import com.callara.vod.player.ProxyStatsManager
import com.callara.vod.report.TimeSummary
import com.callara.vod.store.RealmManager
import com.callara.vod.ui.activity.AlbumSearchActivity
import com.callara.vod.ui.activity.VodActivity
import com.callara.vodlib.R
import com.xyz.api.voicelan.VoiceLanguageHelper
import com.xyz.base.reporter.config.ReporterConfig
import com.xyz.base.reporter.manager.ReporterManager
import com.xyz.base.reporter.strategy.UploadStrategy
import com.xyz.base.service.locate.bean.IpApiBean
import com.xyz.base.utils.Logger
import com.xyz.base.voice.VoiceSearch
import com.xyz.module.support.HdmiHelper
import com.xyz.module.support.window.WindowListenerAdapter
import com.xyz.module.support.window.WindowMonitor
import com.xyz.module.vod.VodServiceInitializer
import com.xyz.module.y2extractor.ExtractorHub
import com.xyz.module.y2extractor.NewPipeExtractor
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import lib.common.locale.core.LocaleHelper

object VodAppState {
    var ipInfo: IpApiBean ?= null
    var adultContentAllowed = false
    /**
     * True if either the runtime flag is set or the resource enables adult search content.
     */
    val isAdultContentEnabled: Boolean
        get() {
            return adultContentAllowed
                    || resources.getBoolean(R.bool.enable_search_adult_content)
        }
    private lateinit var context: Context
    var isAppReady = false
    private lateinit var resources: Resources
    private var productNameProvider: (() -> String) ?= null

    val searchPagePath: String
        get() = resources.getString(R.string.search_page_path)

    val productName: String
        get() {
            // A provider passed to initialize wins; VodApp passes none, so it gets the vod_product
            // string.
            return productNameProvider ?.invoke() ?: resources.getString(R.string.vod_product)
        }

    val settingWindowPath: String
        get() {
            return resources.getString(R.string.setting_window_path)
        }

    val isFoldingSeasonList: Boolean
        get() {
            return resources.getBoolean(R.bool.folding_season_list)
        }

    val isShowProductBackgroundOnMainPage: Boolean
        get() {
            return resources.getBoolean(R.bool.show_product_background_on_main_page)
        }

    val isShowProductTitleOnMainPage: Boolean
        get() {
            return resources.getBoolean(R.bool.showProductTitleOnMainPage)
        }

    val albumItemPath: String
        get() = resources.getString(R.string.album_item_path)

    val detailPagePath: String
        get() = resources.getString(R.string.detail_page_path)

    val mainPagePath: String
        get() = resources.getString(R.string.main_page_path)

    val isChangePlayerEnabled: Boolean
        get() {
            return resources.getBoolean(R.bool.enable_change_player)
        }

    val isChangePlaySpeedEnabled: Boolean
        get() {
            return resources.getBoolean(R.bool.enable_change_play_speed)
        }

    val isVoiceJumpEnabled: Boolean
        get() {
            // Needs both the resource flag and VoiceSearch reporting that voice search is
            // available.
            return resources.getBoolean(R.bool.vod_voice_jump)
                    && VoiceSearch.isVoiceSearchAble
        }

    fun initialize(context: Context, productNameProvider: (() -> String) ?= null) {
        this.resources = context.getResources()
        this.context = context
        this.productNameProvider = productNameProvider

        VodServiceInitializer
                .initialize(context)

        ProxyStatsManager.startMonitor(context)

        // Database setup runs on the io scheduler; initialize returns without waiting for it, and
        // the emitted value is ignored.
        Flowable.create<Boolean>({
            // 初始化数据库
            RealmManager.init(context)
            it.onNext(true)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe()

        // 初始化统计上报
        try {
            // Any failure is logged and the remaining setup continues.
            val builder = ReporterConfig.Builder(context)
            builder.setUploadStrategy(UploadStrategy.LAUNCH_PERIOD_BATCH)
            builder.setAppType(ReporterManager.AppType.VOD)
            ReporterManager.init(builder.build())
            ReporterManager.setTimeSummary(TimeSummary)
            ReporterManager.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //  语音搜索初始化
        VoiceSearch
                .initialize(context)

        //  库的初始化
        HostChecker.init(context)

        LocaleHelper.update(LocaleHelper.current())

        HdmiHelper.init(context)

        VoiceLanguageHelper.bindToService(context)
        // isAppReady stays false until the voice language service connects.
        VoiceLanguageHelper.runWhenConnected {
            isAppReady = true
        }

        ExtractorHub
                .setExtractors(NewPipeExtractor())

        if (context is Application) { // 语音搜索功能的辅助
            WindowMonitor.register(context)
            WindowMonitor.addListener(object : WindowListenerAdapter() {
                override fun onKeyEvent(window: Window, keyEvent: KeyEvent) {
                    // Only key-down events for SEARCH or VOICE_ASSIST count. For example, with
                    // voice jump enabled, a voice-assist press on a detail activity opens the
                    // search page in voice mode and finishes that activity, while the same press
                    // on AlbumSearchActivity is only logged.
                    if (keyEvent.action == KeyEvent.ACTION_DOWN
                            && arrayOf(KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_VOICE_ASSIST)
                                .contains(keyEvent.keyCode)) {
                        // 非搜索页面，且允许语音跳转
                        if (window.context is AlbumSearchActivity) {
                            Logger.d("AlbumSearchActivity")
                        } else if (VodAppState.isVoiceJumpEnabled) {
                            // 非搜索页面，直接跳会搜索页面
                            Logger.d("!AlbumSearchActivity")
                            SearchView.openSearch(window.context, toVoiceSearch = true)
                            Logger.w(this)
                            // The Activity check guards the cast below, since a window's context
                            // need not be an Activity.
                            if (window.context !is VodActivity
                                    && window.context is Activity) { // 唯一例外：当前是vod，需要显示搜索框
                                Logger.d("$this, finish")
                                (window.context as Activity).finish()
                            }
                        }
                    }
                }

            })
        }
    }

    /**
     * Rebinds the voice language service; it relies on initialize having set context, and VodApp
     * calls it when its last activity is destroyed.
     */
    fun restartVoice() {
        VoiceLanguageHelper.bindToService(context)
    }

}
