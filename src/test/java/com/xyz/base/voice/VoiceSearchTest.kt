package com.xyz.base.voice

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import com.xyz.api.voicelan.VoiceLanguageHelper
import com.xyz.base.reporter.manager.ReporterManager
import com.xyz.base.voice.recognizer.RecognitionLauncher
import com.xyz.base.voice.recognizer.strategy.GoogleRecognizer
import com.xyz.base.voice.recognizer.strategy.IflytekRecognizer
import com.xyz.base.voice.recognizer.strategy.RecognizerStrategy.RecognizerType
import com.xyz.base.voice.widget.RecognizerDialog
import com.xyz.module.support.SupportTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import stubs.server.StubServer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler
import java.util.Locale

/** The host's internet as VoiceSearch's connectivity check sees it: https connections succeed only while online. */
object TestInternet {
    @Volatile
    var online = false

    init {
        runCatching {
            URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") Handler else null }
        }
    }

    private object Handler : URLStreamHandler() {
        override fun openConnection(u: URL) = object : HttpURLConnection(u) {
            override fun connect() {
                if (!online) throw IOException("offline")
                connected = true
            }
            override fun disconnect() {}
            override fun usingProxy() = false
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class VoiceSearchTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.start()
        // The start-up's own connectivity check (VodAppState -> VoiceSearch.initialize) answers on the main thread;
        // it lands first, so that it can't override the choice a test makes.
        val startUp = VoiceSearch.recognizerContext
        SupportTestHost.waitFor(8) { VoiceSearch.recognizerContext !== startUp }
    }

    @After
    fun offline() {
        TestInternet.online = false
    }

    private fun voiceReports() = ReporterManager.appDB.eventInfoDao.queryEventsBetween(0L, Long.MAX_VALUE, 1000)
        .blockingGet().filter { it.type == 11 }

    private fun initialize(online: Boolean, platformRecognizer: Boolean) {
        TestInternet.online = online
        if (platformRecognizer) {
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE),
                ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "com.google.android.tts"; name = "Recognition" } })
        }
        val before = VoiceSearch.recognizerContext
        VoiceSearch.initialize(app)
        assertTrue(SupportTestHost.waitFor(15) { VoiceSearch.recognizerContext.let { it != null && it !== before } })
    }

    /** J47: online with a platform recognizer picks Google; its words reach the caller and are reported as a success. */
    @Test
    fun platformRecognizerWordsBecomeTheSearchText() {
        initialize(online = true, platformRecognizer = true)
        assertEquals(RecognizerType.GOOGLE, VoiceSearch.type)
        assertTrue(VoiceSearch.recognizerContext!!.getStrategy() is GoogleRecognizer)

        val activity = Robolectric.setupActivity(Activity::class.java)
        var text: String? = null
        RecognitionLauncher.startRecognition(RecognizerType.GOOGLE, activity) { text = it }
        VoiceSearch.recognizerContext!!.startRecognizing()
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnReadyForSpeech(Bundle())
        val dialog = ShadowDialog.getLatestDialog() as RecognizerDialog
        assertTrue(dialog.isShowing)
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("red planet"))
        })
        assertEquals("red planet", text)
        assertFalse(dialog.isShowing)
        val report = voiceReports().single()
        assertTrue(report.businessData, report.businessData.startsWith("0|2|0|"))
        assertEquals("red planet", report.extend)
    }

    /** An empty platform result still reaches the caller ("") and is reported as empty (state 1). */
    @Test
    fun emptyRecognitionIsReportedAsEmpty() {
        initialize(online = true, platformRecognizer = true)
        var text: String? = null
        RecognitionLauncher.startRecognition(RecognizerType.GOOGLE, Robolectric.setupActivity(Activity::class.java)) { text = it }
        VoiceSearch.recognizerContext!!.startRecognizing()
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf())
        })
        assertEquals("", text)
        assertTrue(voiceReports().single().businessData.startsWith("0|2|1|"))
    }

    /** The voice-language service is bound only in the boot wizard's own package, not in another app whose name holds it. */
    @Test
    fun voiceLanguageServiceOnlyInTheBootWizardPackage() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.callara.bootwizard.updater" })
        assertFalse(VoiceLanguageHelper.bindToService(app))
    }

    /** iFlytek asks for Chinese when no language was chosen. */
    @Test
    fun iflytekDefaultsToChinese() {
        assertEquals(Locale.SIMPLIFIED_CHINESE.toString(), IflytekRecognizer().getLanguage())
    }

    /** Offline picks iFlytek (online without a platform recognizer, the app's own recorder); a failed recognition is reported (state 2). */
    @Test
    fun recognizerChoiceAndFailedRecognition() {
        initialize(online = false, platformRecognizer = false)
        assertEquals(RecognizerType.IFLYTEK, VoiceSearch.type)
        assertTrue(VoiceSearch.recognizerContext!!.getStrategy() is IflytekRecognizer)
        RecognitionLauncher.startRecognition(RecognizerType.IFLYTEK, Robolectric.setupActivity(Activity::class.java)) {}
        VoiceSearch.recognizerContext!!.startRecognizing()
        assertTrue(SupportTestHost.waitFor(5) { voiceReports().isNotEmpty() })
        val report = voiceReports().single()
        assertTrue(report.businessData, report.businessData.startsWith("0|0|2|"))
        assertTrue(report.extend, report.extend.startsWith("|21001"))

        initialize(online = true, platformRecognizer = false)
        assertEquals(RecognizerType.OURSGOOGLE, VoiceSearch.type)
    }
}
