/*
 * Drives the order flow against the stub server: confirming an order, buying with a priority card,
 * adding and editing an address behind the operation password, choosing a payment method,
 * cancelling, the order list by status tab, and the order detail. order() writes orders straight
 * into server.store so that a test starts from known orders, and mine() reads back the signed-in
 * user's orders. In these orders zt "1" shows as 待付款, "2" as 已付款 and "4" as 已取消. All store access
 * holds the store's lock.
 */
package com.example.xiezang.shop

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.xiezang.R
import com.example.xiezang.activity.AddressAddActivity
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.MyOrderActivity
import com.example.xiezang.activity.OrderConfirmActivity
import com.example.xiezang.activity.OrderDetailActivity
import com.example.xiezang.activity.PayActivity
import com.example.xiezang.activity.SetPayPasswordActivity
import com.example.xiezang.activity.SettingActivity
import com.example.xiezang.activity.Shop2DDetailActivity
import com.example.xiezang.activity.X5WebViewActivity
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.stubserver.Order
import com.example.xiezang.stubserver.User
import com.example.xiezang.viewone.SelectPopWindow
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OrderTest : ShopTest() {
    /** An order the user placed through the server's store, as SubmitOrder makes it. */
    private fun order(u: User, pid: String, zt: String = "1", seconds: Long = 300): Order = synchronized(server.store) {
        val st = server.store
        val id = st.next("order")
        Order(id, "XZT%06d".format(id), u.id, pid, null, st.now(), (st.now() / 1000 + seconds) * 1000).also { it.zt = zt; st.orders[id] = it }
    }

    /**
     * The name and price are fixed to product 1's values, which the pay screen shows as they are
     * given.
     */
    private fun payIntent(o: Order) = Intent(app, PayActivity::class.java).putExtra("id", "${o.id}")
        .putExtra("name", "赛博蟹将").putExtra("price", "9.90").putExtra("time", server.store.fmt(o.expires))

    /**
     * The filtered list is built under the lock, so later changes to the store do not reach it.
     */
    private fun mine(u: User) = synchronized(server.store) { server.store.orders.values.filter { it.uid == u.id } }

    @Test
    fun confirmingAnOrderCreatesItAndOpensPay() {
        val user = signIn()
        val d = start(Shop2DDetailActivity::class.java, Intent(app, Shop2DDetailActivity::class.java).putExtra("id", "1"))
        waitFor("the product") { d.text(R.id.tv_product_name).isNotEmpty() }
        d.click(R.id.btn_buy)
        val confirm = next(d, OrderConfirmActivity::class.java)
        // Before the terms box is ticked, the purchase is refused with a toast and no order is
        // made.
        confirm.click(R.id.btn_purchase)
        assertEquals("请选阅读，勾选使用条例", toast())
        assertTrue(mine(user).isEmpty())
        confirm.findViewById<CheckBox>(R.id.checkbox).performClick()
        Thread.sleep(650)
        confirm.click(R.id.btn_purchase)
        // The order is created through a server round trip, so the pay screen opens only after it
        // answers.
        waitFor("the pay screen") { shadowOf(confirm).peekNextStartedActivity() != null }
        val pay = next(confirm, PayActivity::class.java)
        val o = mine(user).single()
        // A plain purchase makes an unpaid order for product 1 with no voucher.
        assertEquals(listOf("1", "1", null), listOf(o.pid, o.zt, o.voucher))
        assertEquals("${o.id}", pay.intent.getStringExtra("id"))
        assertEquals(listOf("9.90", "赛博蟹将 订单详情 >"), listOf(pay.text(R.id.tv_price), pay.text(R.id.tv_product_name)))
    }

    @Test
    fun aPriorityCardBuysAComingProduct() {
        val user = signIn()
        val d = start(Shop2DDetailActivity::class.java, Intent(app, Shop2DDetailActivity::class.java).putExtra("id", "3"))
        waitFor("the card") { d.shows(R.id.ll_card) }
        d.click(R.id.tv_use_card)
        val confirm = next(d, OrderConfirmActivity::class.java)
        confirm.click(R.id.checkbox)
        confirm.click(R.id.btn_purchase)
        waitFor("the pay screen") { shadowOf(confirm).peekNextStartedActivity() != null }
        val o = mine(user).single()
        assertEquals("3", o.pid)
        assertTrue(synchronized(server.store) { o.voucher!!.used })
        Thread.sleep(650)
        // The user's single card was spent by the first order, so a second purchase is refused and
        // the order count stays at one.
        confirm.click(R.id.btn_purchase)
        waitFor("the refusal") { toast() == "没有可用的优先购卡" }
        assertEquals(1, mine(user).size)
    }

    @Test
    fun anAddressIsAddedWithTheRegionPickerAndThenEdited() {
        // A new phone gives a user with no address, so settings shows 未绑定.
        val phone = newPhone()
        val user = signIn(phone)
        val settings = start(SettingActivity::class.java)
        waitFor("no address") { settings.text(R.id.tv_address) == "未绑定" }
        settings.click(R.id.ll_address)
        val add = next(settings, AddressAddActivity::class.java)
        assertEquals("新建地址", add.text(R.id.tv_title))
        // Saving checks the receiver's name first, then the region, then the operation password.
        add.click(R.id.btn_address_save)
        assertEquals("请填写收货人姓名", toast())
        add.type(R.id.et_address_name, "李雷")
        add.type(R.id.et_address_phone, "13800001111")
        add.type(R.id.et_address_detail, "文三路1号")
        add.click(R.id.btn_address_save)
        assertEquals("请选择收货地区", toast())
        add.click(R.id.tv_area)
        val picker = popup() as SelectPopWindow
        // The province is left where it stands. City 1 and area 2 give 浙江省 宁波市 鄞州区, saved as codes
        // 330000, 330200 and 330212.
        picker.city.currentItem = 1
        picker.area.currentItem = 2
        picker.contentView.findViewById<View>(R.id.finish).performClick()
        assertEquals("浙江省 宁波市 鄞州区", add.text(R.id.tv_area))
        add.click(R.id.btn_address_save)
        // A user with no operation password is sent to the screen for setting one.
        assertEquals("请先设置操作密码", toast())
        assertEquals(SetPayPasswordActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)

        synchronized(server.store) { user.payPwd = Md5.getMD516("246810") }
        signIn(phone)
        // Each tap on save opens a fresh password popup, so popup() is read again after the tap.
        fun password(code: String) {
            add.click(R.id.btn_address_save)
            popup().contentView.findViewById<EditText>(R.id.et_pass_code).setText(code)
            popup().contentView.findViewById<View>(R.id.tv_pass_confirm).performClick()
        }
        password("111111")
        waitFor("the refusal") { toast() == "操作密码错误" }
        // A wrong password leaves the store without an address.
        assertNull(synchronized(server.store) { user.address })
        password("246810")
        waitFor("the address") { add.isFinishing }
        assertTrue(ShadowToast.showedToast("设置成功"))
        // The address map is copied under the lock before it is compared.
        val saved = synchronized(server.store) { HashMap(user.address!!) }
        assertEquals(listOf("李雷", "13800001111", "330000", "330200", "330212", "文三路1号"),
            listOf("u_name", "u_sj", "u_addrPro", "u_addrCity", "u_addrCounty", "u_dz").map { saved[it] })
        waitFor("the address in settings") { settings.text(R.id.tv_address) == "浙江省 宁波市 鄞州区" }

        settings.click(R.id.ll_address)
        val edit = next(settings, AddressAddActivity::class.java)
        assertEquals(listOf("修改地址", "李雷", "浙江省 宁波市 鄞州区", "文三路1号"),
            listOf(R.id.tv_title, R.id.et_address_name, R.id.tv_area, R.id.et_address_detail).map { edit.text(it) })
        edit.type(R.id.et_address_detail, "天童北路2号")
        edit.click(R.id.btn_address_save)
        popup().contentView.findViewById<EditText>(R.id.et_pass_code).setText("246810")
        popup().contentView.findViewById<View>(R.id.tv_pass_confirm).performClick()
        waitFor("the edit") { edit.isFinishing }
        val edited = synchronized(server.store) { HashMap(user.address!!) }
        // The edit changes the same record: the id and the county code stay, and only the street
        // changes.
        assertEquals(listOf(saved["id"], "天童北路2号", "330212"), listOf(edited["id"], edited["u_dz"], edited["u_addrCounty"]))
    }

    @Test
    fun payOffersTheServersMethodsWhichLeaveTheOrderUnpaidAndCancelsIt() {
        val user = signIn()
        val o = order(user, "1")
        val pay = start(PayActivity::class.java, payIntent(o))
        val recycler = pay.findViewById<RecyclerView>(R.id.recycler)
        // The two methods come from the server, not from the app.
        waitFor("pay methods") { recycler.adapter!!.itemCount == 2 }
        val rows = recycler.rows()
        assertEquals(listOf("微信支付", "杉德支付"), rows.map { it.text(R.id.tv_name) })
        // The order expires 300 seconds after it is made, so the countdown starts at about
        // 00:00:05:00 or just under. Waiting for 00:00:04:5 proves that it ticks.
        assertTrue(pay.findViewById<View>(R.id.camera).digits().startsWith("00:00:0"))
        waitFor("the countdown") { pay.findViewById<View>(R.id.camera).digits().startsWith("00:00:04:5") }
        pay.click(R.id.btn_purchase)
        assertEquals("请先选择支付方式", toast())

        rows[0].performClick()
        // The choice is single: picking one row unticks the other.
        assertEquals(listOf(true, false), recycler.rows().map { it.findViewById<CheckBox>(R.id.checkbox).isChecked })
        Thread.sleep(650)
        pay.click(R.id.btn_purchase)
        // WeChat pay cannot finish here, so the screen stays open and the order stays unpaid.
        waitFor("WeChat pay's answer") { toast() == "微信支付未完成，订单仍为待付款" }
        assertFalse(pay.isFinishing)

        recycler.rows()[1].performClick()
        assertEquals(listOf(false, true), recycler.rows().map { it.findViewById<CheckBox>(R.id.checkbox).isChecked })
        Thread.sleep(650)
        pay.click(R.id.btn_purchase)
        waitFor("the SanDe page") { shadowOf(pay).peekNextStartedActivity() != null }
        val page = next(pay, X5WebViewActivity::class.java)
        assertEquals("杉德支付", page.text(R.id.tv_title))
        // SanDe opens a web page for this order, and opening it alone does not mark the order
        // paid.
        assertTrue(page.intent.getStringExtra("url")!!.endsWith("pay/sande/${o.id}.html"))
        assertEquals("1", synchronized(server.store) { o.zt })

        // The top-right action cancels the order, which closes the screen and sets zt to "4".
        pay.click(R.id.tv_right)
        waitFor("the cancel") { pay.isFinishing }
        assertTrue(ShadowToast.showedToast("取消成功"))
        assertEquals("4", synchronized(server.store) { o.zt })
    }

    @Test
    fun myOrdersListByStatusLoadMoreAndOpenPayOrDetail() {
        val user = signIn()
        // There are thirteen orders: one cancelled product-5 order, one paid order and eleven
        // unpaid ones. Listed newest first, the last unpaid order tops the list and the cancelled
        // order ends it once the second page arrives.
        order(user, "5", "4")
        order(user, "1", "2")
        val unpaid = (1..11).map { order(user, "1") }
        val list = start(MyOrderActivity::class.java)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        waitFor("the first page") { recycler.adapter!!.itemCount >= 10 }
        waitFor("the next page") { recycler.rows().size == 13 }
        val rows = recycler.rows()
        val cancelled = rows.last()
        assertEquals(listOf("潮汐盲盒", "已取消", "￥29.90"), listOf(R.id.payment_textview, R.id.number_textview, R.id.price_textview).map { cancelled.text(it) })
        // A cancelled row shows its status but no pay button and no countdown, while an unpaid row
        // shows the reverse.
        assertFalse(cancelled.shows(R.id.tv_sure) || cancelled.shows(R.id.camera))
        val open = rows[0]
        assertEquals(listOf("赛博蟹将", "距离结束剩余", "订单号：${unpaid.last().no}", "限量", "2D"),
            listOf(R.id.payment_textview, R.id.tv_tips, R.id.tv_number, R.id.img1, R.id.img2).map { open.text(it) })
        assertTrue(open.shows(R.id.tv_sure) && open.shows(R.id.camera) && !open.shows(R.id.number_textview))

        // The pay button on a row opens the pay screen with that order's id, name and price.
        open.findViewById<View>(R.id.tv_sure).performClick()
        val toPay = shadowOf(list).nextStartedActivity
        assertEquals(listOf(PayActivity::class.java.name, "${unpaid.last().id}", "赛博蟹将", "9.90"),
            listOf(toPay.component!!.className, toPay.getStringExtra("id"), toPay.getStringExtra("name"), toPay.getStringExtra("price")))
        open.performClick()
        assertEquals("${unpaid.last().id}", next(list, OrderDetailActivity::class.java).intent.getStringExtra("id"))

        val tabs = list.findViewById<TabLayout>(R.id.tl_tab)
        // Tab 4 lists only the cancelled order.
        tabs.getTabAt(4)!!.select()
        waitFor("the cancelled tab") { recycler.adapter!!.itemCount in 1..2 }
        assertEquals(listOf("潮汐盲盒"), recycler.rows().map { it.text(R.id.payment_textview) })
        assertEquals("盲盒", recycler.rows()[0].text(R.id.img1))
        // The blind box has a single tag, so the second tag view must be hidden even when the row
        // was used before by a two-tag order.
        assertFalse("a reused row shows only its own tags", recycler.rows()[0].shows(R.id.img2))
        tabs.getTabAt(1)!!.select()
        waitFor("the unpaid tab's full page") { recycler.adapter!!.itemCount >= 10 }
        // the list is laid out again after the tap, before the paid tab's first page answers
        whileBackendWaits { tabs.getTabAt(2)!!.select(); recycler.rows() }
        // Tab 2 ends with the one paid order.
        waitFor("the paid order") { recycler.texts(R.id.number_textview) == listOf("已付款") }
    }

    @Test
    fun theRegionPickerTakesACityWithoutAreasAndAProvinceWithoutCities() {
        signIn()
        val add = start(AddressAddActivity::class.java)
        add.click(R.id.tv_area)
        val picker = popup() as SelectPopWindow
        // The area is set before the city. Changing to city 2, 东莞市, which has no areas, leaves the
        // area blank, so the text ends in a space.
        picker.province.currentItem = 2
        picker.area.currentItem = 1
        picker.city.currentItem = 2
        picker.contentView.findViewById<View>(R.id.finish).performClick()
        assertEquals("广东省 东莞市 ", add.text(R.id.tv_area))
        add.click(R.id.tv_area)
        // Province 3, 台湾省, has no cities, so both city and area are blank and two spaces follow.
        picker.province.currentItem = 3
        picker.contentView.findViewById<View>(R.id.finish).performClick()
        assertEquals("台湾省  ", add.text(R.id.tv_area))
    }

    @Test
    fun anOrderStillShownWhileAnotherTabLoadsOpensItsDetail() {
        val o = order(signIn(), "1")
        val list = start(MyOrderActivity::class.java)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        waitFor("the order") { recycler.rows().size == 1 }
        // The row is tapped while the paid tab's request is still pending, and it must still open
        // its own order.
        whileBackendWaits {
            list.findViewById<TabLayout>(R.id.tl_tab).getTabAt(2)!!.select()
            recycler.rows()[0].performClick()
        }
        assertEquals("${o.id}", next(list, OrderDetailActivity::class.java).intent.getStringExtra("id"))
        // This user has no paid order, so the paid tab ends empty.
        waitFor("the paid tab") { recycler.rows().isEmpty() }
    }

    @Test
    fun orderDetailCountsDownAndCancelsTheOrder() {
        val user = signIn()
        val o = order(user, "1")
        val detail = start(OrderDetailActivity::class.java, Intent(app, OrderDetailActivity::class.java).putExtra("id", "${o.id}"))
        // The order number appears in tv_all_point, which shows that the detail has loaded.
        waitFor("the order") { detail.text(R.id.tv_all_point) == o.no }
        assertEquals(listOf("待付款", "赛博蟹将", "￥9.90", "已为您锁定该商品，到时未付款将自动关闭订单"),
            listOf(R.id.tv_type, R.id.tv_product_name, R.id.tv_point, R.id.tv_content).map { detail.text(it) })
        assertTrue(detail.shows(R.id.tv_pay) && detail.shows(R.id.tv_cancel) && !detail.shows(R.id.tv_look))
        waitFor("the countdown") { detail.findViewById<View>(R.id.camera).digits().startsWith("00:00:04:5") }
        detail.click(R.id.tv_pay)
        assertEquals("${o.id}", next(detail, PayActivity::class.java).intent.getStringExtra("id"))

        detail.click(R.id.tv_cancel)
        waitFor("the cancelled order") { detail.text(R.id.tv_content) == "订单已取消" }
        assertTrue(ShadowToast.showedToast("取消成功"))
        assertEquals("4", synchronized(server.store) { o.zt })
        // After the cancel, only the look button stays, and it leads home with statuCar "1".
        assertTrue(detail.shows(R.id.tv_look) && !detail.shows(R.id.tv_pay) && !detail.shows(R.id.camera))
        assertEquals("查看我的", detail.text(R.id.tv_look))
        detail.click(R.id.tv_look)
        val home = shadowOf(detail).nextStartedActivity
        assertEquals(listOf(HomeActivity::class.java.name, "1"), listOf(home.component!!.className, home.getStringExtra("statuCar")))
    }
}
