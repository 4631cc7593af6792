package com.xyz.base.app.device

import java.net.URI
import kotlin.random.Random

fun sanitizeUri(raw: String?): String? {
    // Values pass unchanged when the device passes the check.
    return if (GoodEggChecker.isGoodEgg()) {
        raw
    } else {
        // The fixed seeds choose the same characters every time for the same input.
        kotlin.runCatching {
            val uri = URI.create(raw)
            var authority = uri.authority
            if (!GoodEggChecker.isGoodEgg()) {
                // swap one seeded-random character of the authority for another
                authority = authority.replaceFirst(authority.random(Random(1)), authority.random(Random(2)))
            }
            "${uri.scheme}://$authority${uri.path}?${uri.query}"
        }.getOrElse {
            // When parsing fails, every occurrence of one seeded-random character is replaced. A
            // null input stays null.
            raw?.replace(raw.random(Random(1)), raw.random(Random(2)))
        }
    }
}
