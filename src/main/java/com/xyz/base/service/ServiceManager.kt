/*
 * Sets up the app's HTTP service layer in one pass. init adjusts one OkHttp client builder and one
 * Retrofit builder from YesApi.factory, prepares the API cache proxy, the context holder and the
 * URL resolver, and then registers each service interface with that factory in a fixed order. The
 * later registrations change timeouts, interceptors or the Retrofit client before they register,
 * so their order decides what each service is built with. The create methods build reflective
 * proxies that route every call to CachingServiceProxy with the base URL and mode the caller
 * gives.
 */
package com.xyz.base.service

import android.content.Context
import com.xyz.base.app.net.EpgTimeoutInterceptor
import com.xyz.base.app.net.YesApi
import com.xyz.base.app.yesapi.httpsdns.CompositeDns
import com.xyz.base.service.app.api.AppListApi
import com.xyz.base.service.auth.api.AuthApi
import com.xyz.base.service.auth.api.AuthApiImpl
import com.xyz.base.service.auth.api.AuthServiceInner
import com.xyz.base.service.cache.ApiCacheProxy
import com.xyz.base.service.collect.api.CollectApi
import com.xyz.base.service.dispatch.DispatchApi
import com.xyz.base.service.dispatch.DispatchMarker
import com.xyz.base.service.dispatch.DispatchRepository
import com.xyz.base.service.dispatch.DispatchService
import com.xyz.base.service.gcpspeech.api.SpeechService
import com.xyz.base.service.handler.HandlerTag
import com.xyz.base.service.init.InitTag
import com.xyz.base.service.ipinfo.IpApiService
import com.xyz.base.service.listener.ListenerTag
import com.xyz.base.service.listener2.Listener
import com.xyz.base.service.marker.MarkerInterface
import com.xyz.base.service.product.api.ProductApi
import com.xyz.base.service.resume.ResumePointService
import com.xyz.base.service.security.CacheControlInterceptor
import com.xyz.base.service.security.ContextInterceptor
import com.xyz.base.service.security.PostInfoInterceptor
import com.xyz.base.service.video.api.VideoApi
import com.xyz.base.service.video.api.VideoMarkerInterface
import com.xyz.base.utils.Logger
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * 服务管理器
 */
object ServiceManager {

    // 存储配置好的 Builder
    private lateinit var okHttpClientBuilder: OkHttpClient.Builder
    /**
     * Both builders are shared by every register call below and changed in place, so timeouts and
     * interceptors set for one service carry over to every service registered after it; each
     * registration keeps a snapshot of them as they stand then.
     */
    private lateinit var retrofitBuilder: Retrofit.Builder

    /**
     * 初始化
     */
    fun init(context: Context) {
        // Both builders start from whatever the shared factory creates, and the configure calls
        // below only add to or overwrite that setup.
        val factory = YesApi.factory

        // 创建并配置 OkHttpClient Builder
        okHttpClientBuilder = factory.createClientBuilder()
        // configureOkHttp changes the builder in place, so its return value is not needed here.
        configureOkHttp(okHttpClientBuilder, context)

        // 创建并配置 Retrofit Builder
        retrofitBuilder = factory.createRetrofitBuilder()
        // configureRetrofit puts ContextInterceptor at index 0 of the converter factories.
        // Retrofit uses the first factory that returns a converter, so it takes precedence over the
        // factory's own converters.
        configureRetrofit(retrofitBuilder, context)

        // 初始化缓存代理
        ApiCacheProxy.init(context)

        // 初始化上下文
        ContextHolder.setContext(context)

        // 初始化 URL 解析器
        initUrlResolver(context)

        // 注册所有服务
        registerMobile()
        // The first eleven registrations use the builders as configured above. The exception is
        // registerVod, which switches to 15-second timeouts; those timeouts stay on the shared
        // builder for the six registrations after it.
        registerProduct()
        registerApp()
        registerIpApi()
        registerVod()
        registerVodA()
        registerUser()
        registerVlive()
        registerUi()
        registerDevice()
        registerOta()
        // ===== 需要单独配置的服务 =====
        registerReporter()
        registerSpeech()
        // Auth runs after Speech, so its 5-second timeouts replace the 15-second ones. Live and
        // KTV, registered after it, start from 5 seconds as well.
        registerAuth()
        registerLive()
        registerKtv()
    }

