/*
 * isSet requires every bit of the mask, so a mask of 0 always passes; setOrClear(0b0011, false)
 * turns 0b1011 into 0b1000.
 */
package app.util

infix fun Long.isSet(mask: Long) = this.and(mask) == mask

fun Long.setOrClear(
    mask: Long,
    value: Boolean,
): Long = if (value) this.or(mask) else this.xor(this.and(mask))
