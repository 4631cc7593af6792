package com.xyz.base.app.yesapi.httpsdns

/**
 * Cloudflare DNS(1.1.1.1)
 */
object CloudflareDns : DohResolver("Cloudflare", "https://1.1.1.1/dns-query")
