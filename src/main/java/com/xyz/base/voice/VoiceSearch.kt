/*
 * Holds the app-wide voice search state and picks one speech recognizer engine for it. initialize
 * stores the context and returns early when the voice_search_able resource is off. Otherwise it
 * runs a one-shot internet check, and the answer sets isUseGcpStt and type. createRecognizerByType
 * then wraps the matching strategy in recognizerContext and initialises it, while a failed check
 * falls back to the IFLYTEK engine. Context-backed properties and recognizer creation use
 * context!!, so they need initialize to have run first.
 */
package com.xyz.base.voice

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.speech.SpeechRecognizer
import com.iflytek.cloud.InitListener
import com.xyz.base.app.rx.RxHelper
import com.xyz.base.utils.Logger
import com.xyz.base.utils.NetworkUtils
import com.xyz.base.voice.recognizer.strategy.GoogleRecognizer
import com.xyz.base.voice.recognizer.strategy.IflytekRecognizer
import com.xyz.base.voice.recognizer.strategy.OursGoogleRecognizerStrategy
import com.xyz.base.voice.recognizer.strategy.RecognizerStrategy
import com.xyz.base.voice.recognizer.strategy.RecognizerStrategyDelegate
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File
import java.util.Locale

object VoiceSearch {
    /**
     * Stays null until the connectivity check answers, and stays null for good when voice search
     * is disabled in resources.
     */
    var recognizerContext: RecognizerStrategyDelegate? = null
        private set
    private var useGcpStt = false
    /** The search page reads the holder Java-style, as VoiceSearch.instance. */
    val instance: VoiceSearch
        get() = this
    /**
     * Starts as IFLYTEK and is overwritten by ConnectivityCallback or ErrorCallback before each
     * recognizer is built.
     */
    var type: RecognizerStrategy.RecognizerType = RecognizerStrategy.RecognizerType.IFLYTEK
    private var context: Context? = null
    val timeout = 10L
    /**
     * Each read creates the Audio folder under the external cache dir if needed and returns the
     * ideal.wav path inside it. Before initialize, context is null and java.io.File treats a null
     * parent as absent, so the path becomes a relative Audio/ideal.wav.
     */
    val audioPath: String
        get() {
            val path = File(context?.externalCacheDir, "Audio")
            if (path.exists()?.not() ?: true) {
                path.mkdirs()
            }
            return File(path, "ideal.wav").absolutePath.apply {
                Logger.log(this)
            }
        }
    val language = Locale.SIMPLIFIED_CHINESE.toString()
    val alternativeLanguageCodes: Array<String>
        get() = context!!.resources.getStringArray(R.array.voice_alternative_language_codes)
    val isVoiceSearchAble: Boolean
        get() = context!!.resources.getBoolean(R.bool.voice_search_able)

    var isUseGcpStt: Boolean
        get() = useGcpStt
        set(value) {
            useGcpStt = value
        }

    init {
        Environment.getExternalStorageDirectory()
            .toString() + "/msc/iat.wav"
        Locale.SIMPLIFIED_CHINESE.toString()
        InitCallback
    }

    private object InitCallback : InitListener {
        override fun onInit(code: Int) {
            Logger.log("SpeechRecognizer init() code = $code")
        }

    }

    /**
     * Builds a new delegate on every call, replacing any earlier one, then calls init on it.
     * context!! throws if initialize has not stored a context.
     */
    private fun createRecognizerByType() {
        Logger.log("createContextByType")
        recognizerContext = RecognizerStrategyDelegate(
            when (type) {
                RecognizerStrategy.RecognizerType.IFLYTEK -> IflytekRecognizer()
                RecognizerStrategy.RecognizerType.GOOGLE -> GoogleRecognizer()
                RecognizerStrategy.RecognizerType.OURSGOOGLE -> OursGoogleRecognizerStrategy()
            }
        )
        Logger.log("recognizerContext init")
        recognizerContext?.init(this.context!!)
    }

    @SuppressLint("CheckResult")
    fun initialize(context: Context) {
        this.context = context
        Logger.log("voiceSearchAble $isVoiceSearchAble")
        if (!isVoiceSearchAble) return
        // This resource value is only a starting point, because ConnectivityCallback replaces it
        // with the connectivity result.
        this.useGcpStt = this.context!!.resources.getBoolean(R.bool.voice_use_gcp_stt)
        Logger.log("voiceUseGcpstt $useGcpStt")
        // The recognizer engine is picked once the connectivity check has answered
        Flowable.create(ConnectivityCheck, BackpressureStrategy.BUFFER)
                .compose(RxHelper.defaultTransformer())
                .subscribe(ConnectivityCallback(context), ErrorCallback, EmptyAction)
    }

    private object ConnectivityCheck : FlowableOnSubscribe<Boolean> {
        override fun subscribe(it: FlowableEmitter<Boolean>) {
            it.onNext(NetworkUtils.hasInternetAccess())
        }
    }

    /**
     * Maps the check to an engine: no access gives IFLYTEK, access plus an available platform
     * recognizer gives GOOGLE, and access without one gives OURSGOOGLE. For example, true with
     * isRecognitionAvailable false picks OURSGOOGLE.
     */
    private class ConnectivityCallback(private val context: Context) : Consumer<Boolean> {
        override fun accept(canConnectGoogle: Boolean) {
            Logger.log("NetworkUtils.canConnectGoogle() is $canConnectGoogle")
            isUseGcpStt = canConnectGoogle
            type = when {
                !canConnectGoogle -> RecognizerStrategy.RecognizerType.IFLYTEK
                SpeechRecognizer.isRecognitionAvailable(context) -> RecognizerStrategy.RecognizerType.GOOGLE
                else -> RecognizerStrategy.RecognizerType.OURSGOOGLE
            }
            createRecognizerByType()
        }
    }

    /**
     * An exception during the check, such as one thrown from hasInternetAccess, still yields a
     * recognizer using IFLYTEK, while isUseGcpStt keeps the value read from resources.
     */
    private object ErrorCallback : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
            type = RecognizerStrategy.RecognizerType.IFLYTEK
            createRecognizerByType()
        }
    }

    private object EmptyAction : Action {
        override fun run() {
        }
    }
}
