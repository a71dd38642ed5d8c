package app.util

class ExceptionThrower1(private val exception: Exception) : () -> Nothing {
  override fun invoke(): Nothing {
    throw exception
  }
}
