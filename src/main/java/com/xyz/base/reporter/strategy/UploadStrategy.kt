package com.xyz.base.reporter.strategy

/**
 * Picked through ReporterConfig.Builder.setUploadStrategy; INSTANT is the builder default.
 */
enum class UploadStrategy {
    INSTANT,  // 即刻上传事件
    APP_LAUNCH, // 应用启动时上传
    TIMED_TASK, // 定时执行
    BATCH, // 积攒批量上传事件
    PERIOD, // 定时上传事件
    LAUNCH_PERIOD_BATCH
}