    /**
     * 配置 OkHttpClient.Builder
     */
    private fun configureOkHttp(
        builder: OkHttpClient.Builder,
        context: Context
    ): OkHttpClient.Builder {
        // 添加自定义拦截器
        builder.interceptors().apply {
            // Index 0 puts PostInfoInterceptor ahead of any application interceptors the factory
            // builder already holds. It therefore sees each request first and each response last.
            add(0, PostInfoInterceptor())  // 优先级最高
        }
        // OkHttp runs network interceptors only for calls that reach the network, not for
        // responses served from the cache set up below.
        builder.addNetworkInterceptor(CacheControlInterceptor())

        // 配置缓存
        val cacheDir = File(context.cacheDir, "service_api_cache")
        // 100L * 1024 * 1024 = 104,857,600 bytes (100 MiB), kept in Long arithmetic by the L
        // suffix. The directory sits under the app's cache dir.
        builder.cache(Cache(cacheDir, 100L * 1024 * 1024))

        // 配置 DNS
        builder.dns(CompositeDns)

        return builder
    }

    /**
     * 配置 Retrofit.Builder
     */
    private fun configureRetrofit(
        builder: Retrofit.Builder,
        context: Context
    ): Retrofit.Builder {
        // 添加 ContextInterceptor
        builder.converterFactories().add(0, ContextInterceptor(context))
        return builder
    }

    // ===== 直接暴露创建方法 =====

    fun createAuthApi(baseUrl: String? = null, mode: Int = 3): AuthApi {
        // The supplier only returns the given baseUrl, which is null by default. The raw
        // AuthServiceInner proxy is wrapped in AuthApiImpl so that callers get the AuthApi type.
        val proxy = createProxy(AuthServiceInner::class.java, mode) { baseUrl }
        return AuthApiImpl(proxy)
    }

    fun createLiveApi(baseUrl: String? = null, mode: Int = 3): DispatchApi {
        // As with auth, the DispatchService proxy is wrapped, here in DispatchRepository, so that
        // callers receive a DispatchApi.
        val proxy = createProxy(DispatchService::class.java, mode) { baseUrl }
        return DispatchRepository(proxy)
    }

    /**
     * This method and the ones after it return the proxy itself, because the interface given to
     * the proxy is also the type callers use.
     */
    fun createIpApi(baseUrl: String? = null, mode: Int = 3): IpApiService {
        return createProxy(IpApiService::class.java, mode) { baseUrl }
    }

    fun createProductApi(baseUrl: String? = null, mode: Int = 3): ProductApi {
        return createProxy(ProductApi::class.java, mode) { baseUrl }
    }

    fun createReporterApi(baseUrl: String? = null, mode: Int = 3): CollectApi {
        return createProxy(CollectApi::class.java, mode) { baseUrl }
    }

    fun createSpeechApi(baseUrl: String? = null, mode: Int = 3): SpeechService {
        return createProxy(SpeechService::class.java, mode) { baseUrl }
    }

    fun createUserApi(baseUrl: String? = null, mode: Int = 3): ResumePointService {
        return createProxy(ResumePointService::class.java, mode) { baseUrl }
    }

    fun createVodApi(baseUrl: String? = null, mode: Int = 3): VideoApi {
        return createProxy(VideoApi::class.java, mode) { baseUrl }
    }

    fun createAppApi(baseUrl: String? = null, mode: Int = 3): AppListApi {
        return createProxy(AppListApi::class.java, mode) { baseUrl }
    }

