/*
 * View extensions that read layout, scroll, direction, depth and foreground state, plus markers
 * stored in view tags.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import app.snapshot.ResourceIds
import app.util.getFieldValue

// Reads bit 0x20 of View.mPrivateFlags reflectively; assumes true once the field can't be read.
@get:Suppress("RestrictedApi")
internal val View.isLaidOutFlag: Boolean
    get() {
        if (privateFlagsUnavailable) return true
        // A cached true tag short-circuits. Otherwise reflection runs, and only a true result is
        // saved in the tag, so a false result is rechecked on each call.
        return getTag(ResourceIds.laidOutTagId) as? Boolean == true ||
            runCatching { getFieldValue<Int>("mPrivateFlags") }
                .getOrNull()
                .let { privateFlags ->
                    if (privateFlags == null) {
                        // This file-level flag is shared by every view, so after one failed read
                        // no further view is checked reflectively.
                        privateFlagsUnavailable = true
                        return true
                    }
                    privateFlags and 0x20 > 0
                }
                .also { if (it) setTag(ResourceIds.laidOutTagId, it) }
    }

private var privateFlagsUnavailable = false

internal var <V : View> V.isMarked: Boolean
    get() = getTag(ResourceIds.markedTagId) as? Boolean == true
    set(value) {
        setTag(ResourceIds.markedTagId, value)
    }

/**
 * True if the view can scroll any amount in any of the four directions.
 */
internal val View.canScroll: Boolean
    get() = canScrollVertically(1) || canScrollVertically(-1) ||
        canScrollHorizontally(1) || canScrollHorizontally(-1)

// 2 for right-to-left, 1 otherwise.
internal val View.layoutDirectionCompat: Int
    get() = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
        2
    } else {
        1
    }

@get:Suppress("RestrictedApi")
internal val View.elevationCompat: Float
    get() = elevation

@get:Suppress("RestrictedApi")
internal val View.zCompat: Float
    get() = z

@get:Suppress("RestrictedApi")
internal val View.foregroundCompat: Drawable?
    get() = foreground ?: (this as? FrameLayout)?.foreground
