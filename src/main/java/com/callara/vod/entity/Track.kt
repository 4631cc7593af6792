/*
 * Holds one event record: a raw time, its formatted text, a description, a numeric event code in
 * what and an optional string payload, with toString printing all five. The companion supplies the
 * codes: negative values for error states, 5 to 17 for player lifecycle and timeouts, and 14 to 23
 * for album loading steps.
 */
package com.callara.vod.entity

class Track {
	// 时间
	var _when: Long = 0

	// 时间格式化
	var whenString: String? = null

	//描述
	var des: String? = null

	// id
	var what = 0


	var obj: String? = null

	companion object {
		const val MEDIA_ERROR = -1
		const val MEDIA_RETRY_SLEEP_TIME = -3
		const val MEDIA_TVBUS_ERROR = -2
		const val MEDIA_INIT = 5
		const val MEDIA_STARTED = 6
		const val MEDIA_PAUSED = 7
		const val MEDIA_STOPPED = 8
		const val MEDIA_SKIPPED = 9
		const val MEDIA_START_LOADING = 10
		const val MEDIA_PLAYING = 11
		const val MEDIA_START_BUFFER = 12
		const val MEDIA_END_BUFFER = 13
		const val MEDIA_FINISH = 14
		const val MEDIA_LOADING_TIMEOUT = 15
		const val MEDIA_BUFFER_TIMEOUT = 16 // 缓冲超时
		const val MEDIA_PLAY_TIMEOUT = 17

		/**
		 * These album codes start at 14, so 14 to 17 also equal MEDIA_FINISH through
		 * MEDIA_PLAY_TIMEOUT; a what in that range is read by which set the caller compares
		 * against.
		 */
		const val MEDIA_ALBUM_URL_START = 14
		const val MEDIA_ALBUM_URL_END = 15
		const val MEDIA_ALBUM_URL_IP_START = 16
		const val MEDIA_ALBUM_URL_IP_END = 17
		const val MEDIA_ALBUM_PLAYER_SETURL_START = 18
		const val MEDIA_ALBUM_PLAYER_SETURL_END = 19
		const val MEDIA_ALBUM_LOAD_SUBTITLE_START = 20
		const val MEDIA_ALBUM_LOAD_SUBTITLE_END = 21
		const val MEDIA_ALBUM_LOAD_AUDIO_TRACK_START = 22
		const val MEDIA_ALBUM_LOAD_AUDIO_TRACK_END = 23
	}

	override fun toString(): String {
		return "Track(_when=$_when, whenString=$whenString, des=$des, what=$what,obj=${obj})"
	}
}
