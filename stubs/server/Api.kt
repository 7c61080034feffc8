// Stand-in for the app's backend (stubs/server), its methods: one handler per API method the app calls.
package com.example.xiezang.stubserver

import com.google.gson.JsonObject
import java.util.Base64
import kotlin.random.Random

/** One request as a handler sees it: the decrypted param fields and the signed-in user, if any. */
class Call(val srv: StubServer, val p: Map<String, String>, val user: User?) {
    val st get() = srv.store
    val me: User get() = user!!
    fun s(k: String) = p[k]?.trim() ?: ""
    fun url(path: String) = srv.baseUrl + path
    fun <T> page(list: List<T>): List<T> {
        val n = s("pageCount").toIntOrNull() ?: 10
        val i = (s("pageIndex").toIntOrNull() ?: 1).coerceAtLeast(1)
        return list.drop((i - 1) * n).take(n)
    }
}

class Handler(val needsUser: Boolean, val fn: Call.() -> Any?)

/**
 * Every method the app calls, by "<Controller>/<Method>". A handler returns the answer's data (a
 * map or list, sent as encrypted JSON; null for none) or refuses with fail(msg).
 * Plain stand-ins for outside services: payment answers unpaid (orders stay unpaid) and the
 * real-name check accepts a non-empty name with a well-formed 18-character id number.
 */
object Api {
    /** Data sent as this exact text (UploadHeadImg's quoted URL). */
    class Raw(val text: String)

    private const val DAY = 86_400_000L
    private fun open(fn: Call.() -> Any?) = Handler(false, fn)
    private fun user(fn: Call.() -> Any?) = Handler(true, fn)

    private fun mask(s: String) = if (s.length > 7) s.take(3) + "*".repeat(s.length - 7) + s.takeLast(4) else s
    private fun phoneOk(s: String) = Regex("1\\d{10}").matches(s)
    private fun listed(p: JsonObject) = p.s("listed") != "false"

    private fun Call.avatar(u: User) = url(u.avatar.ifEmpty { "img/avatar${u.id}.png" })

    private fun Call.userInfo(u: User) = mapOf(
        "m_UserInfo" to mapOf(
            "id" to "${u.id}", "u_name" to u.name, "u_headimgurl" to avatar(u), "u_zh" to u.account, "u_sj" to u.phone,
            "token" to u.token, "realAuth" to u.realAuth, "flag_pwd" to if (u.payPwd.isEmpty()) "0" else "1",
            "chain_address" to u.chain, "is_approved" to u.realAuth, "flag_push" to u.push,
            "msg_noread" to "${st.notices.count { it.s("doc_id") !in u.readNotices }}"
        )
    )

    private fun Call.login(u: User): Any {
        u.token = st.newToken()
        return userInfo(u)
    }

    private fun Call.sendCode(phone: String, type: String) {
        val code = "%06d".format(Random.nextInt(1_000_000))
        st.codes[phone] = Code(code, type, st.now())
        // No message reaches the phone. The code lives only in st.codes and this console line,
        // where a live backend would deliver it by SMS, so a tester reads it here before calling a
        // handler that checks it.
        println("[stub-server] SMS code for $phone (p_type $type): $code")
    }

    /** Checks and uses up the code in "keyword" sent to phone for this p_type. */
    private fun Call.code(phone: String, type: String) {
        val c = st.codes[phone]
        if (c == null || c.code != s("keyword") || c.type != type || st.now() - c.time > 600_000) fail("验证码错误或已过期")
        st.codes.remove(phone)
    }

    private fun Call.payPwd() {
        if (me.payPwd.isEmpty()) fail("请先设置操作密码")
        if (s("op_pwd") != me.payPwd) fail("操作密码错误")
    }

    /** The user named by "keyword": a phone number, a chain address or an account. */
    private fun Call.recipient(): User {
        val k = s("keyword")
        val u = st.users.values.find { k.isNotEmpty() && (it.phone == k || it.chain == k || it.account == k) } ?: fail("用户不存在")
        if (u.id == me.id) fail("不能转赠给自己")
        return u
    }

    private fun Call.gift(type: String, to: User, name: String, code: String, pic: String, remark: String) {
        st.transfers += Transfer(type, me.id, to.id, name, code, pic, st.now(), remark)
    }

