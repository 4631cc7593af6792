/*
 * Encrypts and decrypts byte arrays with DES, using a key built from the UTF-8 bytes of the
 * password. DESKeySpec requires at least eight bytes and uses only the first eight. encrypt
 * swallows every failure and returns an empty array, while decrypt lets exceptions reach the
 * caller.
 */
package com.xyz.base.utils

import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

object DesCrypto {
    fun encrypt(datasource: ByteArray, password: String): ByteArray {
        try {
            val random = SecureRandom()
            val desKey = DESKeySpec(password.toByteArray(charset("utf-8")))
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val secretKey = keyFactory.generateSecret(desKey)
            // using DES in ECB mode
            val cipher = Cipher.getInstance("DES")

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, random)
            // With the provider's default padding, the output is rounded up to whole 8-byte
            // blocks, so 5 input bytes give 8 and 8 input bytes give 16.
            return cipher.doFinal(datasource)
        } catch (e: Throwable) {
            e.printStackTrace()
        }


        return ByteArray(0)

    }

    fun decrypt(src: ByteArray, password: String): ByteArray {
        val random = SecureRandom()
        val desKey = DESKeySpec(password.toByteArray(charset("utf-8")))

        val keyFactory = SecretKeyFactory.getInstance("DES")
        val secretKey = keyFactory.generateSecret(desKey)
        // using DES in ECB mode
        val cipher = Cipher.getInstance("DES")

        cipher.init(Cipher.DECRYPT_MODE, secretKey, random)

        return cipher.doFinal(src)
    }
}
