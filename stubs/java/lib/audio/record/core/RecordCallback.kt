// Replacement for the maker's recorder SDK (lib.audio.record.core): the callbacks AudioRecorder delivers on the
// main thread.
package lib.audio.record.core

interface RecordCallback {
    fun onStartRecording()
    fun onStopRecording()
    fun onFileSaveSuccess(file: String?)
    fun onFileSaveFailed(error: String?)
    /** Level in dB above a quiet floor: negative means silence. */
    fun onVolumeChanged(volume: Int)
    fun onRecordData(data: ShortArray?, size: Int)
    fun onRecordError(code: Int, errorMsg: String?)
}
