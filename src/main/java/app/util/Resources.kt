/*
 * Wraps Resources.getValue by name so callers get a newly filled TypedValue.
 */
package app.util

import android.content.res.Resources
import android.util.TypedValue

fun Resources.getTypedValue(name: String, resolveRefs: Boolean = false): TypedValue {
    val value = TypedValue()
    getValue(name, value, resolveRefs)
    return value
}
