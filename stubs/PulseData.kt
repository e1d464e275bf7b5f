// Part of the server replacement in stubs/ (see PulseServer.kt): the in-memory records of accounts
// and members, and what is derived from them (status, trends, score, stats).
package ru.lanlanex.pulse.stubs

import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import kotlin.math.abs
import kotlin.math.roundToInt

internal fun newId(): String = UUID.randomUUID().toString()

internal fun today(): String = LocalDate.now().toString()

internal class User(
    val email: String,
    var name: String,
    val role: String,
    var password: PasswordHash,
    var approved: Boolean,
) {
    val id = newId()
    val createdAt = Instant.now().toString()
    var approvedAt: String? = null
    /** The account holder's own record: the member a request without familyId means. */
    val own = Member(null, name, null)
    val family = mutableListOf<Member>()
    fun members() = listOf(own) + family
}

internal class Member(val id: String?, var name: String, var relation: String?) {
    /** ProfileDto's fields other than name, by their JSON names. */
    val profile = mutableMapOf<String, Any?>()
    val meds = mutableListOf<Med>()
    val appts = mutableListOf<Appt>()
    val indicators = mutableListOf<Indicator>()
    val docs = mutableListOf<Doc>()
    val shares = mutableListOf<Share>()

    fun abnormal() = indicators.filter { it.status() != "normal" && it.last() != null }

    /** Share of indicators in range, 0–100; null while nothing is measured. */
    fun healthScore(): Double? {
        val measured = indicators.filter { it.last() != null }
        if (measured.isEmpty()) return null
        return (100.0 * (measured.size - abnormal().size) / measured.size).roundToInt().toDouble()
    }

    fun nextAppt(): Appt? = appts.filter { it.date >= today() }.minByOrNull { it.date + " " + (it.time ?: "") }

    fun stats() = mapOf(
        "documents" to docs.size,
        "pending" to docs.count { it.status != "DONE" },
        "abnormal" to abnormal().size,
        "medsCount" to meds.size,
        // No stock is recorded for a medication, so none is reported as running low.
        "lowMedsCount" to 0,
        "lowMeds" to emptyList<String>(),
    )

    fun indicator(name: String, unit: String?, low: Double?, high: Double?): Indicator =
        indicators.firstOrNull { it.name.equals(name, ignoreCase = true) }
            ?.also { ind -> unit?.let { ind.unit = it }; low?.let { ind.low = it }; high?.let { ind.high = it } }
            ?: Indicator(name.trim(), unit, low, high).also { indicators += it }
}

internal class Med(val name: String, val dose: String?, val times: List<String>, val note: String?) {
    val id = newId()
    /** Dose times taken, by day. */
    val taken = mutableMapOf<String, MutableSet<String>>()
    fun takenToday(): Set<String> = taken[today()].orEmpty()
}

internal class Appt(val title: String, val date: String, val time: String?, val who: String?, val type: String?) {
    val id = newId()
}

internal class Point(val d: String, val v: Double)

internal class Indicator(val name: String, var unit: String?, var low: Double?, var high: Double?) {
    val id = newId()
    val history = mutableListOf<Point>()

    fun add(date: String, value: Double) {
        history += Point(date, value)
        history.sortBy { it.d }
    }

    fun last(): Double? = history.lastOrNull()?.v
    fun prev(): Double? = history.getOrNull(history.size - 2)?.v

    fun status(): String {
        val v = last() ?: return "normal"
        return when {
            low != null && v < low!! -> "low"
            high != null && v > high!! -> "high"
            else -> "normal"
        }
    }

    /** Change of the last value against the one before, in percent to one decimal. */
    fun deltaPct(): Double? {
        val p = prev() ?: return null
        val v = last() ?: return null
        if (p == 0.0) return null
        return ((v - p) / abs(p) * 1000).roundToInt() / 10.0
    }

    fun trend(): String? = deltaPct()?.let { if (it > 0) "up" else if (it < 0) "down" else "flat" }

    /** 0 in range; out of range 1 within 10 % of the bound, 2 within 25 %, 3 beyond. */
    fun severity(): Int {
        val v = last() ?: return 0
        val bound = when (status()) { "high" -> high!!; "low" -> low!!; else -> return 0 }
        val off = if (bound == 0.0) 1.0 else abs(v - bound) / abs(bound)
        return if (off <= 0.10) 1 else if (off <= 0.25) 2 else 3
    }

    fun range(): String? = if (low == null && high == null) null else "${low ?: "…"}–${high ?: "…"}"
}

internal class Doc(val fileName: String, val mime: String, val bytes: ByteArray) {
    val id = newId()
    val createdAt = Instant.now().toString()
    var status = "PROCESSING"
    var labCount: Int? = null
    var aiSummary: String? = null
    /** Set by the first listing; the listing after it finishes recognition. */
    var listed = false
}

internal class Share(val token: String, val label: String?, val expiresAt: Instant) {
    val id = newId()
    val createdAt = Instant.now().toString()
    var revoked = false
    fun live() = !revoked && Instant.now().isBefore(expiresAt)
}

internal class Audit(val admin: User, val action: String, val viewed: User?) {
    val id = newId()
    val createdAt = Instant.now().toString()
}
