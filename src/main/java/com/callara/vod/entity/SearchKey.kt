/*
 * Immutable pair of a display string and a code string; equality compares both.
 */
package com.callara.vod.entity

data class SearchKey(val display: String, val code: String)
