/*
 * Hands out one YesApi per base URL and builds Retrofit service proxies for it, sharing builder
 * setup per service class. get caches instances in a concurrent map, and getService picks the
 * class's stored builder pair, or the shared default pair. It then sets the base URL under a lock
 * on that builder and builds a fresh Retrofit. register stores a per-class snapshot of builders,
 * and reset rebinds the stored Retrofit builder to a new client built from the stored OkHttp
 * builder.
 */
package com.xyz.base.app.net

import com.xyz.base.app.yesapi.httpsdns.CompositeDns
import com.xyz.base.utils.CodecUtils
import com.xyz.base.utils.Logger
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/**
 * Holds only its base URL; the private constructor leaves get as the way to obtain one.
 */
class YesApi private constructor(private val baseUrl: String) {

    /**
     * 每次获取新的服务实例
     *
     * @param serviceClass 参见[retrofit2.Retrofit.create]
     */
    fun <SERVICE> getService(serviceClass: Class<SERVICE>): SERVICE {
        // Nothing is cached per instance, so each call builds a new Retrofit and a new proxy.
        return createService(baseUrl, serviceClass)
    }

    private fun <SERVICE> createService(baseUrl: String, serviceClass: Class<SERVICE>): SERVICE {
        // The first lookup for an unregistered class stores the shared default pair for it, so all
        // such classes use the same builder objects until register replaces the entry.
        val serviceBuilder: Pair<Retrofit.Builder, OkHttpClient.Builder> =
            serviceBuilders.getOrPut(serviceClass) { defaultRetrofitBuilder to defaultClientBuilder }
        val retrofitBuilder = serviceBuilder.first
        // The shared builder may serve instances with different base URLs, so setting the URL and
        // building must happen under one lock or another thread could swap the URL in between.
        // create runs outside the lock because the built Retrofit already holds its own URL.
        return synchronized(retrofitBuilder) {
            retrofitBuilder.baseUrl(baseUrl)
            retrofitBuilder.build()
        }.create(serviceClass)
    }

