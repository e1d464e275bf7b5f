package ru.lanlanex.pulse

import org.junit.Test

class FamilyTest : AppTest() {
    @Test fun addMemberAndOpenHerOverview() {
        launchAs(account("anna@example.ru", "Анна"), "Анна")
        click("Семья")
        click("Добавить члена семьи")
        type("Имя", "Мама")
        type("Отношение (мама, партнёр…)", "мама")
        click("Создать")
        waitFor("Мама")
    }
}
