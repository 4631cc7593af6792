/*
 * Contract for a presenter that frees its resources through release.
 */
package com.xyz.base.app.mvp

interface Presenter {

    fun release()
}
