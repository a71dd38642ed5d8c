/*
 * Pairs a Bitmap with a Long time as a data-class value.
 */
package screenshot

import android.graphics.Bitmap

data class Screenshot(val time: Long, val bitmap: Bitmap) {
    companion object
}
