/*
 * Tests HomeActivity: tab switching and the statuCar extra, pressing back twice to exit, and the
 * home tab's banners, notices and product rows, the sale calendar and pull to refresh. shown names
 * the visible tab fragments, so each switch can check that exactly one tab is on screen. Product
 * data comes from server.store, and a test that edits it restores the old value in finally.
 */
package com.example.xiezang.shop

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.xiezang.R
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.NoticeDetailActivity
import com.example.xiezang.activity.Shop2DDetailActivity
import com.example.xiezang.activity.Shop3DDetailActivity
import com.example.xiezang.myUtils.marqueeView.MarqueeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.security.Permission

class HomeTest : ShopTest() {
    private val tabs = listOf("MainFragment", "BusinessFragment", "ShopFragment", "MineFragment")
    /**
     * Hidden fragments stay in the manager, so filtering out hidden ones tells which tab is on
     * screen.
     */
    private fun HomeActivity.shown() =
        supportFragmentManager.fragments.filter { !it.isHidden && it.javaClass.simpleName in tabs }.map { it.javaClass.simpleName }

    @Test
    fun tabsSwapTheirFragmentsAndStatuCarOpensMineOrCollection() {
        signIn()
        val home = start(HomeActivity::class.java)
        assertEquals(listOf("MainFragment"), home.shown())
        for ((id, tab) in listOf(R.id.rb_business to "BusinessFragment", R.id.rb_shop to "ShopFragment", R.id.rb_mine to "MineFragment", R.id.rb_main to "MainFragment")) {
            home.click(id)
            assertEquals(listOf(tab), home.shown())
        }
        home.click(R.id.rb_shop)
        // After all four tabs were visited and one revisited, the manager still holds four tab
        // fragments, so tabs are hidden and reused, not made again.
        assertEquals("each tab is made once", 4, home.supportFragmentManager.fragments.count { it.javaClass.simpleName in tabs })
        for ((extra, id, tab) in listOf(Triple("1", R.id.rb_mine, "MineFragment"), Triple("2", R.id.rb_shop, "ShopFragment"))) {
            // statuCar "1" opens home on the mine tab and "2" on the shop tab, with the matching
            // radio button checked.
            val opened = start(HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtra("statuCar", extra))
            assertTrue(opened.findViewById<RadioButton>(id).isChecked)
            assertEquals(listOf(tab), opened.shown())
        }
    }

