/*
 * Turns missing-class and missing-method failures from reflective probes into false, and
 * runGuarded also logs them under the tag ReflectionGuard. The remaining functions are plain
 * checks on a Method.
 */
package app.reflect

import android.util.Log
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.reflect.KClass

object ReflectionGuard {

  fun isClassAvailable(classLoader: () -> Class<*>): Boolean =
      try {
        classLoader()
        true
      } catch (e: ClassNotFoundException) {
        false
      } catch (e: NoClassDefFoundError) {
        false
      }

  /**
   * Only ClassNotFoundException and NoSuchMethodException become false, and any other exception
   * propagates. A false result from block is logged only when message is non-null.
   */
  @JvmStatic
  inline fun runGuarded(message: String?, block: () -> Boolean): Boolean =
      try {
        block().also {
          if (!it && message != null) {
            Log.e("ReflectionGuard", message)
          }
        }
      } catch (e: ClassNotFoundException) {
        Log.e("ReflectionGuard", "ClassNotFound: ${message.orEmpty()}")
        false
      } catch (e: NoSuchMethodException) {
        Log.e("ReflectionGuard", "NoSuchMethod: ${message.orEmpty()}")
        false
      }

  fun hasReturnTypeOf(method: Method, clazz: KClass<*>): Boolean =
      hasReturnType(method, clazz.java)

  fun hasReturnType(method: Method, clazz: Class<*>): Boolean = method.returnType == clazz

  fun isPublicMethod(method: Method): Boolean = Modifier.isPublic(method.modifiers)
}
