package app.snapshot

internal fun CharArray.indexOfFirstNonWhitespace(offset: Int, length: Int): Int? {
    // offset plus length must be within the array, or indexing throws.
    for (i in offset until offset + length) if (!this[i].isWhitespace()) return i
    return null
}

// counts whitespace from the end of the given region backwards
internal fun CharArray.countTrailingWhitespace(offset: Int, length: Int): Int {
    var count = 0
    for (i in (offset until offset + length).reversed()) {
        if (this[i].isWhitespace()) count++ else return count
    }
    return length
}
