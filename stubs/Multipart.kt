// Part of the server replacement in stubs/ (see PulseServer.kt): reads the file parts of a
// multipart/form-data upload, whatever the field is named.
package ru.lanlanex.pulse.stubs

internal object Multipart {
    class FilePart(val fileName: String, val mime: String, val bytes: ByteArray)

    fun files(contentType: String, body: ByteArray): List<FilePart> {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').ifEmpty { return emptyList() }
        val text = String(body, Charsets.ISO_8859_1) // one char a byte, so indices are byte offsets
        return text.split("--$boundary").mapNotNull { part ->
            val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val headers = part.substring(0, headerEnd)
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
            val mime = Regex("(?i)content-type:\\s*(\\S+)").find(headers)?.groupValues?.get(1) ?: "application/octet-stream"
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
            FilePart(String(fileName.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8), mime, content.toByteArray(Charsets.ISO_8859_1))
        }
    }
}
