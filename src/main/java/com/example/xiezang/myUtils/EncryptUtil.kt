package com.example.xiezang.myUtils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The backend protocol's encryption of a request's param and an answer's data: AES/ECB/PKCS5
 * with Constant.AES_KEY, as Base64 text without line breaks. Both return null on a failure.
 */
object EncryptUtil {
    fun httpencrypt(text: String?): String? {
        if (text == null) return null
        return try {
            Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            LogUtils.e("httpencrypt:" + e.message)
            null
        }
    }

    fun httpdecrypt(text: String?): String? {
        if (StringUtil.isEmpty(text)) return null
        return try {
            String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            LogUtils.e("httpdecrypt:" + e.message)
            null
        }
    }

    private fun cipher(mode: Int): Cipher {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(Constant.AES_KEY.toByteArray(Charsets.UTF_8), "AES"))
        return cipher
    }
}
