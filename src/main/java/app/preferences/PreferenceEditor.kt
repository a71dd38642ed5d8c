package app.preferences

/**
 * Typed key/value settings. A getter gives null for an absent key and throws
 * IllegalArgumentException for a key stored as another type.
 */
interface PreferenceEditor {
    fun flush()

    /**
     * Null means the key is absent, which differs from a stored false.
     */
    fun getBoolean(key: String): Boolean?

    fun getInteger(key: String): Int?

    fun getLong(key: String): Long?

    fun getString(key: String): String?

    fun getStringMap(key: String): Map<String, String>?

    fun putBoolean(key: String, boolean: Boolean): PreferenceEditor

    /**
     * Each put returns an editor, so several puts can be chained before flush.
     */
    fun putInteger(key: String, integer: Int): PreferenceEditor

    fun putLong(key: String, long: Long): PreferenceEditor

    fun putString(key: String, value: String): PreferenceEditor

    fun putStringMap(key: String, value: Map<String, String>): PreferenceEditor

    fun remove(key: String): PreferenceEditor
}
