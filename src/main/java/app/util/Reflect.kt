/*
 * Reflection helpers that look up a declared field by name; the static reader makes it accessible
 * and reads with a null receiver.
 */
package app.util

import java.lang.reflect.Field
import kotlin.reflect.KClass
import app.access.makeAccessible

fun KClass<*>.getField(name: String): Field {
    return findDeclaredField(java, name)
}

fun <T>KClass<*>.getStaticFieldValue(fieldName: String): T? {
    val field = getField(fieldName)
    field.makeAccessible()
    return field.get(null) as T?
}
