/*
 * Offers stateless helpers for file and string MD5 hashing, Base64, payload ciphering and URL
 * query encoding. File hashing runs a FileHashTask on an executor the caller supplies. The task
 * reads the file in 1024-byte chunks into an MD5 digest and posts every callback through the given
 * Handler, so the listener runs on that handler's thread. The string helpers do not depend on each
 * other, except md5Middle, which slices the output of md5.
 */
package com.xyz.base.utils

import android.net.Uri
import android.os.Handler
import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

object CodecUtils {
    /**
     * Posts onStart, then throttled onProgress calls, then onSuccess with a lowercase hex digest
     * or onError; a missing or non-regular file gets only onError, with no onStart.
     */
    private class FileHashTask(
        private val file: File,
        private val _handler: Handler,
        private val listener: HashCallback
        ): Runnable {
        @Override
        override fun run() {
            if (!file.isFile || !file.exists()) {
                _handler.post { listener.onError(file, FileNotFoundException()) }
                return
            }
            var fis: FileInputStream? = null
            val hash = StringBuilder()
            val buffer = ByteArray(1024)
            var length: Int
            var fileSize = 0L
            _handler.post { listener.onStart(file) }
            var progress = 0F
            try {
                val totalByteSize = file.length()
                val messageDigest = MessageDigest.getInstance("MD5")
                fis = FileInputStream(file)
                while (fis.read(buffer).also { length = it } != -1) {
                    messageDigest.update(buffer, 0, length)
                    fileSize += length.toLong()
                    val progressTmp = fileSize * 1f / totalByteSize
                    // Reports about once per 1% of growth and always reports the final 1.0; an
                    // empty file reads nothing, so it posts no progress before success.
                    if (progressTmp == 0f || progressTmp - progress >= 0.01f || progressTmp == 1f) {
                        _handler.post { listener.onProgress(file, progressTmp) }
                        progress = progressTmp
                    }
                }
                val digest = messageDigest.digest()
                hash.append(digest.joinToString("") { b -> "%02x".format(b) })
            } catch (e: Exception) {
                _handler.post { listener.onError(file, e) }
                e.printStackTrace()
                // The finally block still closes the stream before this return takes effect.
                return
            } finally {
                try {
                    fis?.close()
                } catch (e: IOException) {
                    _handler.post { listener.onError(file, e) }
                    e.printStackTrace()
                }
            }
            _handler.post { listener.onSuccess(file, hash.toString()) }
        }
    }
    // get file hash value async
    fun hashFileAsync(
        file: File,
        progressListener: HashCallback,
        executorService: ExecutorService,
        handler: Handler
    ): Future<*> {
        // Cancelling the returned Future before the task starts keeps it from running; callbacks
        // that were already posted still reach the handler.
        return executorService.submit(
            FileHashTask(
                file,
                handler,
                progressListener
            )
        )
    }

    interface HashCallback {
        /**
         * Only onStart has a default body, so implementers may leave it out.
         */
        fun onStart(file: File) {}
        fun onProgress(file: File, progress: Float)
        fun onSuccess(file: File, result: String)
        fun onError(file: File, e: Throwable)
    }

    fun decodeBase64(input: String): String =
        String(
            Base64.decode(
                input.toByteArray(Charsets.UTF_8),
                Base64.DEFAULT
            ), Charsets.UTF_8)
            .trim()

    /**
     * Encode
     */
    fun encodeBase64(input: String): String =
        String(
            Base64.encode(
                input.toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP
            ), Charsets.UTF_8)
            .trim()

    // 解密
    fun decryptPayload(key: String, input: String): String =
        (IntArray(input.length / 3) { it }
            .map { input.substring(it * 3, it * 3 + 3)
                    .trim().toInt() }
            .map { (it - 255).toByte() }.toByteArray())
            .let { DesCrypto
                .decrypt(it, key.substring(0, key.length / 8 * 8)) }.let { String(it, Charset.defaultCharset()) }

    /**
     * Writes each encrypted byte as its signed value plus 255 in decimal, so -128..127 becomes
     * 127..382, always three digits. decryptPayload relies on this by reading fixed 3-character
     * groups and subtracting 255. Both methods cut the key to a multiple of 8 characters; for
     * example, 20 characters become 16.
     */
    fun encryptPayload(key: String, input: String): String =
        DesCrypto.encrypt(input.toByteArray(Charsets.UTF_8),
            key.substring(0, key.length / 8 * 8)).joinToString("") { (it + 255).toString() }

    // 3个辅助方法，检测字符串是否是base64编码，计算MD5值
    fun isBase64(str: String): Boolean {
        // An empty string passes this check and, having no characters, is reported as Base64.
        if (str.length % 4 != 0) {
            return false
        }
        return !str.any {
            // Uppercasing first means lowercase letters also pass the A..Z check.
            val c = it.uppercaseChar()
            c !in '0'..'9' && c !in 'A'..'Z' && c != '=' && c != '+' && c != '/'
        }
    }

    fun md5Middle(input: String): String {
        val srcBytes = md5(input)
        // Takes hex characters 8 through 23 inclusive, the middle 16 of the 32-character digest.
        return srcBytes.substring(8..23)
    }

    fun md5(input: String): String {
        // Each byte is formatted as two lowercase hex digits, giving 32 characters.
        val bytes = MessageDigest.getInstance("md5").digest(input.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { b -> "%02x".format(b) }
    }

    // URL-encode the request query params
    fun encodeUrlQuery(input: String): String {
        val uri = Uri.parse(input)
        // android Uri parse url to scheme.authority.path
        if (uri.scheme != null) {
            val host = uri.authority
            // get query string(URL params)
            return ("${uri.scheme}://$host${uri.path}?${uri.queryParameterNames.joinToString("&") {
                "${it}=${
                    URLEncoder.encode(
                        uri.getQueryParameter(it),
                        Charsets.UTF_8.name()
                    )
                }"
            }}"
                    )
        }
        else {
            // Without a scheme the whole input is encoded, including any & and =.
            return URLEncoder.encode(input, Charsets.UTF_8.name())
        }
    }
}
