package com.xyz.base.reporter.listener

import com.xyz.base.reporter.model.SwitchEvent

/**
 * Callback that receives one SwitchEvent per reported foreground or background switch.
 */
interface SwitchEventListener {
    fun onSwitchEvent(switchEvent: SwitchEvent)
}
