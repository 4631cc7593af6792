/*
 * Holds the reporter's upload settings as an immutable object created through a builder. Builder
 * starts with defaults: instant upload, batches of 50, a 30-second period, 3 retries, a TV device
 * and a LIVE app. Its setters change some of these and return the same builder for chaining, and
 * build() copies the current values into a new ReporterConfig.
 */
package com.xyz.base.reporter.config

import android.content.Context
import com.xyz.base.reporter.manager.ReporterManager
import com.xyz.base.reporter.alarm.TimeFormatter
import com.xyz.base.reporter.strategy.UploadStrategy

/**
 * 配置器，提供了上传策略、批量上传条数、上传周期和重试次数等配置
 */
class ReporterConfig private constructor(builder: Builder) {
    /**
     * The private constructor reads every property once from the builder, so build() is the only
     * way to get an instance, and later changes to the builder do not reach configs already built.
     */
    val context: Context = builder.context

    val uploadStrategy: UploadStrategy = builder.uploadStrategy

    val timedTaskTime: Long = builder.timedTaskTime

    val batchSize: Int = builder.batchSize

    val periodSeconds: Long = builder.periodSeconds // in seconds.

    val enableFlag: Boolean? = builder.enableFlag

    val retryCount: Long = builder.retryCount

    val deviceType: ReporterManager.DeviceType = builder.deviceType

    val appType: ReporterManager.AppType = builder.appType

    class Builder(context: Context) {
        /**
         * Keeps the application context instead of the one passed in, so a config built from an
         * Activity does not hold on to that Activity.
         */
        val context: Context = context.applicationContext
        val intervalMillis = 30 * 1000
        var uploadStrategy = UploadStrategy.INSTANT
            private set // 上传策略，默认立即上传
        val timedTaskTime = TimeFormatter.toMillis(8, 30, 0, 0)
        var batchSize = 50
            private set // 批量上传条数
        /**
         * No range check is made, so zero or negative values are stored as given.
         */
        var periodSeconds = 30L
            private set // 周期上传事件间隔
        val enableFlag: Boolean? = null
        var retryCount = 3L
            private set // 最大重试次数
        val deviceType = ReporterManager.DeviceType.TV // 默认是电视
        var appType = ReporterManager.AppType.LIVE
            private set

        fun setUploadStrategy(uploadStrategy: UploadStrategy): Builder {
            this.uploadStrategy = uploadStrategy
            return this
        }

        fun setBatchSize(batchSize: Int): Builder {
            this.batchSize = batchSize
            return this
        }

        fun setPeriodSeconds(periodSeconds: Long): Builder {
            this.periodSeconds = periodSeconds
            return this
        }

        fun setRetryCount(retryCount: Long): Builder {
            this.retryCount = retryCount
            return this
        }

        fun setAppType(appType: ReporterManager.AppType): Builder {
            this.appType = appType
            return this
        }

        fun build(): ReporterConfig {
            return ReporterConfig(this)
        }
    }
}
