/*
 * Service exception with a fixed code whose description is a JSON map from language tag to
 * message. Each message asks the user to switch networks, and SvcException localizes the text when
 * the message is read.
 */
package com.xyz.base.service.security

class NetworkAbnormalException : SvcException(
    "E200003",
    "{\"zh-CN\":\"网络异常，请更换其它网络\"," +
            "\"zh-TW\":\"網絡異常，請更換其它網絡\"," +
            "\"zh-HK\":\"網絡異常，請更換其它網絡\"," +
            "\"en\":\"The network is abnormal, please change another network\"," +
            "\"in\":\"Jaringan tidak normal, harap ubah jaringan lain\"," +
            "\"ms\":\"Rangkaian tidak normal, sila ubah rangkaian lain\"," +
            "\"fil\":\"Abnormal ang network, mangyaring palitan ang isa pang network\"," +
            "\"th\":\"เครือข่ายผิดปกติโปรดเปลี่ยนเครือข่ายอื่น\"}"
)
