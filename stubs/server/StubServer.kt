// Stand-in for the app's backend and its WeChat pay address (stubs/server): HTTP, protocol, images.
package com.example.xiezang.stubserver

import com.example.xiezang.myUtils.Constant
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.Collections
import java.util.zip.CRC32
import java.util.zip.Deflater
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Stands in for the app's backend (the <base>WebAPI/<Controller>/<Method> API that OkClient signs
 * and encrypts) and for the WeChat pay address, on 127.0.0.1. It checks each request's sign,
 * method and token, answers {status, msg, data} with data encrypted as EncryptUtil does, and
 * serves placeholder PNGs and the small HTML pages behind the URLs it hands out.
 * Payment and the real-name check are plain stand-ins (see Api.kt).
 */
class StubServer(port: Int = 0, seed: File = File("stubs/server/seed.json")) {
    private val wantedPort = port
    private var http: HttpServer? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    /** All state; tests may read it (users, nfts, boxes, vouchers, orders, transfers...). */
    val store = Store(seed)
    val port: Int get() = http!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** API routes ("Controller/Method") that answer HTTP 500, as a failing backend does. */
    val failing: MutableSet<String> = Collections.synchronizedSet(HashSet())

    fun start(): StubServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", wantedPort), 0)
        s.createContext("/") { ex -> synchronized(store) { handle(ex) } }
        s.start()
        http = s
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** The last SMS code sent to this phone (the server logs it too: there is no SMS here). */
    fun lastCode(phone: String): String? = synchronized(store) { store.codes[phone]?.code }

