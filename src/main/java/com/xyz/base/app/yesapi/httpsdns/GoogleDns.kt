package com.xyz.base.app.yesapi.httpsdns

/**
 * Google DNS
 */
object GoogleDns : DohResolver("Google", "https://dns.google.com/resolve")
