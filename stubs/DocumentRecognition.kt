// Stand-in for the server's document recognition (no OCR or model runs here): a plain-text upload
// whose lines read "name value unit" becomes lab results; any other file is finished with none.
package ru.lanlanex.pulse.stubs

internal object DocumentRecognition {
    class Lab(val name: String, val value: Double, val unit: String?)

    private val line = Regex("""^\s*(\D.*?)\s+(-?\d+(?:[.,]\d+)?)\s*(\S+)?\s*$""")

    fun labResults(fileName: String, mime: String, bytes: ByteArray): List<Lab> {
        if (!mime.startsWith("text/") && !fileName.endsWith(".txt", ignoreCase = true)) return emptyList()
        return String(bytes, Charsets.UTF_8).lines().mapNotNull { line.find(it) }.map { m ->
            val (name, value, unit) = m.destructured
            Lab(name.trim(), value.replace(',', '.').toDouble(), unit.ifEmpty { null })
        }
    }
}
