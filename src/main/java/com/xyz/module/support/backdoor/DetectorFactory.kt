/*
 * Function object used as a lazy initializer; each call returns a new detector.
 */
package com.xyz.module.support.backdoor

internal object DetectorFactory: () -> BackdoorKeyDetector {
    override fun invoke(): BackdoorKeyDetector = BackdoorKeyDetector()

}
