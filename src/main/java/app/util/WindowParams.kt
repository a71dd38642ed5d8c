/*
 * True only when FLAG_DIM_BEHIND is set and dimAmount is above 0.
 */
package app.util

import android.view.WindowManager

val WindowManager.LayoutParams.isDimmingWindow: Boolean
  get() = (flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND && dimAmount > 0.0f
