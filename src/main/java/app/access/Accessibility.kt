package app.access

import java.lang.reflect.Field

/**
 * Turns off Java access checks so reflection can read and set this field.
 */
fun Field.makeAccessible() {
    isAccessible = true
}

/**
 * An accessible instance field can be set, a final one too.
 */
fun Field.makeWritable() = makeAccessible()
