/*
 * Same Class.name function, used for findDeclaredMethod's wrong-return-type message; array classes
 * give JVM names such as [I.
 */
package app.util

object ClassNameSelector : (Class<*>) -> String {
  override fun invoke(type: Class<*>): String = type.name
}
