/*
 * Function object giving Class.name, used as the joinToString transform in findDeclaredMethod's
 * not-found message.
 */
package app.util

object ClassNameMapper : (Class<*>) -> String {
  override fun invoke(type: Class<*>): String = type.name
}
