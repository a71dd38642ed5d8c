package k2

import android.graphics.Color

/**
 * The colour of drawn bounds as a packed ARGB int; a fully transparent colour means nothing
 * visible was drawn.
 */
data class BoundsResult(val color: Int) {
    val isValid: Boolean
        get() = Color.alpha(color) != 0

    val isOpaque: Boolean
        get() = Color.alpha(color) == 0xFF
}
