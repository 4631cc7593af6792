package com.callara.vod.ui.fragment

/**
 * Passes only events whose c() value is below zero.
 */
internal object NegativeIndexFilter : m.a.b0.g<l.f.b.b.a.a.b> {

    override fun a(event: l.f.b.b.a.a.b): Boolean = event.c() < 0
}
