/*
 * Appends URL-encoded query pairs to a base address and parses the result as a URL.
 */
package app.http

import app.http.model.Query
import java.net.URL
import java.net.URLEncoder

fun String.buildUrl(queries: List<Query>) = StringBuilder(this).apply {
    if (queries.isNotEmpty()) append('?')
    for (i in queries.indices) {
        val query = queries[i]
        append(URLEncoder.encode(query.name))
        append('=')
        append(URLEncoder.encode(query.value))
        // Separators go only between pairs, so a=1 and b="x y" give ?a=1&b=x+y.
        if (i != queries.lastIndex) append('&')
    }
}.toString().let(::URL)
