package display

import android.content.res.Resources

/**
 * This many density-independent pixels in pixels of the device's display.
 */
val Float.dp: Float
    get() = this * Resources.getSystem().displayMetrics.density
