/*
 * Adds a family member through the UI, gives her a lab result through the API, then opens her
 * profile and finds the result under her lab tab.
 */
package ru.lanlanex.pulse

import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Test
import ru.lanlanex.pulse.data.ManualLabRequest

class FamilyTest : AppTest() {
    @Test fun addMemberThenHerOverviewAndIndicators() {
        val token = account("anna@example.ru", "Анна")
        launchAs(token, "Анна")
        click("Семья")
        click("Добавить члена семьи")
        type("Имя", "Мама")
        type("Отношение (мама, партнёр…)", "мама")
        click("Создать")
        waitFor("Мама")
        // The member's id is known only to the server, so it is looked up by name; single fails on
        // zero or several matches.
        runBlocking {
            val api = api(token)
            val mom = api.familyMembers().single { it.name == "Мама" }
            api.addManualLab(mom.id, ManualLabRequest("Ферритин", 8.0, "нг/мл", 13.0, 150.0, LocalDate.now().toString()))
        }
        click("Мама")
        waitFor("Профиль: Мама")
        click("Анализы")
        waitFor("Ферритин")
    }
}
