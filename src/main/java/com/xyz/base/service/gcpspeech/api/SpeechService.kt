package com.xyz.base.service.gcpspeech.api

import com.xyz.base.service.gcpspeech.bean.SpeechBody
import com.xyz.base.service.gcpspeech.bean.SpeechResult
import m.a.e
import s.b0.a
import s.b0.o_2
import s.b0.t

/**
 * Each call sends the key separately from the body; no default is supplied.
 */
interface SpeechService {
    @o_2("/v1p1beta1/speech:recognize")
    fun recognize(@t("key") key:String, @a body: SpeechBody): e<SpeechResult>
}
