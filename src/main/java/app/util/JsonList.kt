/*
 * Maps each JSONArray index through the lambda, dropping null results.
 */
package app.util

import org.json.JSONArray

fun <T>JSONArray.toList(transformation: JSONArray.(Int) -> T?): List<T> {
    val list = ArrayList<T>()
    for (index in 0 until length())
        list.addNonNull(transformation(index))
    return list
}
