package app.storage

import org.json.JSONObject

/**
 * A stored setting with its type.
 */
sealed class StoredValue

data class StringValue(val value: String) : StoredValue()

data class IntValue(val value: Int) : StoredValue()

data class LongValue(val value: Long) : StoredValue()

data class FloatValue(val value: Float) : StoredValue()

data class BooleanValue(val value: Boolean) : StoredValue()

data class StringMapValue(val value: Map<String, String>) : StoredValue()

/**
 * JSON of the map: each key holds {"type": ..., "value": ...}, so a value reads back with its type.
 */
fun serialize(map: Map<String, StoredValue>): String {
    val json = JSONObject()
    for ((key, stored) in map) {
        // Floats are widened to double so they read back through getDouble. The toFloat on read
        // restores them.
        val (type, value) = when (stored) {
            is StringValue -> "string" to stored.value
            is IntValue -> "int" to stored.value
            is LongValue -> "long" to stored.value
            is FloatValue -> "float" to stored.value.toDouble()
            is BooleanValue -> "boolean" to stored.value
            is StringMapValue -> "stringMap" to JSONObject(stored.value)
        }
        // Each value is wrapped with its type so that int and long, or a string and a number, do
        // not read back as each other.
        json.put(key, JSONObject().put("type", type).put("value", value))
    }
    return json.toString()
}

/**
 * Parses what [serialize] wrote into [map]; throws JSONException on malformed JSON or an unknown
 * type.
 */
fun deserializeAndFillMap(json: String, map: MutableMap<String, StoredValue>) {
    val root = JSONObject(json)
    // Entries go into map one at a time. If a later entry throws, the earlier ones stay in map.
    for (key in root.keys()) {
        val entry = root.getJSONObject(key)
        map[key] = when (val type = entry.getString("type")) {
            "string" -> StringValue(entry.getString("value"))
            "int" -> IntValue(entry.getInt("value"))
            "long" -> LongValue(entry.getLong("value"))
            "float" -> FloatValue(entry.getDouble("value").toFloat())
            "boolean" -> BooleanValue(entry.getBoolean("value"))
            "stringMap" -> entry.getJSONObject("value").let { values ->
                StringMapValue(values.keys().asSequence().associateWith(values::getString))
            }
            else -> throw org.json.JSONException("Unknown type '$type' of key '$key'")
        }
    }
}
