/*
 * Hashes strings with MD5 and renders the digest as lowercase hex. getMD532 returns all 32 hex
 * digits, while getMD516 returns the middle 16 of the same digits. Both encode input with Kotlin's
 * default UTF-8 before hashing.
 */
package com.example.xiezang.myUtils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5 {

    /**
     * md5 16位
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getMD516(`val`: String): String {
        val messageDigest = MessageDigest.getInstance("MD5")
        // Kotlin's toByteArray defaults to UTF-8, so non-ASCII text hashes its UTF-8 bytes.
        val inputByteArray = `val`.toByteArray()
        messageDigest.update(inputByteArray)
        val resultByteArray = messageDigest.digest()
        return getString16(resultByteArray)
    }

    private fun getString16(b: ByteArray): String {
        val buf = StringBuffer()
        var i: Int = 0
        val j: Int = b.size
        while (i < j) {
            var tmp = b[i].toInt()
            // Byte.toInt sign-extends, so byte 0xFF arrives as -1; adding 256 gives 255, printed
            // "ff".
            if (tmp < 0) {
                tmp += 256
            }
            // Pads single digits, e.g. 5 becomes "05", so each of the 16 digest bytes gives two
            // characters, 32 in all.
            if (tmp < 16) {
                buf.append("0")
            }
            buf.append(Integer.toHexString(tmp))
            i++
        }
        val result = buf.toString()

        // Keeps characters 8 to 23, which are the hex of digest bytes 4 through 11.
        return result.substring(8, 24)

    }


    /**
     * md5 32位
     * @param val 待加密的内容
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getMD532(`val`: String): String {
        //创建一个提供信息摘要算法的对象，初始化为md5算法对象
        val messageDigest = MessageDigest.getInstance("MD5")
        //计算后获得字节数组
        val inputByteArray = `val`.toByteArray()
        messageDigest.update(inputByteArray)
        val resultByteArray = messageDigest.digest()

        return getString32(resultByteArray)
    }

    private fun getString32(b: ByteArray): String {
        val buf = StringBuffer()
        var i: Int = 0
        val j: Int = b.size
        while (i < j) {
            var tmp = b[i].toInt()
            if (tmp < 0) {
                tmp += 256
            }
            if (tmp < 16) {
                buf.append("0")
            }
            buf.append(Integer.toHexString(tmp))
            i++
        }
        // Returns the full 32-character hex string without slicing.
        return buf.toString()

    }

}
