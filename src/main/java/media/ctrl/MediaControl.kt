/*
 * Declares mode, activity and busy queries, short-sample writing and release.
 */
package media.ctrl

interface MediaControl {
    fun setMode(mode: Int)

    fun isActive(): Boolean

    fun release()

    fun writeSamples(samples: ShortArray)

    fun isBusy(): Boolean

}
