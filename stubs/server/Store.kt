// Stand-in for the app's backend (stubs/server), its state: the catalogue read from seed.json at
// start (products, blind boxes, recipes, vouchers, airdrops, tasks, notices, texts) and everything
// users do, kept in memory.
package com.example.xiezang.stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/** A refused request: answered with status "0" and this text as msg, which the app toasts. */
class Refused(msg: String) : Exception(msg)

fun fail(msg: String): Nothing = throw Refused(msg)

class User(val id: Int, var phone: String, var pwd: String, val created: Long) {
    var token = ""
    var name = "蟹友" + phone.takeLast(4)
    var avatar = ""
    var payPwd = ""
    var push = "1"
    var realName = ""
    var idCard = ""
    var bankCard = ""
    var cardPhone = ""
    var chain = ""
    var upId = 0
    var phoneCheckedAt = 0L
    var address: MutableMap<String, String>? = null
    val readNotices = mutableSetOf<String>()
    val drawnTasks = mutableSetOf<String>()
    val account get() = "XZ%06d".format(id)
    val realAuth get() = if (idCard.isEmpty()) "0" else "1"
}

/** One minted collectible; history holds (owner id, time, tx hash) for each owner it had. */
class Nft(val id: Int, val pid: String, val code: String, var owner: Int, var since: Long, var tx: String) {
    val history = mutableListOf<Triple<Int, Long, String>>()
}

class Box(val id: Int, val boxId: String, var owner: Int, var source: String, var since: Long)

class Voucher(val id: Int, val kind: JsonObject, var owner: Int, var since: Long) {
    var used = false
}

class Order(val id: Int, val no: String, val uid: Int, val pid: String, val voucher: Voucher?, val created: Long, val expires: Long) {
    var zt = "1"
}

/** A gift of an item: type "1" collectible, "2" blind box, "3" voucher. */
class Transfer(val type: String, val from: Int, val to: Int, val name: String, val code: String, val pic: String, val time: Long, val remark: String)

/** A synthesis or airdrop the user got. */
class Record(val uid: Int, val name: String, val remark: String, val code: String, val count: Int, val pic: String, val time: Long)

class Code(val code: String, val type: String, val time: Long)

