/*
 * Formatting helpers for durations and a Bitmap-to-bytes converter.
 */
package cn.talrefen.jinju.utilities

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

import kotlin.math.roundToLong

/**
 * Input is seconds; 75 gives "01:15", 3725 gives "01:02:05", and anything under a minute gets a 00
 * minutes prefix.
 */
fun convertTime(videoLength: Int): String {
    val time: String
    if (videoLength < 60) {
        time = String.format("00:%02d", videoLength % 60)
    } else if (videoLength < 60 * 60) {
        time = String.format("%02d:%02d", videoLength / 60, videoLength % 60)
    } else {
        time = String.format(
            "%02d:%02d:%02d",
            videoLength / 3600, videoLength % 3600 / 60, videoLength % 60
        )
    }
    return time
}

/**
 * Input is milliseconds and a negative value returns empty; 125400 gives "02:05", dropping the
 * partial second, and minutes are not wrapped at 60.
 */
fun formatMusicTime(duration: Long): String {
    if (duration < 0) {
        return ""
    }
    val minutes = duration / (1000 * 60) //分
    val seconds = ((duration % (1000 * 60)
        .toInt() / 1000).toFloat()).roundToLong() //秒
    var stringTime = ""
    if (minutes < 10) {
        stringTime += "0"
    }
    stringTime = "$stringTime$minutes:"
    if (seconds < 10) {
        stringTime += "0"
    }
    stringTime += seconds
    return stringTime
}

/**
 * Encodes as PNG, so the quality 100 does not change the output; recycling comes after compress
 * because compress reads the pixels.
 */
fun bitmapToByteArray(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
    val output = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
    if (needRecycle) {
        bitmap.recycle()
    }
    val result = output.toByteArray()
    try {
        output.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}
