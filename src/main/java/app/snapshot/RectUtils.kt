package app.snapshot

import android.graphics.RectF

object RectUtils {
    /**
     * Returns true when container encloses rect; equal edges count as contained.
     */
    fun containsRect(container: RectF, rect: RectF): Boolean {
        return rect.left >= container.left &&
                rect.top >= container.top &&
                rect.right <= container.right &&
                rect.bottom <= container.bottom
    }
}
