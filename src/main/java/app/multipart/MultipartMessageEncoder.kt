package app.multipart

import app.form.FormContent
import java.io.FileNotFoundException
import java.io.OutputStream

/**
 * Writes a multipart/form-data body (RFC 7578).
 */
object MultipartMessageEncoder {
    private const val LINE = "\r\n"

    /**
     * @throws FileNotFoundException when a file part's file cannot be opened
     */
    fun encode(out: OutputStream, contents: List<FormContent>, boundary: String) {
        for (content in contents) {
            val disposition = StringBuilder("Content-Disposition: form-data; name=\"${content.name}\"")
            when (content) {
                is FormContent.Text -> {
                    out.write("--$boundary$LINE$disposition$LINE$LINE".toByteArray())
                    out.write(content.value.toByteArray())
                }
                is FormContent.FilePart -> {
                    // The file is opened before anything is written, so a missing file fails
                    // before its part header.
                    val input = content.file.inputStream()
                    // The line ends in CRLF so that Content-Type starts its own header line.
                    disposition.append("; filename=\"${content.fileName}\"$LINE")
                    disposition.append("Content-Type: ${content.contentType}")
                    out.write("--$boundary$LINE$disposition$LINE$LINE".toByteArray())
                    input.use { it.copyTo(out) }
                }
            }
            // CRLF ends each part body before the next boundary line.
            out.write(LINE.toByteArray())
        }
        // The closing boundary ends with a double dash.
        out.write("--$boundary--$LINE".toByteArray())
    }
}