fun JsonObject.s(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
fun JsonObject.i(k: String): Int = s(k).toIntOrNull() ?: 0
fun JsonObject.objs(k: String): List<JsonObject> = getAsJsonArray(k)?.map { it.asJsonObject } ?: emptyList()
fun JsonObject.strs(k: String): List<String> = getAsJsonArray(k)?.map { it.asString } ?: emptyList()

class Store(seedFile: File) {
    val seed: JsonObject = JsonParser.parseString(seedFile.readText()).asJsonObject
    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    init {
        relativeTimes(seed, System.currentTimeMillis())
    }

    val products = seed.objs("products").associateBy { it.s("id") }
    val boxKinds = seed.objs("boxes").associateBy { it.s("id") }
    val recipes = seed.objs("recipes").associateBy { it.s("id") }
    val voucherKinds = seed.objs("vouchers").associateBy { it.s("id") }
    val tasks = seed.objs("tasks")
    val notices = seed.objs("notices")
    val texts: JsonObject = seed.getAsJsonObject("texts")
    var version: JsonObject = seed.getAsJsonObject("version")

    /** Area id -> name from the app's own region asset, to spell out an address's region. */
    val regions: Map<String, String> = File(seedFile.absoluteFile.parentFile, "../../src/main/assets/china.json")
        .takeIf { it.isFile }
        ?.let { f -> JsonParser.parseString(f.readText()).asJsonArray.map { it.asJsonObject }.associate { it.s("areaid") to it.s("areaname") } }
        ?: emptyMap()

    val users = LinkedHashMap<Int, User>()
    val nfts = LinkedHashMap<Int, Nft>()
    val boxes = LinkedHashMap<Int, Box>()
    val vouchers = LinkedHashMap<Int, Voucher>()
    val orders = LinkedHashMap<Int, Order>()
    val transfers = mutableListOf<Transfer>()
    val synths = mutableListOf<Record>()
    val airdrops = mutableListOf<Record>()
    val codes = HashMap<String, Code>()
    val uploads = HashMap<String, ByteArray>()
    private val seq = HashMap<String, Int>()

    fun next(kind: String): Int = seq.merge(kind, 1, Int::plus)!!
    fun now() = System.currentTimeMillis()
    fun fmt(t: Long): String = fmt.format(Date(t))
    fun time(s: String): Long = try { fmt.parse(s).time } catch (e: Exception) { 0L }
    fun hash(vararg parts: Any): String =
        MessageDigest.getInstance("SHA-256").digest(parts.joinToString("|").toByteArray()).joinToString("") { "%02x".format(it) }
    fun newToken() = UUID.randomUUID().toString().replace("-", "")

    /** Seed times written as "+2h", "-1d" or "+30m" are taken from the server's start. */
    private fun relativeTimes(e: JsonElement, start: Long) {
        if (e.isJsonArray) e.asJsonArray.forEach { relativeTimes(it, start) }
        if (!e.isJsonObject) return
        for ((k, v) in e.asJsonObject.entrySet().toList()) {
            val m = Regex("([+-]\\d+)([mhd])").matchEntire(if (v.isJsonPrimitive) v.asString else "")
            if (m == null) relativeTimes(v, start) else {
                val unit = mapOf("m" to 60_000L, "h" to 3_600_000L, "d" to 86_400_000L)[m.groupValues[2]]!!
                e.asJsonObject.add(k, JsonPrimitive(fmt(start + m.groupValues[1].toLong() * unit)))
            }
        }
    }

    fun user(phone: String) = users.values.find { it.phone == phone }

    /** Sale state: "0" announced, "1" opens within a day (countdown), "2" on sale, "3" sold out, "4" ended. */
    fun state(p: JsonObject): String {
        val open = time(p.s("open_time"))
        val end = time(p.s("end_time"))
        return when {
            end in 1 until now() -> "4"
            now() < open -> if (open - now() > 86_400_000L) "0" else "1"
            p.i("stock") <= 0 -> "3"
            else -> "2"
        }
    }

    /** Recipe state: "0" not started, "1" running, "2" ended or used up. */
    fun recipeState(r: JsonObject): String = when {
        now() < time(r.s("synt_startTime")) -> "0"
        now() > time(r.s("synt_endTime")) || r.i("stock") <= 0 -> "2"
        else -> "1"
    }

    fun productPic(pid: String) = "img/p$pid.png"
    fun picOf(kind: String, ref: String) = when (kind) {
        "nft" -> productPic(ref)
        "box" -> "img/box$ref.png"
        else -> "img/v$ref.png"
    }

    fun mint(u: User, pid: String): Nft {
        val p = products[pid] ?: error("no product $pid")
        val serial = p.i("minted") + 1
        p.addProperty("minted", serial)
        val id = next("nft")
        val n = Nft(id, pid, "%04d/%s".format(serial, p.s("e_num")), u.id, now(), "0x" + hash("mint", id, u.id, now()))
        n.history += Triple(u.id, n.since, n.tx)
        nfts[id] = n
        return n
    }

    /** Gives u one thing the seed names ("nft", "box" or "voucher" with its id); returns its name and picture. */
    fun grant(u: User, kind: String, ref: String, source: String): Pair<String, String> = when (kind) {
        "nft" -> mint(u, ref).let { products[ref]!!.s("l_name") }
        "box" -> next("box").let { boxes[it] = Box(it, ref, u.id, source, now()); boxKinds[ref]!!.s("name") }
        else -> next("voucher").let { vouchers[it] = Voucher(it, voucherKinds[ref]!!, u.id, now()); voucherKinds[ref]!!.s("v_name") }
    } to picOf(kind, ref)

    fun register(phone: String, pwd: String, referrer: User?): User {
        val u = User(next("user"), phone, pwd, now())
        u.upId = referrer?.id ?: 0
        users[u.id] = u
        for (a in seed.objs("airdrops").filter { it.s("on") == "register" }) {
            val got = a.objs("grants").map { grant(u, it.s("kind"), it.s("ref"), a.s("air_name")) }
            airdrops += Record(u.id, a.s("air_name"), a.s("remark"), "", got.size, got.first().second, now())
        }
        return u
    }

    /** An order's hold on stock, priority quota and voucher ends when it is cancelled or expires. */
    fun cancel(o: Order) {
        o.zt = "4"
        val p = products[o.pid]!!
        p.addProperty("stock", p.i("stock") + 1)
        if (o.voucher != null) {
            o.voucher.used = false
            p.addProperty("prior_num", p.i("prior_num") + 1)
        }
    }

    fun sweep() = orders.values.filter { it.zt == "1" && it.expires < now() }.forEach { cancel(it) }

    /** Collectibles u holds of product pid, oldest first. */
    fun held(u: User, pid: String) = nfts.values.filter { it.owner == u.id && it.pid == pid }.sortedBy { it.since }

    /** u's unused vouchers of a type that apply to product pid (a voucher for "0" applies to all). */
    fun cards(u: User, type: String, pid: String? = null) = vouchers.values.filter {
        it.owner == u.id && !it.used && it.kind.s("type") == type && (pid == null || it.kind.s("p_id") == "0" || it.kind.s("p_id") == pid)
    }
}
