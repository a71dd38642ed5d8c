package app.util

import android.view.View
import android.view.WindowManager.LayoutParams

/**
 * The window group of the view's window type: 1 application, 2 sub-window, 3 system, 0 none.
 */
fun windowType(view: View): Int {
    // A view whose layout params are not WindowManager params, such as a non-root view, gives 0.
    val type = (view.layoutParams as? LayoutParams)?.type ?: return 0
    return when (type) {
        in LayoutParams.FIRST_APPLICATION_WINDOW..LayoutParams.LAST_APPLICATION_WINDOW -> 1
        in LayoutParams.FIRST_SUB_WINDOW..LayoutParams.LAST_SUB_WINDOW -> 2
        in LayoutParams.FIRST_SYSTEM_WINDOW..LayoutParams.LAST_SYSTEM_WINDOW -> 3
        else -> 0
    }
}
