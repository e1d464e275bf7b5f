// Device stand-in, not app code: Robolectric has no "AndroidKeyStore", which MasterKey and
// EncryptedSharedPreferences in SessionStore need. Registered by the start and the tests before
// SessionStore is built.
package ru.lanlanex.pulse.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** JVM stand-in for Android's "AndroidKeyStore" provider: AES keys from KeyGenerator(KeyGenParameterSpec), kept in memory. */
class FakeAndroidKeyStore : Provider("AndroidKeyStore", "1.0", "test stand-in") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases() = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = TODO()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = TODO()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = TODO()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = TODO()
    }

    class AesGenerator : KeyGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(random: SecureRandom?) = TODO()
        override fun engineInit(keysize: Int, random: SecureRandom?) = TODO()
        /**
         * Key bytes here are readable and the spec's purposes, modes and paddings go unchecked,
         * whereas Android's keystore keeps key material unexportable and enforces those settings.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(spec.keySize / 8).also { SecureRandom().nextBytes(it) }, "AES").also { keys[spec.keystoreAlias] = it }
    }

    companion object {
        /**
         * Keys live only in this JVM's memory and vanish when it exits, whereas Android's keystore
         * keeps them on the device.
         */
        val keys = ConcurrentHashMap<String, SecretKey>()
        fun install() { if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(FakeAndroidKeyStore()) }
    }
}
