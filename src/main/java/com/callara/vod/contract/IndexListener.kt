/*
 * Callback for a selected index; the default body ignores it, so overriding is optional.
 */
package com.callara.vod.contract

interface IndexListener {
    fun onIndexSelected(index: Int) {}
}
