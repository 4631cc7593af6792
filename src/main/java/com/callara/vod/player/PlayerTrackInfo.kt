/*
 * Wraps an ijkplayer ITrackInfo so tracks can be listed in a settings adapter and compared as
 * values. Type, inline info and format pass straight through to the wrapped track. getLanguage
 * normalises the code through DeviceInfo.toLocale, and getTrackName builds the visible label from
 * that code for each track type, with a numbered resource-string fallback. Equality rests on the
 * string forms of the wrapped track and of extraData, so separate instances describing the same
 * track match in sets and maps.
 */
package com.callara.vod.player

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.text.TextUtils
import com.callara.vod.store.DeviceInfo
import com.callara.vod.ui.adapter.SettingsAdapter
import com.callara.vodlib.R
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Album2
import tv.danmaku.ijk.media.player.misc.IMediaFormat
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import java.util.Locale

class PlayerTrackInfo(
    private val iTrackInfo: ITrackInfo,
    val extraData: Any?
) : ITrackInfo, SettingsAdapter.ItemTextProvider {
    override fun getTrackType(): Int = iTrackInfo.trackType
    override fun getInfoInline(): String = iTrackInfo.infoInline

    override fun getFormat(): IMediaFormat = iTrackInfo.format

    // Prefers the language code of the normalized locale, falling back to the raw track language
    override fun getLanguage(): String {
        val ret = iTrackInfo.language
        // Uses the normalized locale's language code when toLocale yields one, otherwise the raw
        // track language.
        return with(DeviceInfo) { iTrackInfo.language?.toLocale() }?.language ?: ret
    }
    /**
     * Only carried in toString here; it is left out of equals and hashCode, so changing it never
     * alters how the track is matched in sets or maps.
     */
    var sortOrder: Int = 0

    /**
     * Compares the toString of the wrapped track and of extraData rather than references, so two
     * wrappers over separate but identically printing tracks are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PlayerTrackInfo

        if (iTrackInfo.toString() != other.iTrackInfo.toString()) return false

        return extraData.toString() == other.extraData.toString()
    }

    override fun hashCode(): Int {
        var result = iTrackInfo.toString().hashCode()
        // Combines with the usual 31 multiplier the same two string forms that equals compares,
        // using 0 for a null extraData.
        result = 31 * result + (extraData?.toString()?.hashCode() ?: 0)
        return result
    }

    override fun getItemText(context: Context, position: Int): String {
        val displayName = getTrackName(context, position)
        Logger.log("position is $position getDisplayName is $displayName")
        return displayName
    }

    /**
     * True only when the wrapped track is a TrackInfoWrapper instance.
     */
    fun isExternal() = iTrackInfo is TrackInfoWrapper

    /**
     * Audio and subtitle tracks get a language label, and every other type gets infoInline; a
     * position of zero or more is appended to the fallback labels.
     */
    fun getTrackName(context: Context, position: Int): String {
        var displayName = ""

        when (this.trackType) {
            MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO -> {
                try {
                    // The language is rendered in the track's own locale; any throw is swallowed
                    // and leaves displayName empty, which the fallback below catches.
                    val specificLocale = with(DeviceInfo) { language.toLocale() }
                    displayName = specificLocale?.getDisplayLanguage(specificLocale) ?: language
                } catch (e: Throwable) {
                }
                // Falls back when no name came out, when the name is just the raw code echoed
                // back, or when it is the literal "und"; e.g. position 2 gives the audio_track
                // string followed by " 2", while a negative position adds no number.
                if (TextUtils.isEmpty(displayName) || displayName.equals(
                        language,
                        ignoreCase = true
                    )
                    ||
                    displayName == "und"
                ) {
                    displayName = context.resources.getString(R.string.audio_track)
                    if (position >= 0) {
                        displayName += " " + position
                    }
                }
            }
            MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE -> {
                // The placeholder from Album2.Subtitle.off() is labelled with the close string
                // instead of a language.
                if (extraData == Album2.Subtitle.off()) {
                    displayName = context.getString(R.string.close)
                } else {
                    try {
                        // Underscores become hyphens so a code like zh_TW parses as language zh,
                        // country TW on both paths.
                        var locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Locale.forLanguageTag(
                                this.getLanguage().replace("_", "-")
                            )
                        } else {
                            // Manual parse for older releases: the first part is the language and
                            // the second the country, each empty when absent.
                            val split = this.getLanguage().replace("_", "-").split("-")
                            //ko
                            val language = if (split.lastIndex >= 0) split.get(0) else ""
                            //TW
                            val country = if (split.lastIndex >= 1) split.get(1) else ""
                            Locale(language, country)
                        }
                        displayName = locale.getDisplayName(locale)

                        // Chinese is labelled by script instead of the locale's display name: no
                        // country or CN gives the simplified label, and any other country, such as
                        // TW, gives the traditional one.
                        if (locale.language == "zh") {
                            displayName =
                                if (TextUtils.isEmpty(locale.country) || TextUtils.equals(
                                        "CN",
                                        locale.country
                                    )
                                ) "简体中文" else "繁體中文"
                        }
                    } catch (e: Throwable) {
                    }

                    // Same numbered fallback as audio, e.g. position 0 yields the subtitle_track
                    // string plus " 0"; an empty language gives an empty display name and lands
                    // here too.
                    if (TextUtils.isEmpty(displayName) || displayName == "und") {
                        displayName = context.resources.getString(R.string.subtitle_track)
                        if (position >= 0) {
                            displayName += " " + position
                        }
                    }
                }
            }
            else -> {
                displayName = infoInline
            }
        }
        return displayName

    }

    override fun toString(): String {
        return "XyzTrackInfo(" +
                "iTrackInfo=(" +
                "language=${getLanguage()}" +
                    ")" +
                    ", " +
                    "extraData=$extraData" +
                    ", " +
                    "sort=$sortOrder" +
                    ")"
    }
}