    private fun Call.product(p: JsonObject): Map<String, Any> {
        val id = p.s("id")
        return mapOf(
            "id" to id, "issuer" to p.s("issuer"), "vouc_count" to "${user?.let { st.cards(it, "1", id).size } ?: 0}",
            "cateID" to p.s("cateID"), "l_pic1" to url(st.productPic(id)), "l_name" to p.s("l_name"), "l_danjia" to p.s("l_danjia"),
            "e_num" to p.s("e_num"), "display_type" to p.s("display_type"), "open_time" to p.s("open_time"), "state" to st.state(p),
            "show_url" to show(p), "stock" to p.s("stock"), "l_text" to p.s("l_text"), "pro_des" to p.s("pro_des"),
            "limit_num" to p.s("limit_num"), "prior_num" to p.s("prior_num"), "l_tag" to p.strs("l_tag")
        )
    }

    /** A 3D item ("1") shows as a page, a 2D one as its picture. */
    private fun Call.show(p: JsonObject) = url(if (p.s("display_type") == "1") "show/${p.s("id")}.html" else st.productPic(p.s("id")))

    private fun Call.order(o: Order): Map<String, Any> {
        val p = st.products[o.pid]!!
        return mapOf(
            "o_id" to "${o.id}", "o_dh" to o.no, "o_zt" to o.zt, "cateID" to p.i("cateID"), "p_id" to o.pid.toInt(),
            "prod_name" to p.s("l_name"), "prod_pic" to url(st.productPic(o.pid)), "prod_money" to p.s("l_danjia"), "prod_numb" to "1",
            "create_date" to st.fmt(o.created), "start_date" to st.fmt(o.created), "expire_time" to st.fmt(o.expires),
            "title" to listOf("待付款", "已付款", "已完成", "已取消")[o.zt.toInt() - 1], "l_tag" to p.strs("l_tag"),
            "is_vouc" to if (o.voucher != null) "1" else "0"
        )
    }

    private fun Call.myOrder() = st.orders[s("o_id").toIntOrNull()]?.takeIf { it.uid == me.id } ?: fail("订单不存在")

    private fun Call.unpaid(): Order {
        st.sweep()
        return myOrder().takeIf { it.zt == "1" } ?: fail("订单不是待付款状态")
    }

    private fun Call.myNft() = st.nfts[s("n_id").toIntOrNull()]?.takeIf { it.owner == me.id } ?: fail("藏品不存在")
    private fun Call.myBox() = st.boxes[s("b_id").toIntOrNull()]?.takeIf { it.owner == me.id } ?: fail("盲盒不存在")

    private fun Call.invitees(u: User) = st.users.values.filter { it.upId == u.id }

    /** The referrer named by "phone", if me may bind it. */
    private fun Call.referrer(): User {
        val u = st.user(s("phone")) ?: fail("用户不存在")
        if (u.id == me.id) fail("不能绑定自己")
        if (me.upId != 0) fail("已绑定推荐人")
        var a: User? = u
        while (a != null) {
            if (a.id == me.id) fail("不能绑定自己的下级")
            a = st.users[a.upId]
        }
        return u
    }

    private fun Call.taskFlag(t: JsonObject) = when {
        t.s("task_id") in me.drawnTasks -> "2"
        invitees(me).size >= t.i("task_rs") && t.i("stock") > 0 -> "1"
        else -> "0"
    }

    private fun Call.idCheck() {
        if (me.realAuth == "1") fail("已完成实名认证")
        val id = s("IdCardNum")
        if (s("realName").isEmpty() || !Regex("\\d{17}[\\dXx]").matches(id)) fail("姓名或身份证号有误")
        if (st.users.values.any { it.idCard.equals(id, true) }) fail("该身份证已被认证")
    }

    private fun Call.recipe() = st.recipes[s("p_id")] ?: fail("合成活动不存在")

    private fun Call.voucherRow(v: Voucher): Map<String, String> {
        val pid = v.kind.s("p_id")
        return mapOf(
            "v_id" to "${v.id}", "v_name" to v.kind.s("v_name"), "v_pic" to url("img/v${v.kind.s("id")}.png"),
            "is_exchange" to if (v.used) "1" else "0", "p_id" to pid, "l_name" to (st.products[pid]?.s("l_name") ?: "全部藏品"),
            "begin_time" to st.fmt(v.since), "note" to v.kind.s("note")
        )
    }

