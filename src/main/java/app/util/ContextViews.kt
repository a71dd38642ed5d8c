/*
 * Caches one special-effects tag id shared by all contexts, and exposes the WindowManager system
 * service.
 */
package app.util

import android.content.Context
import android.view.WindowManager

fun Context.getSpecialEffectsViewTagId(): Int? {
  // A value of 0 means the lookup has not run yet; a failed lookup caches null, and it is never
  // retried.
  if (cachedSpecialEffectsTagId == 0) {
    val specialEffectsTagName = "${packageName}:id/special_effects_controller_view_tag"
    cachedSpecialEffectsTagId =
        runCatching { resources.getTypedValue(specialEffectsTagName).resourceId }.getOrNull()
  }
  return cachedSpecialEffectsTagId
}

private var cachedSpecialEffectsTagId: Int? = 0

val Context.windowManager: WindowManager
  get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager
