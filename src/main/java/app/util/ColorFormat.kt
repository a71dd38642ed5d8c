package app.util

/**
 * Converts color Integer to hex string, including alpha
 *
 * @return string of form #AARRGGBB
 */
fun Int.toHexColorString() = "#%08X".format(this and 0xFFFFFFFF.toInt())
