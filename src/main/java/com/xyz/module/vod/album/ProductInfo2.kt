/*
 * Wraps a ProductBean together with an optional JSON config text read from the app assets,
 * exposing product fields and two values parsed from extension JSON. The factory reads
 * product_cfg.json on each create call, keeping null if the read fails. getExtendData prefers the
 * bean's own extendData and falls back to that asset config.
 */
package com.xyz.module.vod.album

import android.content.Context
import com.xyz.base.service.product.bean.ProductBean
import com.xyz.base.utils.TextUtils2.localize
import java.io.InputStreamReader
import java.io.Serializable
import org.json.JSONObject

class ProductInfo2 private constructor(
    private val productBean: ProductBean,
    private val config: String?
) : Serializable {

    fun getProductKey(): String = productBean.productKey
    fun getImgUrl(): String = productBean.imgUrl
    fun getName(): String = productBean.productName.localize()
    fun getExtendData(): String? = productBean.extendData ?: config

    fun getBgImg(): String = productBean.bgImg
    fun getAlbumDetailPath(): String {
        // Both JSON getters return "" when the key is absent or when any exception is thrown, such
        // as for malformed JSON.
        return runCatching {
            val json = JSONObject(getExtendData())
            (if (json.has("albumDetailActivityPath")) json["albumDetailActivityPath"] else "").toString()
        }.getOrDefault("")
    }

    fun getRecommendIme(): String {
        return runCatching {
            val json = JSONObject(getExtendData())
            (if (json.has("recommendIme")) json["recommendIme"] else "").toString()
        }.getOrDefault("")
    }

    companion object ProductInfoFactory {
        fun create(context: Context, productBean: ProductBean): ProductInfo2 {
            // A missing or unreadable asset yields null rather than failing create.
            val productCfg = runCatching {
                InputStreamReader(context.assets.open("product_cfg.json")).use { it.readText() }
            }.getOrDefault(null)
            return ProductInfo2(productBean, productCfg)
        }
    }
}
