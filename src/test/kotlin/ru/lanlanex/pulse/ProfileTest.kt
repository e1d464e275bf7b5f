/*
 * Drives the profile screen against the test server. Saved edits are read back through the API. A
 * doctor share link is created, copied from the clipboard and revoked. ProfileCase seeds a doctor
 * name through the API before launch, so waiting for that name shows the profile screen has loaded
 * its data. status opens a plain HTTP connection to tell whether a copied link still answers.
 */
package ru.lanlanex.pulse

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.lanlanex.pulse.data.ProfileUpdateBody

abstract class ProfileCase : AppTest() {
    protected fun openProfile(): String {
        val token = account("anna@example.ru", "Анна")
        runBlocking { api(token).updateProfile(null, ProfileUpdateBody(doctorName = "Петров")) }
        launchAs(token, "Анна")
        compose.onNodeWithContentDescription("Профиль").performClick()
        waitFor("Петров")
        return token
    }

    protected fun status(url: String) = (URL(url).openConnection() as HttpURLConnection).responseCode
}

class ProfileSavedEditsComeBackAndBlankFieldsAreClearedTest : ProfileCase() {
    @Test fun savedEditsComeBackAndBlankFieldsAreCleared() {
        val token = openProfile()
        type("Аллергии", "пенициллин")
        // A single space counts as blank, so the stored profile must come back with no doctor name
        // rather than a space.
        type("Лечащий врач", " ")
        click("Сохранить профиль")
        waitFor("Профиль сохранён")
        waitFor("пенициллин")
        val saved = runBlocking { api(token).profile(null) }
        assertEquals("пенициллин", saved.allergies)
        assertNull(saved.doctorName)
    }
}

class ProfileShareLinkIsCopiedAndRevokedTest : ProfileCase() {
    @Test fun shareLinkIsCopiedAndRevoked() {
        val token = openProfile()
        click("Создать ссылку на 72 ч")
        click("Копировать")
        // Exactly one link may exist after the click, and the clipboard must hold the server's
        // /share/ URL for its token.
        val link = runBlocking { api(token).shareLinks(null) }.single()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        val url = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertEquals("${env.server.url}/share/${link.token}", url)
        // The link answers 200 while it lives and 404 once it is revoked.
        assertEquals(200, status(url))

        click("Отозвать")
        gone("Копировать")
        assertEquals(404, status(url))
    }
}