    fun user(phone: String): User? = synchronized(store) { store.user(phone) }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        try {
            when {
                // A route listed in failing answers HTTP 500 before the form is read or the sign
                // is checked, so even a well-formed, correctly signed call fails there.
                path.startsWith("WebAPI/") && path.removePrefix("WebAPI/") in failing -> send(ex, 500, "text/plain", "server error".toByteArray())
                path.startsWith("WebAPI/") -> api(ex, path.removePrefix("WebAPI/"))
                path == "WeiPay/WxProdPayAPP.aspx" -> {
                    val f = form(ex)
                    json(ex, reply { Api.wxPay(Call(this, f, store.users[f["u_id"]?.toIntOrNull()])) }, false)
                }
                path.startsWith("img/") -> send(ex, 200, "image/png", Png.shape(path.removePrefix("img/").removeSuffix(".png")))
                path.startsWith("upload/") && path in store.uploads -> send(ex, 200, "image/jpeg", store.uploads[path]!!)
                // Every download/ path gets the same short text bytes under the Android package
                // content type, so a client that saves or installs the file gets no valid package.
                path.startsWith("download/") -> send(ex, 200, "application/vnd.android.package-archive", "placeholder package".toByteArray())
                else -> Api.page(this, path)?.let { send(ex, 200, "text/html; charset=utf-8", it.toByteArray()) }
                    ?: send(ex, 404, "text/plain", "not found".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    class Reply(val status: String, val msg: String, val data: Any?)

    private inline fun reply(block: () -> Any?): Reply = try {
        Reply("1", "", block())
    } catch (e: Refused) {
        Reply("0", e.message ?: "", null)
    }

    /** One signed API call: sign, method and param are checked and decoded before the handler runs. */
    private fun api(ex: HttpExchange, route: String) {
        val f = form(ex)
        val name = route.substringAfter('/')
        val api = Api.table[route] ?: return send(ex, 404, "text/plain", "no such method".toByteArray())
        val plain = name == "UploadHeadImg"
        val r = reply {
            val method = f["method"] ?: fail("非法请求")
            val param = f["param"] ?: fail("非法请求")
            if (md5(method + param + f["reqtime"] + Constant.API_KEY) != f["sign"]) fail("签名错误")
            if (rsaDecrypt(method) != name || (f["method_q"] ?: name) != name) fail("非法请求")
            val p = try {
                JsonParser.parseString(if (plain) param else aes(Cipher.DECRYPT_MODE, param)).asJsonObject
                    .entrySet().associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }
            } catch (e: RuntimeException) {
                fail("参数错误")
            }
            val user = store.users[p["u_id"]?.toIntOrNull()]?.takeIf { it.token.isNotEmpty() && it.token == p["token"] }
            store.sweep()
            if (api.needsUser && user == null) return json(ex, Reply("99", "登录信息过期，请重新登录", null), true)
            api.fn(Call(this, p, user))
        }
        json(ex, r, true)
    }

    private fun json(ex: HttpExchange, r: Reply, encrypt: Boolean) {
        val text = when (val d = r.data) {
            null -> ""
            is Api.Raw -> d.text
            else -> gson.toJson(d)
        }
        val data = if (encrypt && text.isNotEmpty()) aes(Cipher.ENCRYPT_MODE, text) else text
        val body = gson.toJson(mapOf("status" to r.status, "msg" to r.msg, "data" to data))
        send(ex, 200, "application/json; charset=utf-8", body.toByteArray())
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    /** The query's and the url-encoded body's fields; the query's "method" is kept as "method_q". */
    private fun form(ex: HttpExchange): Map<String, String> {
        val out = HashMap<String, String>()
        fun parse(s: String?, rename: Boolean) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val k = URLDecoder.decode(it.substringBefore('='), "UTF-8")
            out[if (rename && k == "method") "method_q" else k] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        parse(ex.requestURI.rawQuery, true)
        parse(String(ex.requestBody.readBytes(), Charsets.UTF_8), false)
        return out
    }

    private fun aes(mode: Int, text: String): String {
        val c = Cipher.getInstance("AES/ECB/PKCS5Padding")
        c.init(mode, SecretKeySpec(Constant.AES_KEY.toByteArray(Charsets.UTF_8), "AES"))
        return if (mode == Cipher.ENCRYPT_MODE) Base64.getEncoder().encodeToString(c.doFinal(text.toByteArray(Charsets.UTF_8)))
        else try { String(c.doFinal(Base64.getMimeDecoder().decode(text)), Charsets.UTF_8) } catch (e: Exception) { fail("参数错误") }
    }

    private fun rsaDecrypt(text: String): String = try {
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(PRIVATE_KEY)))
        val c = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        c.init(Cipher.DECRYPT_MODE, key)
        String(c.doFinal(Base64.getMimeDecoder().decode(text)), Charsets.UTF_8)
    } catch (e: Exception) {
        ""
    }

    companion object {
        /** Md5.getMD532: lower-case hex of the MD5 of the UTF-8 bytes. */
        fun md5(s: String): String = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

        /** Private half (PKCS#8, Base64) of Constant.RSA_KRY: decrypts the method name. */
        const val PRIVATE_KEY =
            "MIICdrIMWTKBAzkuwrwM7q8DJVAZBEUEKvFhytKiKjZXRsWAILr+fCTQUu+gN2d88+suVjKEQYaVfGhQDSehWwZFKdGcU2jriClp" +
            "b6bi7h0bAFBYqRyb0hE4CjCJqWRtSaRhn5+6JZsemA6LSJuo4wsFGkwQQ3jfg+agoXwKh+tT7NfE2LzNHkboieXkMFLTk4IL5rJG" +
            "5Q1srGZcHzhoASo9GZmvEmCMTXWHfQKKrRh4B4WV5hdeNv+eMye3gX+5LatXHk1/zY5qSL1RTM0rNAO5ml7m2ICvaX/EBWmCbyI5" +
            "VqsH6j48ytYlvFGTB/JXfa2kz9HSRJEFnDBrNlxu2cH+2IgSNjvY0yEbTHuJ7J2SL4goO5T6/aTkVvIMdw2I17KiLnJPAnkzawkz" +
            "JsECQCWcq8A8dKjG1YkKIhpTaZn7/vdUV8oMJxcYovTod5V1Nv6mMJobE354jxYCYmNvkPDLYIZQpXtCdAeppZBGiFF3RqIF3lti" +
            "A2MouQsJKK7GvzopD/1HCRhS6H8FKYA4W1vnKNiNPOxvbX5qq0G+6EsYW6Q4XmeNqkj9Tmk5BGB+6tWN9NAQHLGVF/GL11GY5oaa" +
            "2POtUV38rtuCFF0mGQf6+lEZ4sgiHblN4BleuaKy0wqlXoYJ5RLVBHmii/b/EVR2892fkGKJOJaRSlQfMtwUlww8hQ4uXqjb83O4" +
            "WGnw0JK3jkJbaPuNMp6TJvvpmX4oNCgoe6IKOjPX6QEYBUSEGEFqC3EfPKDTDQvbMUsog3oK2njde+mSFTgZqhpS1oJxYQszTL2b" +
            "aZUmmz/R+c5Sry1TsfxH9p09b+FK8QrGRgNrUu21puknGe=="
    }
}

/** Solid-shape placeholder PNGs, one colour per name: circles for avatars, banners wide, others square. */
object Png {
    fun shape(name: String): ByteArray {
        val w = if (name.startsWith("banner")) 480 else 240
        val h = 240
        val hue = ((name.hashCode() and 0x7fffffff) % 360) / 60.0
        val x = 1 - Math.abs(hue % 2 - 1)
        val (r, g, b) = listOf(listOf(1.0, x, 0.0), listOf(x, 1.0, 0.0), listOf(0.0, 1.0, x), listOf(0.0, x, 1.0), listOf(x, 0.0, 1.0), listOf(1.0, 0.0, x))[hue.toInt() % 6]
            .map { (40 + it * 170).toInt() }
        val raw = ByteArrayOutputStream()
        for (y in 0 until h) {
            raw.write(0)
            for (c in 0 until w) {
                val inside = !name.startsWith("avatar") || (c - w / 2) * (c - w / 2) + (y - h / 2) * (y - h / 2) <= (h / 2) * (h / 2)
                if (inside) raw.write(byteArrayOf(r.toByte(), g.toByte(), b.toByte(), -1)) else raw.write(ByteArray(4))
            }
        }
        val z = Deflater()
        z.setInput(raw.toByteArray())
        z.finish()
        val zipped = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        while (!z.finished()) zipped.write(buf, 0, z.deflate(buf))
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            out.write(int(data.size))
            val td = type.toByteArray() + data
            out.write(td)
            out.write(int(CRC32().apply { update(td) }.value.toInt()))
        }
        chunk("IHDR", int(w) + int(h) + byteArrayOf(8, 6, 0, 0, 0))
        chunk("IDAT", zipped.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun int(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
}

/** By hand: starts on args[0]'s port (default 8080), with an optional seed path as args[1]. */
fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toInt() ?: 8080, File(args.getOrNull(1) ?: "stubs/server/seed.json")).start()
    println("stub server: " + server.baseUrl)
}
