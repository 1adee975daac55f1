/*
 * Wraps a Preferences DataStore as a string key-value store for a script runtime, offering each
 * operation both as a V8Promise-returning call and as a blocking Sync call. Each public pair
 * delegates to one private suspend function, so both forms behave identically. When a secret is
 * given, keys are stored as salted MD5 hashes and values as Base64 AES/CBC ciphertext; without
 * one, both pass through unchanged. The runtime is taken from the current PlutoJS at construction,
 * so an instance can only be built where a current runtime exists.
 */
package org.lormerex.autojspro.v8.api.datastore

import androidx.annotation.Keep
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.util.V8Promise
import promise.Promises.launch
import util.Hashes.md5
import util.Hashes.toIv

@Keep
class Datastore(datastore: DataStore<Preferences>, name: String, secret: ByteArray?) {
    /**
     * One step of a commit batch: op selects set, remove or clear; key and value are ignored by
     * ops that do not use them.
     */
    class Operation(val op: Int, val key: String?, val value: String?)

    private val datastore = datastore
    /**
     * The salt depends only on name, so with the same name one plain key always maps to the same
     * stored key, which lets later lookups find earlier writes.
     */
    private val keySalt = if (secret != null) md5(md5(name) + "WoqpPapLOg5Y5h76oQSWF27Qyti4acD8") else null
    /**
     * The IV is derived from name and reused for every value, so equal plaintexts in one store
     * encrypt to equal ciphertexts.
     */
    private val encryptionParams =
        if (secret != null) {
            Pair(
                SecretKeySpec(secret, "AES"),
                IvParameterSpec(toIv(name)),
            )
        } else {
            null
        }
    private val runtime = PlutoJS.Companion().requireCurrent().runtime

    /**
     * Inverse of encrypt: Base64-decodes without line wraps, then AES-decrypts; text not produced
     * by encrypt with the same secret and name makes doFinal throw.
     */
    internal fun decrypt(cipherText: String): String {
        val encryptionParams = this.encryptionParams ?: return cipherText
        val (key, iv) = encryptionParams
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, iv)
        val plainText = cipher.doFinal(android.util.Base64.decode(cipherText, android.util.Base64.NO_WRAP))
        return String(plainText)
    }

    internal fun encrypt(plainText: String): String {
        val encryptionParams = this.encryptionParams ?: return plainText
        val (key, iv) = encryptionParams
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, iv)
        // Both directions use UTF-8, Kotlin's default for toByteArray and String(ByteArray).
        val cipherText = cipher.doFinal(plainText.toByteArray())
        return android.util.Base64.encodeToString(cipherText, android.util.Base64.NO_WRAP)
    }

    private suspend fun clearAsync() {
        datastore.edit {
            it.clear()
        }
    }

    /**
     * All steps run in one edit transaction in array order, so [clear, set a=1] leaves only a; a
     * null key for remove or set, or null value for set, throws inside the edit and none of the
     * batch is written.
     */
    private suspend fun commitAsync(opList: Array<Operation>) {
        datastore.edit { preferences ->
            opList.forEach {
                when (it.op) {
                    OP_CLEAR -> {
                        preferences.clear()
                    }

                    OP_REMOVE -> {
                        preferences.remove(it.key!!.toPreferencesKey())
                    }

                    OP_SET -> {
                        preferences[it.key!!.toPreferencesKey()] = this@Datastore.encrypt(it.value!!)
                    }
                }
            }
        }
    }

    private suspend fun containsAsync(key: String): Boolean {
        // Keys are mapped through toPreferencesKey here, so callers always pass plain keys.
        return datastore.data.map { it.contains(key.toPreferencesKey()) }.first()
    }

    // With a salt, stored key names are salted MD5 hashes of the plain keys.
    private fun encryptKey(plainText: String): String {
        if (keySalt == null) return plainText
        return md5(keySalt + plainText)
    }

    private suspend fun getAsync(key: String): String? {
        // first() reads the current snapshot; a missing key yields null, otherwise the stored
        // value is decrypted.
        return datastore.data.map { it[key.toPreferencesKey()]?.let { value -> decrypt(value) } }.first()
    }

    private suspend fun removeAsync(key: String): String? {
        // Assigned inside the edit lambda and read after edit returns; stays null when the key was
        // absent.
        var previous: String? = null
        datastore.edit {
            previous = it.remove(key.toPreferencesKey())?.let { removed -> decrypt(removed) }
        }
        return previous
    }

    private suspend fun setAsync(key: String, value: String) {
        datastore.edit {
            it[key.toPreferencesKey()] = encrypt(value)
        }
    }

    fun clear(): V8Promise {
        return launch(runtime) {
            clearAsync()
        }
    }

    fun clearSync()  {
        // runBlocking holds the calling thread until the edit finishes; the other Sync methods
        // work the same way.
        return runBlocking {
            clearAsync()
        }
    }

    fun commit(opList: Array<Operation>): V8Promise {
        return launch(runtime) {
            commitAsync(opList)
        }
    }

    fun commitSync(opList: Array<Operation>) {
        return runBlocking {
            commitAsync(opList)
        }
    }

    fun contains(key: String): V8Promise {
        return launch(runtime) {
            containsAsync(key)
        }
    }

    fun containsSync(key: String): Boolean {
        return runBlocking {
            containsAsync(key)
        }
    }

    fun get(key: String): V8Promise {
        return launch(runtime) {
            getAsync(key)
        }
    }

    fun getSync(key: String): String? {
        return runBlocking {
            getAsync(key)
        }
    }

    fun remove(key: String): V8Promise {
        return launch(runtime) {
            removeAsync(key)
        }
    }

    fun removeSync(key: String): String? {
        return runBlocking {
            removeAsync(key)
        }
    }

    fun set(key: String, value: String): V8Promise {
        return launch(runtime) {
            setAsync(key, value)
        }
    }

    fun setSync(key: String, value: String) {
        return runBlocking {
            setAsync(key, value)
        }
    }

    /**
     * Every key goes through here, so hashing applies alike to get, set, remove, contains and
     * commit.
     */
    internal fun String.toPreferencesKey() = stringPreferencesKey(encryptKey(this))

    /**
     * These codes are the values Operation.op may take; commitAsync skips any other value.
     */
    private companion object {
        @Deprecated("")
        const val OP_CLEAR = 2
        @Deprecated("")
        const val OP_REMOVE = 1
        @Deprecated("")
        const val OP_SET = 0
    }
}
