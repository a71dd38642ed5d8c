/*
 * Walks a class and then its superclasses to find a declared field or method, and makes the match
 * accessible. The boxed-type constants are resolved once, when the file loads, so that
 * findDeclaredMethod can accept a primitive return type when the boxed type is requested. A
 * subclass member shadows a superclass one. The method search stops at the first class that
 * declares the name and parameter types, and a return-type mismatch there throws instead of
 * searching further.
 */
package app.util

import java.lang.reflect.Field
import java.lang.reflect.Method

private val VOID_TYPE: Class<*>? = "java.lang.Void".forNameOrNull()
private val BOOLEAN_TYPE: Class<*>? = "java.lang.Boolean".forNameOrNull()
private val INTEGER_TYPE: Class<*>? = "java.lang.Integer".forNameOrNull()
private val LONG_TYPE: Class<*>? = "java.lang.Long".forNameOrNull()
private val FLOAT_TYPE: Class<*>? = "java.lang.Float".forNameOrNull()
private val DOUBLE_TYPE: Class<*>? = "java.lang.Double".forNameOrNull()

/**
 * Finds the declared field by property name scanning the superclass hierarchy, if needed, and
 * makes it accessible. Throws NoSuchFieldException if the field is not found.
 */
@PublishedApi
internal fun findDeclaredField(clazz: Class<*>, name: String): Field {
  var searchClass: Class<*> = clazz
  while (true) {
    try {
      val field = searchClass.getDeclaredField(name)
      field.isAccessible = true
      return field
    } catch (e: NoSuchFieldException) {
      // Reaching a class with no superclass ends the search, and the message names the starting
      // class rather than the last class searched.
      searchClass =
          searchClass.superclass
              ?: throw NoSuchFieldException("Property '${clazz.name}.$name' not found")
    }
  }
}

internal fun findDeclaredMethod(
    clazz: Class<*>,
    methodName: String,
    returnType: Class<*>,
    vararg paramTypes: Class<*>
): Method {
  var searchClass: Class<*> = clazz
  while (true) {
    val method =
        try {
          // Parameter types must match exactly. getDeclaredMethod sees private methods but not
          // inherited ones, so the superclass loop is needed.
          searchClass.getDeclaredMethod(methodName, *paramTypes)
        } catch (e: NoSuchMethodException) {
          searchClass =
              searchClass.superclass
                  ?: throw NoSuchMethodException(
                      "Unable to find method '${returnType.name} ${clazz.name}.$methodName(${paramTypes.joinToString(", ", transform = ClassNameMapper)})'"
                  )
          continue
        }

    // A boxed or Void/Unit return type also accepts the matching primitive return type
    if (method.returnType != returnType) {
      // Kept as a lambda so the message is formatted only on a mismatch. method.returnType goes
      // through Class.toString, which prints int for a primitive and a class-prefixed name
      // otherwise.
      val invalidReturnType = {
        throw NoSuchMethodException(
            "Method '${method.returnType} ${clazz.name}.$methodName(${paramTypes.joinToString(", ", transform = ClassNameSelector)})' found with different return type. Expected '${returnType.name}'."
        )
      }

      // Any::class.java accepts every return type. Asking for Integer::class.java matches a method
      // returning int, while Int::class.java is already int and passes the exact check above.
      when (returnType) {
        Any::class.java -> {}
        VOID_TYPE,
        Unit::class.java -> {
          // Kotlin Unit functions compile to void, so Void, Unit and void are all accepted.
          if (method.returnType != Void::class.java &&
              method.returnType != Unit::class.java &&
              method.returnType != Void.TYPE) {
            invalidReturnType()
          }
        }
        BOOLEAN_TYPE -> {
          if (method.returnType != Boolean::class.javaPrimitiveType) {
            invalidReturnType()
          }
        }
        INTEGER_TYPE -> {
          if (method.returnType != Integer.TYPE) {
            invalidReturnType()
          }
        }
        LONG_TYPE -> {
          if (method.returnType != Long::class.javaPrimitiveType) {
            invalidReturnType()
          }
        }
        FLOAT_TYPE -> {
          if (method.returnType != Float::class.javaPrimitiveType) {
            invalidReturnType()
          }
        }
        DOUBLE_TYPE -> {
          if (method.returnType != Double::class.javaPrimitiveType) {
            invalidReturnType()
          }
        }
        else -> invalidReturnType()
      }
    }

    method.isAccessible = true

    return method
  }
}
