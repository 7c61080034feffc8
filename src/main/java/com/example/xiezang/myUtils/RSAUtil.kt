/*
 * Provides RSA helpers that work on Base64 text. encrypt builds a public key from a Base64 X.509
 * encoding and applies PKCS#1 v1.5 padding. decrypt does the reverse with a Base64 PKCS#8 private
 * key. httprsa wraps encrypt so that any exception becomes a null result.
 */
package com.example.xiezang.myUtils

import android.util.Base64

import java.security.KeyFactory
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

object RSAUtil{
    fun encrypt(str: String, publicKey: String?): String {
        val pubKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))) as RSAPublicKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, pubKey)
        // The message must fit in one RSA block, which is the key size in bytes minus 11. For
        // example, a 2048-bit key allows up to 245 UTF-8 bytes, and longer input makes doFinal
        // throw. Base64.DEFAULT also inserts line breaks into the output.
        return Base64.encodeToString(cipher.doFinal(str.toByteArray(charset("UTF-8"))), Base64.DEFAULT)
    }
    fun decrypt(str: String, privateKey: String?): String {
        val inputByte = Base64.decode(str.toByteArray(charset("UTF-8")), Base64.DEFAULT)

        val bytePrivate=Base64.decode(privateKey, Base64.DEFAULT)
        val mRSAPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(bytePrivate)) as RSAPrivateKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, mRSAPrivateKey)
        return String(cipher.doFinal(inputByte))
    }

    /**
     * Returns null for a malformed key, an over-long message or any other failure, so callers must
     * check for null.
     */
    fun httprsa(message : String,publicKeyStr:String?):String?{
        try {
            return  encrypt(message, publicKeyStr)
        }catch (e : Exception){
            e.printStackTrace()
        }
        return null
    }
}
