/*
 * Builds a JSONArray by letting the lambda append each element.
 */
package app.util

import org.json.JSONArray

fun <T>Iterable<T>.toJsonArray(transformation: JSONArray.(T) -> Unit): JSONArray {
    val array = JSONArray()
    for (o in this) array.transformation(o)
    return array
}
