/*
 * Contract for a model that frees its resources through release.
 */
package com.xyz.base.app.mvp

interface Model {

    fun release()
}
