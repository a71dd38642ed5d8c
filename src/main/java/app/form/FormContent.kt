package app.form

import java.io.File

/**
 * A part of a multipart form: a text field, or a file sent with its name and content type.
 */
sealed class FormContent(val name: String) {
    class Text(name: String, val value: String) : FormContent(name)

    /**
     * The file name defaults to the file's own name, and the content type defaults to generic
     * binary.
     */
    class FilePart(
        name: String,
        val file: File,
        val fileName: String = file.name,
        val contentType: String = "application/octet-stream",
    ) : FormContent(name)
}
