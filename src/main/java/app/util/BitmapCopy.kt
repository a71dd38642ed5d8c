/*
 * Copies a bitmap, keeping its config or using ARGB_8888 when that is null, and returns null
 * instead of throwing when memory runs out.
 */
package app.util

import android.graphics.Bitmap

fun Bitmap.copySafely(
    config: Bitmap.Config = this.config ?: Bitmap.Config.ARGB_8888,
    isMutable: Boolean = true,
): Bitmap? =
    try {
      copy(config, isMutable)
    } catch (ex: OutOfMemoryError) {
      null
    }
