package app.http.model

/**
 * Data classes compare by value, so equal name and value pairs are equal.
 */
data class Header(val name: String, val value: String)

data class Query(val name: String, val value: String)

/**
 * A response's status code, headers and body ([data] is empty for a 204).
 */
class Response(val code: Int, val headers: List<Header>, val data: ByteArray)
