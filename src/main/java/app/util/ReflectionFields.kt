/*
 * Reads and writes fields either by Field or by name, and names are resolved through
 * findDeclaredField from the object's runtime class upward. The file also builds identity and
 * class-name strings.
 */
package app.util

import java.lang.reflect.Field
import app.access.makeAccessible
import app.access.makeWritable

inline fun <reified T> Any.getFieldValue(fieldName: String): T? =
    getFieldValue(findDeclaredField(this.javaClass, fieldName))

/**
 * Field.get boxes primitive values, so an int field reads as T = Int; a null field value gives
 * null.
 */
inline fun <reified T> Any.getFieldValue(field: Field): T? =
    field
        .also { it.makeAccessible() }
        .get(this)
        ?.let {
          // T is reified, so a value of another type fails the cast here and gives null.
          it as? T
        }

val Any.identityString: String
  get() =
      this.javaClass.name.plus("@").plus(Integer.toHexString(System.identityHashCode(this)))

val Any.simpleClassName: String
  get() = javaClass.simpleName

fun <T> Any.setFieldValue(fieldName: String, value: T): Unit =
    setFieldValue(findDeclaredField(this.javaClass, fieldName), value)

fun <T> Any.setFieldValue(field: Field, value: T) {
  field
      .also { it.makeWritable() }
      .set(this, value)
}
