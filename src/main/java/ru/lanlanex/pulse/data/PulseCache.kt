/*
 * Keeps the last snapshot, bootstrap and document list on disk as JSON so they can be read
 * offline. Each kind and family gets its own file, and a null family is stored under owner. Loads
 * return null when the file is missing or fails to parse, while writes let I/O errors reach the
 * caller.
 */
package ru.lanlanex.pulse.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/** Простой JSON-кэш на диске для офлайн-чтения (без Room). */
class PulseCache(context: Context) {
    private val dir: File = File(context.cacheDir, "pulse_offline").apply { mkdirs() }
    private val gson = Gson()
    /**
     * A TypeToken keeps the element type, which a plain List class would lose to erasure.
     */
    private val docListType = object : TypeToken<List<DocumentDto>>() {}.type

    fun saveSnapshot(familyId: String?, snap: HmSnapshot) = writeJson("snap", familyId, snap)

    fun loadSnapshot(familyId: String?): HmSnapshot? = readJson("snap", familyId, HmSnapshot::class.java)

    fun saveBootstrap(familyId: String?, data: BootstrapResponse) = writeJson("boot", familyId, data)

    fun loadBootstrap(familyId: String?): BootstrapResponse? = readJson("boot", familyId, BootstrapResponse::class.java)

    fun saveDocuments(familyId: String?, docs: List<DocumentDto>) = writeJson("docs", familyId, docs)

    /**
     * Reads the file directly instead of through readJson because the list needs a Type, not a
     * Class.
     */
    fun loadDocuments(familyId: String?): List<DocumentDto>? {
        val f = file("docs", familyId)
        if (!f.exists()) return null
        return try {
            gson.fromJson<List<DocumentDto>>(f.readText(), docListType)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns the file's modification time in epoch milliseconds. kind must be snap, boot or docs
     * to match a saved file.
     */
    fun cachedAt(kind: String, familyId: String?): Long? {
        val f = file(kind, familyId)
        return if (f.exists()) f.lastModified() else null
    }

    private fun writeJson(kind: String, familyId: String?, data: Any) {
        file(kind, familyId).writeText(gson.toJson(data))
    }

    private fun <T> readJson(kind: String, familyId: String?, clazz: Class<T>): T? {
        val f = file(kind, familyId)
        if (!f.exists()) return null
        return try {
            gson.fromJson(f.readText(), clazz)
        } catch (_: Exception) {
            null
        }
    }

    private fun file(kind: String, familyId: String?) =
        File(dir, "${kind}_${familyId ?: "owner"}.json")

    fun clear() {
        dir.listFiles()?.forEach { it.delete() }
    }
}
