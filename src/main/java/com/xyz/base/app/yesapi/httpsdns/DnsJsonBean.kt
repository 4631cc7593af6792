package com.xyz.base.app.yesapi.httpsdns

import com.google.gson.annotations.SerializedName

/**
 * DNS-over-HTTPS JSON answer (application/dns-json), the fields the resolvers read.
 */
class DnsJsonBean {
    @SerializedName("Answer")
    var answer: List<AnswerBean>? = null

    class AnswerBean {
        var type: Int = 0
        var data: String? = null
        @SerializedName("TTL")
        var ttl: Int = 0
    }
}
