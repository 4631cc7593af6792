package com.callara.vod.presenter

import io.reactivex.functions.Action

/**
 * Rx Action that does nothing, for callbacks that need no work.
 */
object NoOpAction : Action {
    override fun run() = Unit
}