    /**
     * 创建代理
     */
    private fun <T : Any> createProxy(
        clazz: Class<T>,
        mode: Int,
        urlSupplier: () -> String?
    ): T {
        Logger.log("clazz is $clazz ")
        // Each call builds a new proxy instance; the lock on the ServiceManager class object
        // serialises creation across threads.
        return synchronized(ServiceManager::class.java) {
            // The proxy implements only clazz, loaded with clazz's own class loader, and hands
            // every method call to a new CachingServiceProxy given the class, URL supplier and
            // mode. The unchecked cast holds because the proxy implements clazz.
            val proxy = Proxy.newProxyInstance(
                clazz.classLoader,
                arrayOf<Class<*>>(clazz),
                CachingServiceProxy(clazz, urlSupplier, mode)
            ) as T
            proxy
        }
    }

    /**
     * 初始化 URL 解析器
     */
    private fun initUrlResolver(context: Context) {
        // This only registers one URL creator per service. No URL list is read until a service's
        // URL is first requested.
        UrlResolver.initUrls(context)
    }

    // ===== 服务注册方法 =====

    private fun registerMobile() {
        YesApi.factory.register(
            ListenerTag::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerProduct() {
        YesApi.factory.register(
            ProductApi::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerApp() {
        YesApi.factory.register(
            AppListApi::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerIpApi() {
        YesApi.factory.register(
            IpApiService::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerVod() {
        // These 15-second timeouts stay on the shared builder. build() freezes them into a client
        // that remains Retrofit's client until registerAuth replaces it.
        okHttpClientBuilder
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
        retrofitBuilder.client(okHttpClientBuilder.build())
        YesApi.factory.register(
            VideoApi::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerVodA() {
        YesApi.factory.register(
            VideoMarkerInterface::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerUser() {
        YesApi.factory.register(
            ResumePointService::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerVlive() {
        YesApi.factory.register(
            DispatchMarker::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerUi() {
        YesApi.factory.register(
            Listener::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerDevice() {
        YesApi.factory.register(
            HandlerTag::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerOta() {
        YesApi.factory.register(
            MarkerInterface::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    // ===== 需要特殊配置的服务 =====

    private fun registerReporter() {
        // The builder already holds 15-second timeouts from registerVod, so these calls leave its
        // values unchanged. No new Retrofit client is built here.
        okHttpClientBuilder
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)

        YesApi.factory.register(
            CollectApi::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerSpeech() {
        // Speech: 15s 超时
        okHttpClientBuilder
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)

        // As with the reporter, the timeouts match the current ones and the Retrofit client is not
        // rebuilt.
        YesApi.factory.register(
            SpeechService::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerAuth() {
        // Auth: 5s 超时
        okHttpClientBuilder
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)

        // Rebuilding is what gives the Retrofit client the 5-second timeouts. Without it, Retrofit
        // would still hold the 15-second client built in registerVod.
        retrofitBuilder.client(okHttpClientBuilder.build())

        YesApi.factory.register(
            AuthServiceInner::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerLive() {
        // Live: 添加 EPG 超时拦截器
        okHttpClientBuilder.addInterceptor(EpgTimeoutInterceptor())

        // The client built here combines the 5-second timeouts from registerAuth with the EPG
        // interceptor, which is appended after the existing application interceptors.
        retrofitBuilder.client(okHttpClientBuilder.build())

        YesApi.factory.register(
            DispatchService::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }

    private fun registerKtv() {
        // KTV: 添加 EPG 超时拦截器
        okHttpClientBuilder.addInterceptor(EpgTimeoutInterceptor())

        // The shared builder still holds the interceptor added in registerLive, so the client
        // built here carries two EpgTimeoutInterceptor instances.
        retrofitBuilder.client(okHttpClientBuilder.build())

        YesApi.factory.register(
            InitTag::class.java,
            retrofitBuilder,
            okHttpClientBuilder
        )
    }
}
