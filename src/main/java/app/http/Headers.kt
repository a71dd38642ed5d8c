package app.http

import app.http.model.Header

/**
 * One header per value; the status line, which has no name, is left out.
 */
fun Map<String?, List<String>>.toHeaders(): List<Header> =
    flatMap { (name, values) -> if (name == null) emptyList() else values.map { Header(name, it) } }
