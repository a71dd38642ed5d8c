/*
 * Extracts single 0–255 channels from packed ARGB color ints via android.graphics.Color.
 */
package app.util

import android.graphics.Color

fun alpha(color: Int) = Color.alpha(color)
fun blue(color: Int) = Color.blue(color)
fun green(color: Int) = Color.green(color)
fun red(color: Int) = Color.red(color)
