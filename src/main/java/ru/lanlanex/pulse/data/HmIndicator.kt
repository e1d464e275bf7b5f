package ru.lanlanex.pulse.data

// Производные поля — дефолты, если не заданы.
data class HmIndicator(
    val id: String,
    val name: String,
    val unit: String?,
    val low: Double?,
    val high: Double?,
    val group: String?,
    val history: List<HmHistoryPoint>?,
    val deltaPct: Double? = null,
    val trend: String? = null,
    val status: String? = null
)
