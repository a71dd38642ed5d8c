package app.cache

/**
 * Bytes kept across runs of the app.
 */
interface PermanentCache {
    /**
     * Null when nothing was written yet.
     */
    fun read(): ByteArray?

    fun write(bytes: ByteArray)
}
