package app.util

class ExceptionThrower2(private val exception: Exception) : () -> Nothing {
  override fun invoke(): Nothing {
    throw exception
  }
}