    companion object factory {
        private object SystemHostnameVerifier : HostnameVerifier {
            override fun verify(hostname: String?, session: SSLSession?): Boolean {
                // The platform default verifier is fetched on every check, so a later change to it
                // applies to clients already built.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
        }

        fun createClientBuilder(): OkHttpClient.Builder {
            // Application interceptors run in the order added, so ExceptionWrappingInterceptor
            // wraps the other two. The network interceptors run on each request sent over the
            // wire, redirects included. The builder is returned unbuilt so callers can adjust it.
            val builder = OkHttpClient.Builder().dns(CompositeDns)
                .hostnameVerifier(SystemHostnameVerifier)
                .followRedirects(true)
                .followSslRedirects(true)
                .connectTimeout(10L, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(10L, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(10L, java.util.concurrent.TimeUnit.SECONDS)
                .addInterceptor(ExceptionWrappingInterceptor())
                .addInterceptor(RetryInterceptor())
                .addInterceptor(ErrorResponseInterceptor())
                .addNetworkInterceptor(AcceptEncodingInterceptor())
                .addNetworkInterceptor(LoggingInterceptor())
                .retryOnConnectionFailure(true)
            return builder
        }

        fun createRetrofitBuilder(): Retrofit.Builder {
            // Each call builds its own OkHttpClient. Retrofit tries factories in order, so
            // ApiCallAdapterFactory comes before RxJava2, and Gson is tried before SimpleXml.
            val builder = Retrofit.Builder()
                .client(createClientBuilder().build())
                .addCallAdapterFactory(ApiCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(SafeConverterFactory(GsonConverterFactory.create()))
                .addConverterFactory(SafeConverterFactory(SimpleXmlConverterFactory.create()))
            return builder
        }

        /**
         * 注册制定服务类的单独配置
         */
        fun register(
            serviceClass: Class<*>,
            retrofit: Retrofit.Builder,
            builder: OkHttpClient.Builder
        ) {
            // Replaces any earlier pair. Both builders may be changed again by the caller, so the
            // class keeps copies as they stand now, the Retrofit one with a client built from builder.
            val client = builder.build()
            // Retrofit.Builder.build throws without a base URL, so a placeholder is set here;
            // createService overwrites it before each build.
            serviceBuilders[serviceClass] =
                retrofit.client(client).baseUrl("http://localhost/").build().newBuilder() to client.newBuilder()
        }

        /**
         * 重置制定服务类的配置
         *
         * @param clazz 服务类
         */
        fun reset(clazz: Class<*>) {
            val serviceBuilder: Pair<Retrofit.Builder, OkHttpClient.Builder>? =
                serviceBuilders[clazz]
            // A class that getService has already used holds the default pair. Resetting such a
            // class rebinds the shared default Retrofit builder, which affects every class still
            // on defaults.
            if (serviceBuilder != null) {
                Logger.print(
                    "Reset YesApi(" + serviceBuilder.first + " - " + serviceBuilder.second +
                        ") for " + clazz + "."
                )
                // Building a new client from the stored OkHttp builder makes later changes to that
                // builder reach subsequent getService calls.
                serviceBuilder.first
                    .client(serviceBuilder.second.build())
            }
        }

        fun get(baseUrl: String): YesApi {
            // Instances are keyed by CodecUtils.md5Middle of the URL. URLs giving the same key
            // share one instance, which keeps the URL it was first created with.
            return instances.getOrPut(CodecUtils.md5Middle(baseUrl)) { YesApi(baseUrl) }
        }

        private val instances: MutableMap<String, YesApi> = ConcurrentHashMap()
        private val serviceBuilders: MutableMap<Class<*>, Pair<Retrofit.Builder, OkHttpClient.Builder>> =
            ConcurrentHashMap()
        /**
         * The default Retrofit builder gets its own client from a separate createClientBuilder
         * call, not from defaultClientBuilder. Edits made through DEFAULT_OKHTTPCLIENT_BUILDER
         * take effect only after reset is called for a class holding the default pair.
         */
        private var defaultRetrofitBuilder = createRetrofitBuilder()
        private var defaultClientBuilder = createClientBuilder()
        /**
         * Returns the shared mutable builder itself, so any edit changes the default
         * configuration.
         */
        val DEFAULT_OKHTTPCLIENT_BUILDER: OkHttpClient.Builder get() = defaultClientBuilder
        private val blockedHosts = listOf(
            "203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4", "203.0.113.5",
            "203.0.113.6", "203.0.113.7", "203.0.113.8", "203.0.113.9", "203.0.113.10",
            "203.0.113.11", "203.0.113.12", "203.0.113.13", "203.0.113.14", "203.0.113.15",
            "203.0.113.16", "203.0.113.17", "203.0.113.18", "203.0.113.19", "203.0.113.20",
            "203.0.113.21", "203.0.113.22", "203.0.113.23", "203.0.113.24", "203.0.113.25",
            "203.0.113.26", "203.0.113.27", "203.0.113.28", "203.0.113.29", "203.0.113.30",
            "203.0.113.31", "203.0.113.32", "203.0.113.33", "203.0.113.34", "203.0.113.35",
            "203.0.113.36", "203.0.113.37", "203.0.113.38", "203.0.113.39", "203.0.113.40",
            "203.0.113.41", "203.0.113.42", "203.0.113.43", "203.0.113.44", "203.0.113.45",
            "203.0.113.46", "203.0.113.47", "203.0.113.48", "203.0.113.49",  "203.0.113.50",
            "203.0.113.51", "203.0.113.52", "203.0.113.53", "203.0.113.54", "203.0.113.55",
            "203.0.113.56", "203.0.113.57", "203.0.113.58", "203.0.113.59", "203.0.113.60",
            "203.0.113.61", "203.0.113.62", "203.0.113.63", "203.0.113.64", "203.0.113.65",
            "203.0.113.66", "203.0.113.67", "203.0.113.68", "203.0.113.69", "203.0.113.70",
            "203.0.113.71", "203.0.113.72", "203.0.113.73", "203.0.113.74", "203.0.113.75",
            "203.0.113.76"
        )
    }
}
