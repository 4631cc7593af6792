/*
 * Service exception with a fixed code. Its description is a JSON map from language tag to message,
 * which SvcException.getDescription localizes.
 */
package com.xyz.base.service.security

class DataAbnormalException : SvcException(
    "E200002",
    "{\"zh-CN\":\"数据异常\"," +
            "\"zh-TW\":\"數據異常\"," +
            "\"zh-HK\":\"數據異常\"," +
            "\"en\":\"Abnormal data\"," +
            "\"in\":\"Data tidak normal\"," +
            "\"ms\":\"Data tidak normal\"," +
            "\"fil\":\"Hindi normal na data\"," +
            "\"th\":\"ข้อมูลผิดปกติ\"}"
)
