/*
 * Integer color helpers that replace the alpha byte or test it for zero.
 */
package app.ui

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Keeps the RGB bits and scales alpha from 0..1 to the top byte: 0.5 gives (255 * 0.5).toInt() =
 * 127, that is 0x7F.
 */
internal fun withAlpha(@ColorInt color: Int, alpha: Float): Int =
    (color and 0x00ffffff) or ((0xFF * alpha).toInt() shl 24)

internal fun withAlphaByte(@ColorInt color: Int, alpha: Int): Int =
    (color and 0x00ffffff) or (alpha shl 24)

internal fun isTransparent(@ColorInt color: Int): Boolean = Color.alpha(color) == 0
