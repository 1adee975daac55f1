/*
 * MD5 helpers over a string's UTF-8 bytes.
 */
package util

import java.security.MessageDigest

object Hashes {
    /** Lowercase hex MD5 of the text's UTF-8 bytes. */
    fun md5(text: String): String = digest(text).joinToString("") { "%02x".format(it) }

    /** The 16-byte IV of a store's name. */
    fun toIv(name: String): ByteArray = digest(name)

    /**
     * MD5 yields 16 bytes, which matches the IV length; %02x renders a byte of -1 as ff.
     */
    private fun digest(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray())
}
