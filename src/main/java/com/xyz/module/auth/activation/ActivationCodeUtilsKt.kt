/*
 * Keeps only ASCII letters and digits, e.g. "ab-1 2" becomes "ab12".
 */
package com.xyz.module.auth.activation

fun String.stripNonAlphanumeric() =
    toMutableList().run {
        removeAll {
            !(it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9')
        }
        joinToString("")
    }
