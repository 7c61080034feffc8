/*
 * Opens product detail screens against the stub server. The tests check the shown fields and web
 * content, buying, the countdown and priority card of a product not yet on sale, and the refresh
 * when it fails or finds the sale open. detail() starts a screen for one product id and waits
 * until the name is filled, which marks the first load as done. Product "1" is on sale in 2D, "2"
 * is 3D and "3" is coming. Store edits hold the lock and are undone in finally blocks.
 */
package com.example.xiezang.shop

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.example.xiezang.R
import com.example.xiezang.activity.OrderConfirmActivity
import com.example.xiezang.activity.Shop2DDetailActivity
import com.example.xiezang.activity.Shop3DDetailActivity
import com.example.xiezang.base.BaseActivity
import com.example.xiezang.model.MainShopListModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProductTest : ShopTest() {
    private fun <T : BaseActivity> detail(type: Class<T>, id: String) =
        start(type, Intent(app, type).putExtra("id", id)).also { d -> waitFor("product $id") { d.text(R.id.tv_product_name).isNotEmpty() } }

    /**
     * The remainder label is compared with the store's live stock. A product id missing from the
     * store throws.
     */
    private fun stock(id: String) = synchronized(server.store) { server.store.products[id]!!.get("stock").asString }

    @Test
    fun detail2DShowsTheProductOnSaleAndBuyingOpensTheOrderConfirmation() {
        signIn()
        val d = detail(Shop2DDetailActivity::class.java, "1")
        assertEquals(listOf("赛博蟹将", "￥9.90", "1000份", "5份", "剩余${stock("1")}份", "蟹藏工作室", "限量", "2D", "赛博朋克风格的蟹将军，数字藏品。"),
            listOf(R.id.tv_product_name, R.id.tv_product_money, R.id.tv_e_num, R.id.tv_purchase_num, R.id.tv_remainder, R.id.tv_business,
                R.id.tv_tag_1, R.id.tv_tag_2, R.id.tv_content).map { d.text(it) })
        // An on-sale product shows the buy button but no countdown, no card, no third tag and no
        // category.
        assertTrue(d.shows(R.id.btn_buy) && !d.shows(R.id.time_ll) && !d.shows(R.id.ll_card) && !d.shows(R.id.tv_tag_3) && !d.shows(R.id.tv_cate))
        assertTrue(shadowOf(d.findViewById<WebView>(R.id.web_view2)).lastLoadDataWithBaseURL.data.contains("霓虹之下的守卫"))
        d.click(R.id.btn_buy)
        val confirm = next(d, OrderConfirmActivity::class.java)
        assertEquals(listOf("赛博蟹将", "￥9.90", "数量：1"), listOf(R.id.tv_product_name, R.id.tv_point, R.id.tv_price).map { confirm.text(it) })
        assertFalse(confirm.shows(R.id.ll_card))
    }

    @Test
    fun detail3DShowsItsPageAndAComingProductCountsDownAndOffersThePriorityCard() {
        signIn()
        val d3 = detail(Shop3DDetailActivity::class.java, "2")
        assertEquals(listOf("星河蟹宫", "3D", "限量", "热门"), listOf(R.id.tv_product_name, R.id.tv_tag_1, R.id.tv_tag_2, R.id.tv_tag_3).map { d3.text(it) })
        assertTrue(shadowOf(d3.findViewById<WebView>(R.id.iv_product)).lastLoadedUrl.endsWith("show/2.html"))
        d3.click(R.id.btn_buy)
        // A plain buy passes first "0", and a buy with the priority card passes "1".
        assertEquals("0", next(d3, OrderConfirmActivity::class.java).intent.getStringExtra("first"))

        val coming = detail(Shop2DDetailActivity::class.java, "3")
        assertTrue(coming.shows(R.id.time_ll) && !coming.shows(R.id.btn_buy) && coming.shows(R.id.ll_card))
        assertEquals("X1", coming.text(R.id.tv_card_num))
        // The countdown reads dd:hh:mm:ss, so "00:01:" means the sale opens in one hour and some
        // minutes.
        waitFor("the countdown") { coming.findViewById<View>(R.id.camera).digits().startsWith("00:01:") }
        coming.click(R.id.tv_use_card)
        val confirm = next(coming, OrderConfirmActivity::class.java)
        assertEquals("1", confirm.intent.getStringExtra("first"))
        assertEquals("青铜蟹鼎", (confirm.intent.getSerializableExtra("model") as MainShopListModel).l_name)
        assertTrue(confirm.shows(R.id.ll_card))
    }

    @Test
    fun aFailedRefreshEndsAndTheBuyButtonStillWorks() {
        signIn()
        for ((type, id) in listOf(Shop2DDetailActivity::class.java to "1", Shop3DDetailActivity::class.java to "2")) {
            val d = detail(type, id)
            // Making ProductDetail fail checks that the refresh still ends and that the buy button
            // keeps the product loaded before.
            server.failing += "CoinMall/ProductDetail"
            val refresh = d.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            refresh.pull()
            waitRunning("the failed refresh") { !refresh.isRefreshing }
            // The failure is cleared before buying so that later calls succeed.
            server.failing.clear()
            d.click(R.id.btn_buy)
            assertEquals(id, (next(d, OrderConfirmActivity::class.java).intent.getSerializableExtra("model") as MainShopListModel).id)
        }
    }

    @Test
    fun theBuyButtonWorksOnceARefreshFindsTheSaleOpen() {
        signIn()
        val d = detail(Shop2DDetailActivity::class.java, "3")
        assertTrue(d.shows(R.id.time_ll) && !d.shows(R.id.btn_buy))
        val bowl = synchronized(server.store) { server.store.products["3"]!! }
        val open = bowl.get("open_time").asString
        // Moving open_time 60 seconds into the past turns product 3 into an on-sale product on the
        // next refresh.
        synchronized(server.store) { bowl.addProperty("open_time", server.store.fmt(server.store.now() - 60_000)) }
        try {
            d.findViewById<SmartRefreshLayout>(R.id.refreshLayout).pull()
            waitRunning("the sale") { d.shows(R.id.btn_buy) && !d.shows(R.id.time_ll) }
            assertTrue(d.findViewById<View>(R.id.btn_buy).isClickable)
            d.click(R.id.btn_buy)
            assertEquals("0", next(d, OrderConfirmActivity::class.java).intent.getStringExtra("first"))
        } finally {
            // The old open_time is restored so that other tests still see product 3 as coming.
            synchronized(server.store) { bowl.addProperty("open_time", open) }
        }
    }
}
