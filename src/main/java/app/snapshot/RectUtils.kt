package app.snapshot

import android.graphics.RectF

object RectUtils {
    /**
     * Returns true when rect encloses container, despite the parameter names; equal edges count as
     * contained.
     */
    fun containsRect(container: RectF, rect: RectF): Boolean {
        return container.left >= rect.left &&
                container.top >= rect.top &&
                container.right <= rect.right &&
                container.bottom <= rect.bottom
    }
}
