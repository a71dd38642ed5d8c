/*
 * Resolves class names to Class or KClass, null when the lookup throws, and parses JSON text.
 */
package app.util

import kotlin.reflect.KClass
import org.json.JSONObject

fun String.forNameOrNull(): Class<*>? = try {
    Class.forName(this)
} catch (e: Exception) {
    null
}

fun String.parseJson() = JSONObject(this)

fun String.toClassRef(): KClass<*>? {
    return forNameOrNull()?.kotlin
}
