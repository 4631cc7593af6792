/*
 * Holds a speech recognition request in two parts: audio, which carries the content string, and
 * config, which carries encoding, language, sample rate, alternate languages and model. The
 * companion apply builds a complete body in one call and fills both parts. A body built by hand
 * keeps audio and config null until they are set.
 */
package com.xyz.base.service.gcpspeech.bean

import java.io.Serializable

class SpeechBody: Serializable {
    var audio: AudioBean? = null
    var config: ConfigBean? = null

    override fun toString(): String {
        return "SpeechBody(audio=$audio, config=$config)"
    }


    class AudioBean {
        var content: String? = null

        override fun toString(): String {
            return "AudioBean(content=$content)"
        }
    }

    class ConfigBean {
        var encoding: String? = null
        var languageCode: String? = null
        /**
         * Zero until set; apply always overwrites it with the caller's rate.
         */
        var sampleRateHertz = 0

        var alternativeLanguageCodes: List<String> = emptyList()

        /**
         * apply never sets this, so every body it builds keeps this default model.
         */
        var model: String = "command_and_search"

        override fun toString(): String {
            return "ConfigBean(encoding=$encoding, languageCode=$languageCode, sampleRateHertz=$sampleRateHertz, alternativeLanguageCodes=$alternativeLanguageCodes, model='$model')"
        }

    }

    companion object {
        fun apply(content:String, encoding:String, languageCode:String, sampleRateHertz:Int, alternativeLanguageCodes: List<String>):SpeechBody {
            val body = SpeechBody()

            val audio = AudioBean()
            audio.content = content
            body.audio = audio

            val config = ConfigBean()
            config.encoding = encoding
            config.languageCode = languageCode
            config.sampleRateHertz = sampleRateHertz
            config.alternativeLanguageCodes = alternativeLanguageCodes
            body.config = config

            return body
        }
    }
}
