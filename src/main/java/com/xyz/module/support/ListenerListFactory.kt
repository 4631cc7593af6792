/*
 * Function object used as a lazy initializer; each call returns a new empty listener list.
 */
package com.xyz.module.support

internal object ListenerListFactory : () -> MutableList<HdmiHelper.HdmiStateListener> {
    override fun invoke(): MutableList<HdmiHelper.HdmiStateListener> = mutableListOf()

}
