/*
 * Function object that throws the same stored exception instance on every call.
 */
package app.util

class ExceptionThrower(private val exception: Exception) : () -> Nothing {
  override fun invoke(): Nothing {
    throw exception
  }
}