    private fun newer(a: String, b: String): Boolean {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) if (x.getOrElse(i) { 0 } != y.getOrElse(i) { 0 }) return x.getOrElse(i) { 0 } > y.getOrElse(i) { 0 }
        return false
    }

    val table: Map<String, Handler> = mapOf(
        // --- account ---
        "LoginRegist/SendCode" to open {
            val phone = s("phone")
            if (!phoneOk(phone)) fail("请输入正确的手机号")
            val known = st.user(phone) != null
            when (s("p_type")) {
                "1", "7" -> if (known) fail("该手机号已注册")
                "2", "3" -> if (!known) fail("该手机号未注册")
                else -> fail("验证码类型错误")
            }
            sendCode(phone, s("p_type"))
            null
        },
        "LoginRegist/SendCodeByUid" to user {
            if (s("p_type") !in listOf("4", "5", "7")) fail("验证码类型错误")
            sendCode(me.phone, s("p_type"))
            null
        },
        "LoginRegist/Register" to open {
            val phone = s("phone")
            if (!phoneOk(phone)) fail("请输入正确的手机号")
            if (st.user(phone) != null) fail("该手机号已注册")
            if (s("pwd").isEmpty()) fail("请输入密码")
            val ref = s("code").takeIf { it.isNotEmpty() }?.let { c ->
                st.users.values.find { it.account.equals(c, true) || it.phone == c } ?: fail("推荐人不存在")
            }
            code(phone, "1")
            login(st.register(phone, s("pwd"), ref))
        },
        "LoginRegist/UserLogin" to open {
            val u = st.user(s("phone"))
            if (u == null || s("pwd").isEmpty() || u.pwd != s("pwd")) fail("账号或密码错误")
            login(u)
        },
        "LoginRegist/UserLoginByCode" to open {
            val u = st.user(s("phone")) ?: fail("该手机号未注册")
            code(u.phone, "2")
            login(u)
        },
        "LoginRegist/ForgetPwdLogin" to open {
            val u = st.user(s("phone")) ?: fail("该手机号未注册")
            if (s("pwd_new").isEmpty()) fail("请输入新密码")
            code(u.phone, "3")
            u.pwd = s("pwd_new")
            u.token = ""
            null
        },
        "LoginRegist/UpdatePwdLogin" to user {
            if (s("pwd") != me.pwd) fail("原密码错误")
            if (s("pwd_new").isEmpty()) fail("请输入新密码")
            me.pwd = s("pwd_new")
            me.token = ""
            null
        },
        "LoginRegist/UpdatePwdPay" to user {
            if (s("pwd_new").isEmpty()) fail("请输入操作密码")
            code(me.phone, "4")
            me.payPwd = s("pwd_new")
            null
        },
        "LoginRegist/GetUserInfo" to user { userInfo(me) },
        "UserInfo/EditUserName" to user {
            if (s("u_name").isEmpty()) fail("昵称不能为空")
            me.name = s("u_name")
            null
        },
        "UserInfo/EditPushflag" to user {
            if (s("flag_push") !in listOf("0", "1")) fail("参数错误")
            me.push = s("flag_push")
            null
        },
        "UserInfo/UploadHeadImg" to user {
            val bytes = try { Base64.getMimeDecoder().decode(s("u_headimgurl").substringAfter("base64,")) } catch (e: Exception) { ByteArray(0) }
            if (bytes.isEmpty()) fail("图片上传失败")
            val path = "upload/${me.id}-${st.next("upload")}.jpg"
            st.uploads[path] = bytes
            me.avatar = path
            Raw("\"" + url(path) + "\"")
        },
        "UserInfo/GetUserAuthInfo" to user {
            mapOf("realAuth" to me.realAuth, "IdCardNum" to mask(me.idCard), "realName" to me.realName,
                "bankCardID" to mask(me.bankCard), "cardPhone" to mask(me.cardPhone))
        },
        // Real-name check: a plain stand-in for the outside identity service.
        "UserInfo/RealIdAuthCheck" to user { idCheck(); null },
        "UserInfo/RealIdAuth" to user {
            idCheck()
            if (s("bankCardID").isEmpty()) fail("请输入银行卡号")
            if (!phoneOk(s("cardPhone"))) fail("请输入正确的预留手机号")
            code(me.phone, "5")
            me.realName = s("realName")
            me.idCard = s("IdCardNum")
            me.bankCard = s("bankCardID")
            me.cardPhone = s("cardPhone")
            me.chain = "0x" + st.hash("chain", me.id, me.idCard).take(40)
            null
        },
        "UserInfo/UpdatePhoneCheck" to user {
            code(me.phone, "7")
            me.phoneCheckedAt = st.now()
            null
        },
        "UserInfo/UpdatePhone" to user {
            if (st.now() - me.phoneCheckedAt > 600_000) fail("请先验证原手机号")
            val phone = s("phone")
            if (!phoneOk(phone)) fail("请输入正确的手机号")
            if (st.user(phone) != null) fail("该手机号已注册")
            code(phone, "7")
            me.phone = phone
            me.phoneCheckedAt = 0
            me.token = ""
            null
        },
        "CoinMall/GetDefaultAddress" to user { me.address ?: emptyMap<String, String>() },
        "CoinMall/SetAddress" to user {
            if (s("u_name").isEmpty()) fail("请填写收货人姓名")
            if (!phoneOk(s("u_sj"))) fail("请输入正确的手机号")
            if (s("u_addrPro").isEmpty()) fail("请选择收货地区")
            if (s("u_dz").isEmpty()) fail("请填写收货详细地址")
            val old = me.address
            if (s("id") != "0" && s("id") != "" && s("id") != old?.get("id")) fail("地址不存在")
            payPwd()
            val region = listOf("u_addrPro", "u_addrCity", "u_addrCounty").map { s(it) }.filter { it.isNotEmpty() }
            me.address = (listOf("u_name", "u_sj", "u_dz", "u_addrPro", "u_addrCity", "u_addrCounty").associateWith { s(it) } + mapOf(
                "id" to (old?.get("id") ?: "${st.next("address")}"), "u_id" to "${me.id}",
                "cityname" to region.joinToString(" ") { st.regions[it] ?: it })).toMutableMap()
            null
        },
        "UserInfo/CheckUserInfo" to user { recipient().let { mapOf("u_name" to it.name, "u_headimgurl" to avatar(it)) } },
        // --- friends and tasks ---
        "UserInfo/CheckUpUser" to user { referrer().let { mapOf("u_headimgurl" to avatar(it), "u_name" to it.name) } },
        "UserInfo/BindUpUser" to user {
            me.upId = referrer().id
            null
        },
        "UserInfo/GetTeamCount" to user {
            mapOf("upid" to "${me.upId}", "upName" to (st.users[me.upId]?.name ?: ""), "rs" to "${invitees(me).size}")
        },
        "UserInfo/DirectUser" to user {
            val team = invitees(me)
            val k = s("keyword")
            mapOf("nums" to team.size, "auth_rs" to team.count { it.realAuth == "1" },
                "l_user" to page(team.filter { k.isEmpty() || k in it.account || k in it.phone }.reversed()).map {
                    mapOf("id" to "${it.id}", "u_headimgurl" to avatar(it), "u_zh" to it.account, "creat_time" to st.fmt(it.created), "realAuth" to it.realAuth)
                })
        },
        "UserInfo/GetNewTaskList" to user {
            st.tasks.map {
                mapOf("task_id" to it.s("task_id"), "task_name" to it.s("task_name"), "nums" to it.s("nums"), "stock" to it.s("stock"),
                    "task_rs" to it.s("task_rs"), "progress" to "${minOf(invitees(me).size, it.i("task_rs"))}", "task_flag" to taskFlag(it),
                    "task_pic" to url(st.picOf(it.s("kind"), it.s("ref"))))
            }
        },
        "UserInfo/DrawNewTask" to user {
            val t = st.tasks.find { it.s("task_id") == s("task_id") } ?: fail("任务不存在")
            when (taskFlag(t)) {
                "2" -> fail("奖励已领取")
                "0" -> fail(if (t.i("stock") <= 0) "奖励已领完" else "未达到领取条件")
            }
            val (name, pic) = st.grant(me, t.s("kind"), t.s("ref"), "任务奖励")
            t.addProperty("stock", t.i("stock") - 1)
            me.drawnTasks += t.s("task_id")
            mapOf("r_name" to name, "r_pic" to url(pic))
        },
        "Index/GetShareUrl" to user { mapOf("url" to url("Agreement/Register.html?code=${me.account}")) },
        // --- airdrops and vouchers ---
        "UserInfo/GetAirdropHelp" to user {
            mapOf("nums" to st.airdrops.count { it.uid == me.id }, "l_help" to st.seed.objs("airdrop_help").map {
                mapOf("id" to it.s("id"), "title" to it.s("title"), "describe" to it.s("describe"), "createdate" to it.s("createdate"))
            })
        },
        "UserInfo/GetAirdropRecord" to user {
            page(st.airdrops.filter { it.uid == me.id }.reversed()).map {
                mapOf("air_name" to it.name, "remark" to it.remark, "createdate" to st.fmt(it.time), "air_pic" to url(it.pic))
            }
        },
        "UserInfo/GetVoucherNum" to user { mapOf("yxgk_num" to "${st.cards(me, "1").size}", "zzk_num" to "${st.cards(me, "2").size}") },
        "UserInfo/GetVoucherList" to user { st.cards(me, s("type")).map { voucherRow(it) } },
        "UserInfo/GetVoucherEntity" to user {
            st.vouchers.values.filter { it.owner == me.id && it.kind.s("type") == "3" }.map { voucherRow(it) }
                .filter { s("is_exchange").isEmpty() || it["is_exchange"] == s("is_exchange") }
        },
        "UserInfo/TransferVoucher" to user {
            val v = st.vouchers[s("v_id").toIntOrNull()]?.takeIf { it.owner == me.id && !it.used } ?: fail("卡券不存在")
            payPwd()
            val to = recipient()
            v.owner = to.id
            v.since = st.now()
            gift("3", to, v.kind.s("v_name"), "", "img/v${v.kind.s("id")}.png", "")
            null
        },
        // --- shop ---
        "Index/GetIndexBanner" to open {
            st.seed.objs("banners").map {
                mapOf("id" to it.s("id"), "ad_name" to it.s("ad_name"), "ad_pic" to url("img/banner${it.s("id")}.png"),
                    "title" to it.s("title"), "createdate" to it.s("createdate"), "contents" to it.s("contents"))
            }
        },
        "Index/GetNoticeList" to open {
            page(st.notices.sortedByDescending { it.s("createdate") }).map {
                mapOf("doc_id" to it.s("doc_id"), "title" to it.s("title"), "createdate" to it.s("createdate"),
                    "is_read" to if (user?.readNotices?.contains(it.s("doc_id")) == true) "1" else "0")
            }
        },
        "Index/GetNoticeDetail" to open {
            val n = st.notices.find { it.s("doc_id") == s("doc_id") } ?: fail("公告不存在")
            user?.readNotices?.add(n.s("doc_id"))
            mapOf("doc_id" to n.s("doc_id"), "title" to n.s("title"), "createdate" to n.s("createdate"), "is_read" to "1", "contents" to n.s("contents"))
        },
        "UserInfo/GetNewActiveDesc" to open { st.texts.getAsJsonObject("activity").let { mapOf("title" to it.s("title"), "createdate" to it.s("createdate"), "contents" to it.s("contents")) } },
        "UserInfo/GetCustomerService" to open { st.texts.getAsJsonObject("service").let { mapOf("workTime" to it.s("workTime"), "weixin" to it.s("weixin"), "qrcode" to url("img/qrcode.png")) } },
        "Index/CheckVersion" to open {
            val v = st.version
            mapOf("status" to if (newer(v.s("version"), s("version"))) 1 else 0, "note" to v.s("note"), "version" to v.s("version"),
                "url" to url(v.s("url")), "forceUp" to v.s("forceUp"), "otherUrl" to v.s("otherUrl"))
        },
        "Index/GetHotDtProdList" to open {
            page(st.products.values.filter { listed(it) && st.state(it) in listOf("2", "1", "3") }
                .sortedBy { listOf("2", "1", "3").indexOf(st.state(it)) }).map { product(it) }
        },
        "Index/GetCalendarDtProd" to open {
            page(st.products.values.filter { listed(it) && st.state(it) in listOf("0", "1") }.sortedBy { it.s("open_time") }).map { product(it) }
        },
        "CoinMall/ProductDetail" to open { product(st.products[s("p_id")]?.takeIf { listed(it) } ?: fail("商品不存在")) },
        // --- orders and payment ---
        "CoinMall/SubmitOrder" to user {
            val p = st.products[s("p_id")]?.takeIf { listed(it) } ?: fail("商品不存在")
            val pid = p.s("id")
            val prior = s("is_vouc") == "1"
            val state = st.state(p)
            if (prior) {
                if (state != "1") fail("不在优先购时间")
                if (p.i("prior_num") <= 0) fail("优先购名额已满")
            } else when (state) {
                "0", "1" -> fail("商品尚未开售")
                "3" -> fail("商品已售罄")
                "4" -> fail("商品已结束销售")
            }
            if (p.i("stock") <= 0) fail("商品已售罄")
            val limit = p.i("limit_num")
            if (limit > 0 && st.orders.values.count { it.uid == me.id && it.pid == pid && it.zt != "4" } >= limit) fail("已达到限购数量")
            val card = if (prior) st.cards(me, "1", pid).firstOrNull() ?: fail("没有可用的优先购卡") else null
            card?.used = true
            p.addProperty("stock", p.i("stock") - 1)
            if (prior) p.addProperty("prior_num", p.i("prior_num") - 1)
            val id = st.next("order")
            val now = st.now()
            val minutes = st.seed.s("order_minutes").toLongOrNull() ?: 5
            val o = Order(id, "XZ" + st.fmt(now).filter { it.isDigit() } + "%04d".format(id), me.id, pid, card, now, now + minutes * 60_000)
            st.orders[id] = o
            mapOf("o_id" to "$id", "p_id" to pid.toInt(), "l_name" to p.s("l_name"), "expire_time" to st.fmt(o.expires))
        },
        "CoinMall/GetMyOrderByZT" to user {
            page(st.orders.values.filter { it.uid == me.id && (s("o_zt").isEmpty() || it.zt == s("o_zt")) }.reversed()).map { order(it) }
        },
        "CoinMall/GetOrderView" to user { order(myOrder()) },
        "CoinMall/CancelOrder" to user {
            val o = myOrder()
            if (o.zt != "1") fail("订单无法取消")
            st.cancel(o)
            null
        },
        // Payment: a plain stand-in for the outside billing service; orders stay unpaid.
        "CoinMall/GetPayModel" to user {
            st.seed.objs("pay_models").map {
                mapOf("codeName" to it.s("codeName"), "codeValue" to it.s("codeValue"), "imgUrl" to url("img/pay${it.s("codeValue")}.png"), "isOpen" to false)
            }
        },
        "CoinMall/SanDeOrderPayH5" to user { mapOf("pay_url" to url("pay/sande/${unpaid().id}.html")) },
        // --- collection ---
        "NFT/GetMyNFTNum" to user {
            mapOf("nft_num" to "${st.nfts.values.count { it.owner == me.id }}", "box_num" to "${st.boxes.values.count { it.owner == me.id }}")
        },
        "NFT/GetMyNFTClass" to user {
            st.nfts.values.filter { it.owner == me.id }.groupBy { it.pid }.toSortedMap(compareBy { it.toInt() }).map { (pid, list) ->
                val p = st.products[pid]!!
                mapOf("p_id" to pid, "name" to p.s("l_name"), "issuer" to p.s("issuer"), "nums" to "${list.size}", "url" to url(st.productPic(pid)))
            }
        },
        "NFT/GetMyNFTList" to user {
            val p = st.products[s("p_id")] ?: fail("藏品不存在")
            page(st.held(me, p.s("id")).reversed()).map {
                mapOf("n_id" to "${it.id}", "name" to p.s("l_name"), "issuer" to p.s("issuer"), "code" to it.code, "url" to url(st.productPic(it.pid)))
            }
        },
        "NFT/GetNFTDetail" to user {
            val n = myNft()
            val p = st.products[n.pid]!!
            val until = n.since + p.i("tran_days") * DAY
            val locked = st.now() < until
            mapOf(
                "n_id" to "${n.id}", "name" to p.s("l_name"), "code" to n.code, "display_type" to p.s("display_type"), "show_url" to show(p),
                "share_url" to url("share/${n.id}.html"), "url" to url(st.productPic(n.pid)), "issuer" to p.s("issuer"),
                "release_time" to p.s("open_time"), "u_name" to me.name, "collect_time" to st.fmt(n.since), "owner" to me.chain,
                "uri_hash" to "0x" + st.hash("contract", n.pid).take(40), "tx_hash" to n.tx, "l_text" to p.s("l_text"), "remark" to p.s("pro_des"),
                "is_transfer" to if (locked) "0" else "1", "vouc_count" to "${st.cards(me, "2", n.pid).size}",
                "tran_remark" to if (locked) "持有满${p.i("tran_days")}天后可转赠（${st.fmt(until)}）" else "",
                "tran_zt" to if (me.chain.isEmpty()) "0" else "1", "tran_title" to if (me.chain.isEmpty()) "实名认证后上链" else "已上链"
            )
        },
        "NFT/GetNFTCertInfo" to user {
            val n = myNft()
            val p = st.products[n.pid]!!
            mapOf("n_id" to "${n.id}", "name" to p.s("l_name"), "author" to p.s("author"), "issuer" to p.s("issuer"),
                "owner" to me.chain.ifEmpty { me.name }, "nft_id" to "0x" + st.hash("token", n.id).take(16), "l_text" to p.s("l_text"),
                "l_tran" to n.history.reversed().map { (uid, t, tx) -> mapOf("recipient" to (st.users[uid]?.name ?: ""), "receive_time" to st.fmt(t), "tx_hash" to tx) })
        },
        "NFT/TransferNFT" to user {
            val n = myNft()
            val p = st.products[n.pid]!!
            payPwd()
            val to = recipient()
            val card = if (s("is_vouc") == "1") st.cards(me, "2", n.pid).firstOrNull() ?: fail("没有可用的转赠卡") else null
            if (card == null && st.now() < n.since + p.i("tran_days") * DAY) fail("持有满${p.i("tran_days")}天后可转赠")
            card?.used = true
            n.owner = to.id
            n.since = st.now()
            n.tx = "0x" + st.hash("transfer", n.id, to.id, n.since)
            n.history += Triple(to.id, n.since, n.tx)
            gift("1", to, p.s("l_name"), n.code, st.productPic(n.pid), card?.let { "使用" + it.kind.s("v_name") } ?: "")
            null
        },
        "NFT/GetTransferRecord" to user {
            val mine = st.transfers.filter {
                it.type == s("type") && when (s("tran_type")) { "1" -> it.from == me.id; "2" -> it.to == me.id; else -> it.from == me.id || it.to == me.id }
            }
            page(mine.reversed()).map {
                val other = st.users[if (it.from == me.id) it.to else it.from]!!
                mapOf("name" to it.name, "tran_zt" to "1", "transfer_time" to st.fmt(it.time), "account" to mask(other.phone),
                    "code" to it.code, "tran_remark" to it.remark, "url" to url(it.pic))
            }
        },
        // --- synthesis ---
        "NFT/GetSyntProdList" to open {
            st.recipes.values.map {
                mapOf("id" to it.s("id"), "l_name" to st.products[it.s("p_id")]!!.s("l_name"), "e_num" to it.s("e_num"), "stock" to it.s("stock"),
                    "synt_startTime" to it.s("synt_startTime"), "synt_endTime" to it.s("synt_endTime"), "l_pic1" to url(st.productPic(it.s("p_id"))),
                    "state" to st.recipeState(it))
            }
        },
        "NFT/SyntProductDetail" to open {
            val r = recipe()
            val p = st.products[r.s("p_id")]!!
            val mats = r.objs("materials").mapIndexed { i, m ->
                val mp = st.products[m.s("p_id")]!!
                mapOf("id" to i + 1, "p_id" to r.i("id"), "prod_id" to m.i("p_id"), "nums" to m.i("nums"), "l_name" to mp.s("l_name"),
                    "l_pic1" to url(st.productPic(m.s("p_id"))), "pross_num" to (user?.let { st.held(it, m.s("p_id")).size } ?: 0))
            }
            mapOf("id" to r.s("id"), "l_pic1" to url(st.productPic(p.s("id"))), "show_url" to show(p), "l_name" to p.s("l_name"),
                "e_num" to r.s("e_num"), "stock" to r.s("stock"), "display_type" to p.s("display_type"),
                "synt_startTime" to r.s("synt_startTime"), "synt_endTime" to r.s("synt_endTime"), "state" to st.recipeState(r),
                "is_complete" to if (mats.all { (it["pross_num"] as Int) >= (it["nums"] as Int) }) "1" else "0",
                "l_text" to p.s("l_text"), "pro_des" to p.s("pro_des"), "l_material" to mats)
        },
        "NFT/SyntNFT" to user {
            val r = recipe()
            when (st.recipeState(r)) {
                "0" -> fail("活动未开始")
                "2" -> fail("活动已结束")
            }
            val mats = r.objs("materials")
            if (mats.any { st.held(me, it.s("p_id")).size < it.i("nums") }) fail("材料不足")
            mats.forEach { m -> st.held(me, m.s("p_id")).take(m.i("nums")).forEach { st.nfts.remove(it.id) } }
            val n = st.mint(me, r.s("p_id"))
            r.addProperty("stock", r.i("stock") - 1)
            val name = st.products[n.pid]!!.s("l_name")
            st.synths += Record(me.id, name, "", n.code, mats.sumOf { it.i("nums") }, st.productPic(n.pid), n.since)
            mapOf("r_name" to name, "r_pic" to url(st.productPic(n.pid)))
        },
        "NFT/GetSyntRecord" to user {
            page(st.synths.filter { it.uid == me.id }.reversed()).map {
                mapOf("name" to it.name, "code" to it.code, "use_nums" to "${it.count}", "synt_time" to st.fmt(it.time), "synt_zt" to "1", "url" to url(it.pic))
            }
        },
        // --- blind boxes ---
        "BlindBox/GetMyBlindBoxList" to user {
            st.boxes.values.filter { it.owner == me.id }.reversed().map {
                mapOf("b_id" to "${it.id}", "source_name" to st.boxKinds[it.boxId]!!.s("name") + " · " + it.source,
                    "create_time" to st.fmt(it.since), "l_pic1" to url("img/box${it.boxId}.png"))
            }
        },
        "BlindBox/OpenBlindBox" to user {
            val b = myBox()
            val pid = st.boxKinds[b.boxId]!!.strs("items").random()
            st.boxes.remove(b.id)
            st.mint(me, pid)
            mapOf("r_name" to st.products[pid]!!.s("l_name"), "r_pic" to url(st.productPic(pid)))
        },
        "BlindBox/TransferBlindBox" to user {
            val b = myBox()
            payPwd()
            val to = recipient()
            b.owner = to.id
            b.since = st.now()
            b.source = "好友转赠"
            gift("2", to, st.boxKinds[b.boxId]!!.s("name"), "", "img/box${b.boxId}.png", "")
            null
        }
    )

    /** WeChat pay's app order (unsigned; plain data): a stand-in that answers the order is unpaid. */
    fun wxPay(c: Call): Any? = with(c) {
        if (user == null) fail("用户不存在")
        unpaid()
        fail("微信支付未完成，订单仍为待付款")
    }

    /** The HTML pages behind the URLs the server hands out; null if there is none. */
    fun page(srv: StubServer, path: String): String? {
        val st = srv.store
        fun html(title: String, body: String) =
            "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body style=\"background:#0D1220;color:#FFFFFF\"><h3>$title</h3>$body</body></html>"
        val id = path.substringAfterLast('/').removeSuffix(".html")
        return synchronized(st) {
            when {
                path.startsWith("Agreement/") -> st.texts.getAsJsonObject("pages").getAsJsonObject(id)?.let { html(it.s("title"), "<p>${it.s("text")}</p>") }
                path.startsWith("show/") -> st.products[id]?.let { html(it.s("l_name"), "<img src=\"${srv.baseUrl}${st.productPic(id)}\" width=\"100%\">") }
                path.startsWith("share/") -> st.nfts[id.toIntOrNull()]?.let {
                    val p = st.products[it.pid]!!
                    html(p.s("l_name"), "<img src=\"${srv.baseUrl}${st.productPic(it.pid)}\" width=\"60%\"><p>${it.code} · ${p.s("issuer")}</p>")
                }
                path.startsWith("pay/sande/") -> st.orders[id.toIntOrNull()]?.let { html("杉德支付", "<p>订单 ${it.no} 未支付：此处没有支付服务。</p>") }
                else -> null
            }
        }
    }
}
