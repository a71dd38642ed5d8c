/*
 * Compares an ItemSet against a list to emit add and remove callbacks, and reorders view pairs by
 * layout-param type before unpacking their values.
 */
package app.util

import android.view.View
import android.view.WindowManager
import app.core.ItemSet
import app.core.ItemTracker.DiffConsumer

fun ItemSet<Any?>.diffAndNotify(list: ArrayList<Any?>, consumer: DiffConsumer) {
    // Entries of list missing from this set are reported removed, and entries of the set missing
    // from list are reported added.
    for (item in list) if (item !in this) consumer.removed(item)
    for (item in this) if (item !in list) consumer.added(item)
}

/**
 * Bubble-sorts neighbouring views of the same window type by their WindowManager.LayoutParams type
 * @return The non-null second values of the sorted pairs
 */
fun <T>List<Pair<View, T>>.sortByWindowType(): List<T> {
    val list = ArrayList(this)
    // Passes repeat until one makes no swap; an empty or one-item list stops after the first pass.
    while (true) {
        var sorted = true
        for (index in 0 until list.lastIndex) {
            val view1 = list[index].first
            val view2 = list[index + 1].first
            // Only adjacent views with equal windowType and WindowManager.LayoutParams on both
            // sides are compared; e.g. types 2 then 1 become 1, 2.
            if (windowType(view1) == windowType(view2)) {
                val layoutParams1 = view1.layoutParams as? WindowManager.LayoutParams ?: continue
                val layoutParams2 = view2.layoutParams as? WindowManager.LayoutParams ?: continue
                if (layoutParams1.type > layoutParams2.type) {
                    val temp = list[index]
                    list[index] = list[index + 1]
                    list[index + 1] = temp
                    sorted = false
                }
            }
        }
        if (sorted) break
    }
    val sortedList = ArrayList<T>(list.size)
    for (item in list) sortedList.addNonNull(item.second)
    return sortedList
}
