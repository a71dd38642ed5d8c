/*
 * Extensions on org.json objects: compress deflates the JSON text into bytes, and the readers
 * return null or a narrower type instead of failing when a key is absent.
 */
package app.util

import java.io.ByteArrayOutputStream
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import org.json.JSONObject

fun JSONObject.compress(): ByteArray {
    val json = toString()
    val stream = ByteArrayOutputStream(json.length)
    val deflater = DeflaterOutputStream(stream, Deflater(Deflater.BEST_COMPRESSION))
    // use closes the deflater, which finishes the compressed data before stream is read.
    deflater.use { it.write(json.toByteArray()) }
    val bytes = stream.toByteArray()
    stream.close()
    return bytes
}

fun JSONObject.getStringOrNull(key: String) = if(has(key)) getString(key) else null
fun JSONObject.getFloat(name: String) = getDouble(name).toFloat()
fun JSONObject.getBooleanOrNull(name: String) = if(has(name)) optBoolean(name) else null
/**
 * optDouble gives NaN for a missing or non-numeric value, which becomes null.
 */
fun JSONObject.getFloatOrNull(name: String) = optDouble(name).let { if(it.isNaN()) null else it.toFloat()}
/**
 * A missing or non-numeric key gives null; the long is read whole.
 */
fun JSONObject.getLongOrNull(name: String) = if (optDouble(name).isNaN()) null else optLong(name)
