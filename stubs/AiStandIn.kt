// Stand-in for the server's AI model (no model runs here): chat replies, visit preparation and the
// insights narrative are built from the member's own records and the question asked.
package ru.lanlanex.pulse.stubs

internal object AiStandIn {
    const val MODEL = "pulse-stand-in"

    private fun describe(ind: Indicator): String {
        val state = when (ind.status()) { "high" -> "выше нормы"; "low" -> "ниже нормы"; else -> "в норме" }
        val range = ind.range()?.let { ", норма $it" } ?: ""
        val delta = ind.deltaPct()?.let { ", изменение ${if (it > 0) "+" else ""}$it%" } ?: ""
        return "${ind.name}: ${ind.last()} ${ind.unit ?: ""}".trim() + " — $state$range$delta"
    }

    /** One line a value out of range, the furthest out first. */
    fun attention(m: Member): List<String> = m.abnormal().sortedByDescending { it.severity() }.map(::describe)

    fun narrative(m: Member): Map<String, Any?> {
        val measured = m.indicators.count { it.last() != null }
        val abnormal = m.abnormal()
        val summary = when {
            measured == 0 -> "У ${m.name} пока нет показателей."
            abnormal.isEmpty() -> "У ${m.name} все $measured показателей в норме."
            else -> "У ${m.name} вне нормы ${abnormal.size} из $measured: ${abnormal.joinToString(", ") { it.name }}."
        }
        return mapOf("summary" to summary, "attention" to attention(m), "disclaimer" to "Автоматическая интерпретация, не диагноз.")
    }

    /** Answers the last question, from the indicators, medications or visits it names. */
    fun chat(m: Member, messages: List<Pair<String, String>>): String {
        val question = messages.last().second
        val q = question.lowercase()
        val earlier = messages.dropLast(1).filter { it.first == "user" }.map { it.second }
        val named = m.indicators.filter { it.last() != null && q.contains(it.name.lowercase()) }
        val body = when {
            named.isNotEmpty() -> named.joinToString("\n", transform = ::describe)
            listOf("лекарств", "таблет", "доз").any { it in q } ->
                if (m.meds.isEmpty()) "Лекарств в карте ${m.name} нет." else m.meds.joinToString("\n") { med ->
                    "${med.name} ${med.dose ?: ""}: ${med.times.joinToString(", ")}; сегодня принято ${med.takenToday().size} из ${med.times.size}"
                }
            listOf("визит", "врач", "приём", "прием").any { it in q } ->
                m.nextAppt()?.let { "Ближайший визит: ${it.title}, ${it.date} ${it.time ?: ""}".trim() } ?: "Визитов не запланировано."
            else -> narrative(m)["summary"] as String + attention(m).joinToString("") { "\n$it" }
        }
        val context = earlier.lastOrNull()?.let { "В продолжение вопроса «$it». " } ?: ""
        return "${context}Вы спросили: «$question».\n$body\nЭто не диагноз — обсудите с врачом."
    }

    fun visitSummary(m: Member, appt: Appt?): String {
        val visit = appt?.let { "Визит «${it.title}» ${it.date} ${it.time ?: ""}".trim() + ". " } ?: ""
        val meds = if (m.meds.isEmpty()) "" else " Принимает: ${m.meds.joinToString(", ") { it.name }}."
        return visit + (narrative(m)["summary"] as String) + meds
    }

    fun visitQuestions(m: Member, appt: Appt?): List<String> {
        val doctor = appt?.who ?: appt?.title ?: "врачу"
        return m.abnormal().map { "${it.name} ${it.last()} ${it.unit ?: ""}".trim() + ": что это значит и нужно ли пересдать?" } +
            m.meds.map { "Продолжать ли ${it.name} ${it.dose ?: ""}".trim() + "?" } +
            "Какие анализы сдать до следующего визита ($doctor)?"
    }
}
