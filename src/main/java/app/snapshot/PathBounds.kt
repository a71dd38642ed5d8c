/*
 * Formats a path's computed bounds as text, reusing one RectF that each call overwrites.
 */
package app.snapshot

import android.graphics.Path
import android.graphics.RectF

object PathBounds {

    private val bounds = RectF()

    fun describe(path: Path): String {
        path.computeBounds(bounds, false)
        return "Path(bounds: $bounds)"
    }
}
