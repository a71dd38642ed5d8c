/*
 * A function object whose every invocation throws the wrapped exception.
 */
package app.util

internal class RethrowTask(private val exception: Exception) : () -> Any? {
    override fun invoke(): Any? = throw exception
}
