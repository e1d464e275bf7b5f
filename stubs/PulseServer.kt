// Stand-in for the app's REST server, which can't be had here: a small working replacement on
// 127.0.0.1 (JDK HttpServer and Gson), in memory. It serves every path of data/PulseApi.kt and
// ApiClient.downloadDocument with the JSON shapes of the app's DTOs, plus GET /share/{token}, the
// page a doctor opens. Accounts have hashed passwords and bearer tokens; a registration waits for
// the admin's approval; the admin account comes from the server's own settings. Document
// recognition and the AI model are plain stand-ins (DocumentRecognition.kt, AiStandIn.kt).
package ru.lanlanex.pulse.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** PBKDF2 with a random salt; the password itself is never kept. */
internal class PasswordHash(password: String) {
    private val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
    private val hash = derive(password)

    private fun derive(password: String): ByteArray = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(PBEKeySpec(password.toCharArray(), salt, 20_000, 256)).encoded

    fun matches(password: String) = MessageDigest.isEqual(hash, derive(password))
}

/** An answer other than 200: the status and the text sent as {"error": …}. */
internal class HttpError(val code: Int, message: String) : Exception(message)

class PulseServer(adminEmail: String, adminPassword: String, port: Int = 0) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()
    private val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, User>()
    private val audit = mutableListOf<Audit>()
    private val lock = Any()

    init {
        val admin = User(adminEmail.trim().lowercase(), "Администратор", "ADMIN", PasswordHash(adminPassword), true)
        users[admin.id] = admin
        http.createContext("/") { ex -> serve(ex) }
    }

    /** The base URL the app is pointed at. */
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    fun start() = http.start()

    fun stop() = http.stop(0)

    private class Call(val ex: HttpExchange, val path: List<String>, val query: Map<String, String>) {
        val body: ByteArray by lazy { ex.requestBody.readBytes() }
        val json: JsonObject by lazy {
            runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }.getOrElse { JsonObject() }
        }
        fun str(key: String): String? = json.get(key)?.takeUnless { it.isJsonNull }?.asString
        fun num(key: String): Double? = json.get(key)?.takeUnless { it.isJsonNull }?.asDouble
    }

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trim('/').split('/').filter { it.isNotEmpty() }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                val (k, v) = it.split('=', limit = 2)
                k to URLDecoder.decode(v, "UTF-8")
            }
            val call = Call(ex, path, query)
            val result = synchronized(lock) { route(call) }
            when (result) {
                is ByteArray -> send(ex, 200, result, ex.responseHeaders.getFirst("Content-Type") ?: "application/octet-stream")
                is Page -> send(ex, 200, result.html.toByteArray(), "text/html; charset=utf-8")
                else -> send(ex, 200, gson.toJson(result).toByteArray(), "application/json; charset=utf-8")
            }
        } catch (e: HttpError) {
            send(ex, e.code, gson.toJson(mapOf("error" to e.message)).toByteArray(), "application/json; charset=utf-8")
        } catch (e: Exception) {
            send(ex, 500, gson.toJson(mapOf("error" to e.toString())).toByteArray(), "application/json; charset=utf-8")
        }
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private class Page(val html: String)

    private fun route(c: Call): Any {
        val m = c.ex.requestMethod
        val p = c.path
        if (m == "GET" && p.size == 2 && p[0] == "share") return sharePage(p[1])
        if (p.size < 2 || p[0] != "api") throw HttpError(404, "Нет такого пути")
        if (m == "POST" && p == listOf("api", "mobile", "login")) return login(c)
        if (m == "POST" && p == listOf("api", "register")) return register(c)
        val user = tokens[c.ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim().orEmpty()]
            ?: throw HttpError(401, "Unauthorized: войдите снова")
        if (p[1] == "admin") return admin(c, m, p.drop(2), user)
        if (p[1] == "mobile" && p.getOrNull(2) == "bootstrap" && m == "GET") return bootstrap(user, member(user, c))
        if (p[1] != "medicine") throw HttpError(404, "Нет такого пути")
        return when (m + " " + p.drop(2).joinToString("/") { if (it.length == 36) "{id}" else it }) {
            "GET snapshot" -> snapshot(member(user, c))
            "GET family" -> user.family.map(::memberDto)
            "POST family" -> createMember(user, c)
            "GET share" -> member(user, c).shares.filter { it.live() }.map { shareDto(it, c) }
            "POST share" -> createShare(member(user, c), c)
            "DELETE share/{id}" -> revokeShare(member(user, c), p[3])
            "GET documents" -> documents(member(user, c), c)
            "GET documents/{id}/file" -> download(user, p[3], c)
            "POST chat" -> chat(member(user, c), c)
            "POST visit-prep" -> visitPrep(member(user, c), c)
            "GET profile" -> profile(member(user, c))
            "PUT profile" -> updateProfile(user, member(user, c), c)
            "GET insights" -> insights(member(user, c))
            "POST upload" -> upload(member(user, c), c)
            "POST labs/manual" -> manualLab(member(user, c), c)
            "PUT state" -> updateState(member(user, c), c)
            else -> throw HttpError(404, "Нет такого пути")
        }
    }

    /** No familyId means the account holder; otherwise one of the holder's family members. */
    private fun member(user: User, c: Call): Member {
        val id = c.query["familyId"] ?: return user.own
        return user.family.firstOrNull { it.id == id } ?: throw HttpError(404, "Член семьи не найден")
    }

    // ---- accounts ----

    private fun login(c: Call): Any {
        val user = users.values.firstOrNull { it.email == c.str("email")?.trim()?.lowercase() }
        if (user == null || !user.password.matches(c.str("password").orEmpty())) throw HttpError(401, "Неверный email или пароль")
        if (!user.approved) throw HttpError(403, "Аккаунт ожидает одобрения администратора")
        val token = ByteArray(32).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[token] = user
        return mapOf(
            "token" to token,
            "expiresIn" to Duration.ofDays(30).seconds,
            "user" to mapOf("id" to user.id, "email" to user.email, "name" to user.name, "role" to user.role),
        )
    }

    private fun register(c: Call): Any {
        val name = c.str("name")?.trim().orEmpty()
        val email = c.str("email")?.trim()?.lowercase().orEmpty()
        val password = c.str("password").orEmpty()
        if (name.isEmpty() || !email.contains('@')) throw HttpError(400, "Укажите имя и email")
        if (password.length < 8) throw HttpError(400, "Пароль — не короче 8 символов")
        if (users.values.any { it.email == email }) throw HttpError(409, "Такой email уже зарегистрирован")
        val user = User(email, name, "USER", PasswordHash(password), false)
        users[user.id] = user
        return mapOf(
            "email" to email,
            "message" to "Заявка для $email принята. Вход откроется после одобрения администратором.",
            "pendingEmailVerification" to false,
        )
    }

    // ---- the member's records ----

    private fun memberDto(m: Member) = mapOf("id" to m.id, "name" to m.name, "relation" to m.relation)

    private fun ollama() = mapOf("ok" to true, "model" to AiStandIn.MODEL)

    private fun bootstrap(user: User, m: Member) = mapOf(
        "user" to mapOf("name" to user.name, "email" to user.email),
        "familyId" to m.id,
        "activeFamily" to m.id?.let { memberDto(m) },
        "familyMembers" to user.family.map(::memberDto),
        "healthScore" to m.healthScore(),
        "stats" to m.stats(),
        "nextAppointment" to m.nextAppt()?.let { mapOf("id" to it.id, "title" to it.title, "date" to it.date, "time" to it.time, "who" to it.who) },
        "topAbnormal" to m.abnormal().sortedByDescending { it.severity() }
            .map { mapOf("name" to it.name, "value" to it.last(), "unit" to it.unit, "status" to it.status()) },
        "ollama" to ollama(),
    )

    private fun snapshot(m: Member) = mapOf(
        "profile" to mapOf("name" to m.name, "sex" to m.profile["sex"], "relation" to m.relation, "familyId" to m.id),
        "healthScore" to m.healthScore(),
        "indicators" to m.indicators.map { ind ->
            mapOf(
                "id" to ind.id, "name" to ind.name, "unit" to ind.unit, "low" to ind.low, "high" to ind.high,
                "group" to (ind.range()?.let { "норма $it" }),
                "history" to ind.history.map { mapOf("d" to it.d, "v" to it.v) },
                "deltaPct" to ind.deltaPct(), "trend" to ind.trend(), "status" to ind.status(),
            )
        },
        "meds" to m.meds.map {
            mapOf("id" to it.id, "name" to it.name, "dose" to it.dose, "times" to it.times, "note" to it.note, "takenToday" to it.takenToday().toList())
        },
        "appts" to m.appts.sortedBy { it.date + " " + (it.time ?: "") }.map {
            mapOf("id" to it.id, "title" to it.title, "date" to it.date, "time" to it.time, "who" to it.who, "type" to it.type)
        },
        "recs" to AiStandIn.attention(m),
        "ollama" to ollama(),
        // The account holder manages every member of the family.
        "canControl" to true,
        "organScores" to emptyList<Any>(),
    )

    private fun createMember(user: User, c: Call): Any {
        val name = c.str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw HttpError(400, "Укажите имя")
        val member = Member(newId(), name, c.str("relation")?.trim()?.ifEmpty { null })
        user.family += member
        return memberDto(member)
    }

    private fun updateState(m: Member, c: Call): Any {
        c.json.getAsJsonObject("toggleDose")?.let { t ->
            val med = m.meds.firstOrNull { it.id == t.get("medId")?.asString } ?: throw HttpError(404, "Лекарство не найдено")
            val time = t.get("time")?.asString ?: throw HttpError(400, "Нет времени приёма")
            val day = med.taken.getOrPut(today()) { mutableSetOf() }
            if (!day.remove(time)) day += time
        }
        c.json.getAsJsonObject("addMed")?.let { a ->
            val name = a.text("name") ?: throw HttpError(400, "Укажите название")
            m.meds += Med(name, a.text("dose"), a.getAsJsonArray("times")?.map { it.asString }.orEmpty(), a.text("note"))
        }
        c.json.getAsJsonObject("addAppt")?.let { a ->
            val title = a.text("title") ?: throw HttpError(400, "Укажите визит")
            val date = a.text("date") ?: throw HttpError(400, "Укажите дату")
            m.appts += Appt(title, date, a.text("time"), a.text("who"), a.text("type"))
        }
        c.str("removeMed")?.let { id -> if (!m.meds.removeIf { it.id == id }) throw HttpError(404, "Лекарство не найдено") }
        c.str("removeAppt")?.let { id -> if (!m.appts.removeIf { it.id == id }) throw HttpError(404, "Визит не найден") }
        return mapOf("ok" to true)
    }

    private fun JsonObject.text(key: String): String? =
        get(key)?.takeUnless { it.isJsonNull }?.asString?.trim()?.ifEmpty { null }

    private fun manualLab(m: Member, c: Call): Any {
        val name = c.str("name")?.trim()?.ifEmpty { null } ?: throw HttpError(400, "Укажите показатель")
        val value = c.num("value") ?: throw HttpError(400, "Укажите значение")
        val ind = m.indicator(name, c.str("unit"), c.num("refMin"), c.num("refMax"))
        ind.add(c.str("takenAt")?.take(10) ?: today(), value)
        return mapOf("id" to ind.id, "nameRaw" to name, "value" to value)
    }

    private fun insights(m: Member): Any {
        val measured = m.indicators.filter { it.last() != null }
        return mapOf(
            "v" to 1,
            "generatedAt" to Instant.now().toString(),
            "total" to measured.size,
            "abnormal" to m.abnormal().size,
            "insights" to measured.sortedByDescending { it.severity() }.map {
                mapOf(
                    "id" to it.id, "name" to it.name, "unit" to it.unit, "value" to it.last(), "prev" to it.prev(),
                    "deltaPct" to it.deltaPct(), "trend" to it.trend(), "status" to it.status(), "severity" to it.severity(),
                )
            },
            "ai" to AiStandIn.narrative(m),
        )
    }

    private fun profile(m: Member): Any = m.profile + mapOf("name" to m.name, "familyId" to m.id)

    /** The whole profile is replaced; a field left out (blank in the app) is cleared, flags stay. */
    private fun updateProfile(user: User, m: Member, c: Call): Any {
        for (key in listOf("birthDate", "sex", "bloodType", "allergies", "chronicNotes", "doctorName", "doctorPhone", "telegramChatId")) {
            m.profile[key] = c.str(key)?.trim()?.ifEmpty { null }
        }
        for (key in listOf("notifyEnabled", "emailReminders")) {
            c.json.get(key)?.takeUnless { it.isJsonNull }?.let { m.profile[key] = it.asBoolean }
        }
        c.str("name")?.trim()?.ifEmpty { null }?.let { name ->
            m.name = name
            if (m === user.own) user.name = name
        }
        return mapOf("ok" to true)
    }

    // ---- documents ----

    private fun upload(m: Member, c: Call): Any {
        val parts = Multipart.files(c.ex.requestHeaders.getFirst("Content-Type").orEmpty(), c.body)
        if (parts.isEmpty()) throw HttpError(400, "Файл не получен")
        val (empty, files) = parts.partition { it.bytes.isEmpty() }
        val docs = files.map { f -> Doc(f.fileName, f.mime, f.bytes).also { m.docs += it } }
        return mapOf(
            "documents" to docs.map { mapOf("id" to it.id, "fileName" to it.fileName, "status" to it.status) },
            "skipped" to empty.map { mapOf("fileName" to it.fileName, "error" to "Пустой файл") },
            "count" to docs.size,
            "error" to if (docs.isEmpty()) "Пустой файл" else null,
        )
    }

    /** Newest first. A document in PROCESSING is finished by the listing after the one that first showed it. */
    private fun documents(m: Member, c: Call): Any {
        m.docs.filter { it.status == "PROCESSING" }.forEach { doc ->
            if (doc.listed) recognize(m, doc) else doc.listed = true
        }
        val list = m.docs.sortedByDescending { it.createdAt }.take(c.query["limit"]?.toIntOrNull() ?: 40)
        return mapOf(
            "documents" to list.map {
                mapOf(
                    "id" to it.id, "title" to it.fileName, "fileName" to it.fileName, "status" to it.status,
                    "takenAt" to it.createdAt.take(10), "createdAt" to it.createdAt, "labCount" to it.labCount, "aiSummary" to it.aiSummary,
                )
            },
            "total" to m.docs.size,
        )
    }

    private fun recognize(m: Member, doc: Doc) {
        val labs = DocumentRecognition.labResults(doc.fileName, doc.mime, doc.bytes)
        labs.forEach { m.indicator(it.name, it.unit, null, null).add(doc.createdAt.take(10), it.value) }
        doc.labCount = labs.size
        doc.aiSummary = if (labs.isEmpty()) "Показателей не найдено" else labs.joinToString(", ") { "${it.name} ${it.value}" }
        doc.status = "DONE"
    }

    private fun download(user: User, id: String, c: Call): ByteArray {
        val doc = user.members().flatMap { it.docs }.firstOrNull { it.id == id } ?: throw HttpError(404, "Документ не найден")
        c.ex.responseHeaders.set("Content-Type", doc.mime)
        return doc.bytes
    }

    // ---- AI ----

    private fun chat(m: Member, c: Call): Any {
        val messages = c.json.getAsJsonArray("messages")?.map { it.asJsonObject }.orEmpty()
            .map { it.get("role").asString to it.get("content").asString }
        if (messages.lastOrNull()?.first != "user") throw HttpError(400, "Нет вопроса")
        return mapOf("reply" to AiStandIn.chat(m, messages), "model" to AiStandIn.MODEL)
    }

    private fun visitPrep(m: Member, c: Call): Any {
        val appt = c.str("appointmentId")?.let { id -> m.appts.firstOrNull { it.id == id } ?: throw HttpError(404, "Визит не найден") }
            ?: m.nextAppt()
        return mapOf(
            "aiSummary" to AiStandIn.visitSummary(m, appt),
            "patient" to m.name,
            "appointment" to appt?.let { mapOf("title" to it.title, "who" to it.who, "date" to it.date, "time" to it.time) },
            "questions" to AiStandIn.visitQuestions(m, appt),
            "abnormal" to m.abnormal().map { mapOf("name" to it.name, "value" to it.last(), "unit" to it.unit) },
        )
    }

    // ---- share links ----

    private fun shareDto(s: Share, c: Call) = mapOf(
        "id" to s.id, "token" to s.token, "label" to s.label, "expiresAt" to s.expiresAt.toString(),
        "createdAt" to s.createdAt, "url" to "http://${c.ex.requestHeaders.getFirst("Host")}/share/${s.token}",
    )

    private fun createShare(m: Member, c: Call): Any {
        val hours = c.num("expiresInHours")?.toLong() ?: 72
        if (hours <= 0) throw HttpError(400, "Срок ссылки должен быть больше нуля")
        val token = ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        val share = Share(token, c.str("label") ?: "Для врача: ${m.name}", Instant.now().plus(Duration.ofHours(hours)))
        m.shares += share
        return shareDto(share, c)
    }

    private fun revokeShare(m: Member, id: String): Any {
        val share = m.shares.firstOrNull { it.id == id && !it.revoked } ?: throw HttpError(404, "Ссылка не найдена")
        share.revoked = true
        return mapOf("ok" to true)
    }

    /** What a doctor sees: the member's profile, indicators and medications, while the link lives. */
    private fun sharePage(token: String): Page {
        val m = users.values.flatMap { it.members() }.firstOrNull { mem -> mem.shares.any { it.token == token && it.live() } }
            ?: throw HttpError(404, "Ссылка отозвана или истекла")
        fun esc(s: Any?) = s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        val rows = m.indicators.filter { it.last() != null }.joinToString("") {
            "<tr><td>${esc(it.name)}</td><td>${esc(it.last())} ${esc(it.unit ?: "")}</td><td>${esc(it.range() ?: "")}</td><td>${it.status()}</td></tr>"
        }
        val facts = m.profile.filterValues { it != null }.entries.joinToString("") { "<li>${esc(it.key)}: ${esc(it.value)}</li>" }
        val meds = m.meds.joinToString("") { "<li>${esc(it.name)} ${esc(it.dose ?: "")} — ${esc(it.times.joinToString(", "))}</li>" }
        return Page(
            "<!doctype html><html><head><meta charset=\"utf-8\"><title>${esc(m.name)}</title></head><body>" +
                "<h1>Медкарта: ${esc(m.name)}</h1><ul>$facts</ul><h2>Показатели</h2><table>$rows</table>" +
                "<h2>Лекарства</h2><ul>$meds</ul></body></html>",
        )
    }

    // ---- admin ----

    private fun admin(c: Call, m: String, p: List<String>, admin: User): Any {
        if (admin.role != "ADMIN") throw HttpError(403, "Только для администратора")
        fun target() = users[p.getOrNull(1)] ?: throw HttpError(404, "Пользователь не найден")
        fun counts(u: User) = mapOf("documents" to u.members().sumOf { it.docs.size }, "labResults" to u.members().sumOf { labs(it) })
        return when (m + " " + p.mapIndexed { i, s -> if (i == 1) "{id}" else s }.joinToString("/")) {
            "GET summary" -> mapOf(
                "totalUsers" to users.size,
                "pendingApprovals" to users.values.count { !it.approved && it.role != "ADMIN" },
                "documents" to users.values.sumOf { counts(it)["documents"]!! },
                "labResults" to users.values.sumOf { counts(it)["labResults"]!! },
            )
            "GET users" -> users.values.sortedBy { it.createdAt }.map {
                mapOf(
                    "id" to it.id, "email" to it.email, "name" to it.name, "role" to it.role, "approved" to it.approved,
                    "approvedAt" to it.approvedAt, "createdAt" to it.createdAt, "_count" to counts(it),
                )
            }
            "PATCH users/{id}/approval" -> {
                val u = target()
                val approved = c.json.get("approved")?.asBoolean ?: throw HttpError(400, "Нет решения")
                u.approved = approved
                u.approvedAt = if (approved) Instant.now().toString() else null
                if (!approved) tokens.values.removeIf { it === u }
                audit += Audit(admin, if (approved) "Одобрение доступа" else "Отзыв доступа", u)
                mapOf("ok" to true)
            }
            "PATCH users/{id}/password" -> {
                val u = target()
                val password = c.str("password").orEmpty()
                if (password.length < 8) throw HttpError(400, "Пароль — не короче 8 символов")
                u.password = PasswordHash(password)
                tokens.values.removeIf { it === u }
                audit += Audit(admin, "Сброс пароля", u)
                mapOf("ok" to true)
            }
            "GET audit" -> audit.asReversed().take(c.query["limit"]?.toIntOrNull() ?: 30).map {
                mapOf(
                    "id" to it.id, "adminEmail" to it.admin.email, "action" to it.action, "createdAt" to it.createdAt,
                    "viewedUser" to it.viewed?.let { u -> mapOf("id" to u.id, "email" to u.email, "name" to u.name) },
                )
            }
            else -> throw HttpError(404, "Нет такого пути")
        }
    }

    private fun labs(m: Member) = m.indicators.sumOf { it.history.size }
}