    @Test
    fun backPressedTwiceExits() {
        signIn()
        val home = start(HomeActivity::class.java)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press only shows a toast and keeps home open.
        home.dispatchKeyEvent(back)
        assertEquals("再按一次返回键退出", toast())
        assertFalse(home.isFinishing)
        // The second press calls System.exit; a security manager whose checkExit throws turns the
        // exit into an exception carrying status 0, checkPermission is emptied so other checks
        // pass, and finally removes the manager.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertEquals("exit 0", assertThrows(SecurityException::class.java) { home.dispatchKeyEvent(back) }.message)
        } finally {
            System.setSecurityManager(null)
        }
    }

    @Test
    fun aProductStillShownWhileTheOtherListLoadsOpensItsDetail() {
        signIn()
        val home = start(HomeActivity::class.java)
        val recycler = home.findViewById<RecyclerView>(R.id.recycler)
        waitFor("the hot list") { recycler.rows().any { it.text(R.id.tv_title) == "赛博蟹将" } }
        // The calendar request is held back while the hot list is still shown, so the tap on its
        // row must still open detail id 1; the calendar rows replace it afterwards.
        whileBackendWaits {
            home.click(R.id.iv_mid_right)
            recycler.row("赛博蟹将", R.id.tv_title).performClick()
        }
        assertEquals("1", next(home, Shop2DDetailActivity::class.java).intent.getStringExtra("id"))
        waitFor("the sale calendar") { recycler.rows().map { it.text(R.id.tv_title) } == listOf("青铜蟹鼎", "深海蟹灯") }
    }

    @Test
    fun homeTabShowsBannersNoticesAndProductsAndOpensTheirDetails() {
        signIn()
        val home = start(HomeActivity::class.java)
        val recycler = home.findViewById<RecyclerView>(R.id.recycler)
        val marquee = home.findViewById<MarqueeView>(R.id.marqueeView)
        // Polls until the product rows, the marquee lines and both banners have loaded.
        waitFor("home data") { recycler.adapter!!.itemCount > 3 && marquee.childCount > 2 && home.findViewById<Banner<*, *>>(R.id.banner).realCount == 2 }
        assertEquals(listOf("合成活动说明", "青铜蟹鼎发售预告", "平台上线公告"), (0 until 3).map { (marquee.getChildAt(it) as TextView).text.toString() })
        val hot = recycler.row("赛博蟹将", R.id.tv_title)
        assertEquals(listOf("￥9.90", "1000份", "火热抢购中", "限量", "2D"), listOf(R.id.tv_NFT_money, R.id.tv_nums, R.id.tv_tips, R.id.tv_tag1, R.id.tv_tag2).map { hot.text(it) })
        // A product already on sale hides the countdown, the third tag and the arrival marker,
        // while 潮汐盲盒 shows the arrival marker.
        assertFalse(hot.shows(R.id.camera) || hot.shows(R.id.tv_tag3) || hot.shows(R.id.tv_arrive))
        assertTrue(recycler.row("潮汐盲盒", R.id.tv_title).shows(R.id.tv_arrive))
        val soon = recycler.row("青铜蟹鼎", R.id.tv_title)
        assertEquals("即将开售", soon.text(R.id.tv_tips))
        assertTrue(soon.shows(R.id.camera))
        // The digits read days:hours:minutes:seconds, so 00:01: means the sale starts one to two
        // hours ahead.
        waitFor("the sale countdown") { soon.findViewById<View>(R.id.camera).digits().startsWith("00:01:") }

        hot.performClick()
        // 赛博蟹将 opens the 2D detail with id 1, 星河蟹宫 the 3D detail with id 2, and the second marquee
        // line the notice with id 2.
        assertEquals("1", shadowOf(home).nextStartedActivity.also { assertEquals(Shop2DDetailActivity::class.java.name, it.component!!.className) }.getStringExtra("id"))
        recycler.row("星河蟹宫", R.id.tv_title).performClick()
        assertEquals("2", shadowOf(home).nextStartedActivity.also { assertEquals(Shop3DDetailActivity::class.java.name, it.component!!.className) }.getStringExtra("id"))
        marquee.getChildAt(1).performClick()
        assertEquals("2", shadowOf(home).nextStartedActivity.also { assertEquals(NoticeDetailActivity::class.java.name, it.component!!.className) }.getStringExtra("id"))

        home.click(R.id.iv_mid_right)
        // The sale calendar replaces the list with at most three rows; 深海蟹灯 sells later, so its
        // tip names the sale time and it has no countdown.
        waitFor("the sale calendar") { recycler.adapter!!.itemCount in 1..3 && recycler.rows().any { it.text(R.id.tv_title) == "深海蟹灯" } }
        assertEquals(listOf("青铜蟹鼎", "深海蟹灯"), recycler.rows().map { it.text(R.id.tv_title) })
        val later = recycler.row("深海蟹灯", R.id.tv_title)
        assertTrue(later.text(R.id.tv_tips).endsWith("开售") && !later.shows(R.id.camera) && !later.shows(R.id.tv_tag3))
        val bowl = recycler.row("青铜蟹鼎", R.id.tv_title)
        assertEquals("国潮", bowl.text(R.id.tv_tag1))
        // Rows are recycled, so a row holding a product with one tag must hide the second tag
        // view.
        assertFalse("a reused row shows only its own tags", bowl.shows(R.id.tv_tag2))

        // The price change is made under the store lock and undone in finally, so other tests
        // still see 39.90; the pull must show the new price with the row order unchanged.
        val lamp = synchronized(server.store) { server.store.products["4"]!! }
        synchronized(server.store) { lamp.addProperty("l_danjia", "35.00") }
        try {
            home.findViewById<SmartRefreshLayout>(R.id.refreshLayout).pull()
            waitFor("the refreshed list") { recycler.rows().any { it.text(R.id.tv_NFT_money) == "￥35.00" } }
            assertEquals(listOf("青铜蟹鼎", "深海蟹灯"), recycler.rows().map { it.text(R.id.tv_title) })
        } finally {
            synchronized(server.store) { lamp.addProperty("l_danjia", "39.90") }
        }
    }
}
