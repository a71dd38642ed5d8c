package k2

import android.graphics.Color
import app.ui.isTransparent

/**
 * The colour of drawn bounds as a packed ARGB int; a fully transparent colour means nothing
 * visible was drawn.
 */
data class BoundsResult(val color: Int) {
    val isValid: Boolean
        get() = !isTransparent(color)

    /**
     * Opaque only at alpha 255. A valid colour can still be translucent.
     */
    val isOpaque: Boolean
        get() = Color.alpha(color) == 0xFF
}
