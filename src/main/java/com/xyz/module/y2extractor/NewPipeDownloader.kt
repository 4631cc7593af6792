package com.xyz.module.y2extractor

import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The HTTP client NewPipe reads pages through: a plain HttpURLConnection request that follows
 * redirects and returns the status, the body and the final URL.
 */
class NewPipeDownloader : Downloader() {

    @Throws(IOException::class)
    override fun execute(request: Request): Response {
        val con = URL(request.url()).openConnection() as HttpURLConnection
        try {
            con.requestMethod = request.httpMethod()
            con.connectTimeout = 8000
            con.readTimeout = 8000
            request.headers().forEach { (name, values) -> values.forEach { con.addRequestProperty(name, it) } }
            request.dataToSend()?.let { data ->
                con.doOutput = true
                con.outputStream.use { it.write(data) }
            }
            val code = con.responseCode
            val body = (if (code < 400) con.inputStream else con.errorStream)?.bufferedReader()?.use { it.readText() } ?: ""
            return Response(code, body, con.url.toString())
        } finally {
            con.disconnect()
        }
    }
}
