// Part of the server replacement in stubs/: brings it up for one run of the app under Robolectric.
// Registers the Android Keystore stand-in, starts PulseServer on 127.0.0.1 with an ephemeral port
// and points the app at it through the pulse.server setting; the admin account comes from the
// pulse.admin.email and pulse.admin.password settings.
package ru.lanlanex.pulse.stubs

import org.junit.rules.ExternalResource

class PulseServerRule(
    val adminEmail: String = System.getProperty("pulse.admin.email", "admin@pulse.local"),
    val adminPassword: String = System.getProperty("pulse.admin.password") ?: newId(),
) : ExternalResource() {
    lateinit var server: PulseServer

    override fun before() {
        FakeAndroidKeyStore.install()
        server = PulseServer(adminEmail, adminPassword).also { it.start() }
        System.setProperty("pulse.server", server.url)
    }

    override fun after() {
        server.stop()
        System.clearProperty("pulse.server")
    }
}
