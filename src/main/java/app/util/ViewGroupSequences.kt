/*
 * Iterates over a ViewGroup's direct children by index; asSequence builds a new iterator for each
 * traversal, so the sequence can be reused.
 */
package app.util

import android.view.View
import android.view.ViewGroup

fun ViewGroup.asSequence(): Sequence<View> = Sequence { iterator() }

operator fun ViewGroup.iterator(): Iterator<View> =
    object : Iterator<View> {
      var index = 0

      // childCount is read again on every call, so adding or removing children mid-iteration
      // changes which views are visited.
      override fun hasNext(): Boolean = index < childCount

      override fun next(): View {
        val child = getChildAt(index++)
        if (child != null) {
          return child
        }
        throw IndexOutOfBoundsException()
      }
    }
