/*
 * Holds a speech recognition response: an error part, a list of results, or both. Each result
 * carries a language code and alternatives with a transcript and a confidence. Every field keeps
 * its null or zero default unless it is set.
 */
package com.xyz.base.service.gcpspeech.bean

import java.io.Serializable

class SpeechResult: Serializable {
    var error: ErrorBean? = null
    var results: List<ResultsBean>? = null

    override fun toString(): String {
        return "SpeechResult(error=$error, results=$results)"
    }


    class ErrorBean{
        var code: Int = 0
        var message: String? = null
        var status: String? = null

        override fun toString(): String {
            return "ErrorBean(code=$code, message=$message, status=$status)"
        }
    }
    class ResultsBean {
        var languageCode: String? = null
        var alternatives: List<AlternativesBean>? = null


        override fun toString(): String {
            return "ResultsBean(languageCode=$languageCode, alternatives=$alternatives)"
        }

        class AlternativesBean {
            var transcript: String? = null
            /**
             * Stays 0.0 unless a confidence value is set.
             */
            var confidence: Double = 0.toDouble()

            override fun toString(): String {
                return "AlternativesBean(transcript=$transcript, confidence=$confidence)"
            }
        }
    }
}
