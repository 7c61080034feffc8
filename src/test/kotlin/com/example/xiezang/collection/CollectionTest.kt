/*
 * Drives the collection screens end to end against the in-process stub server: the home tab's
 * item-class and blind-box lists, one class's item list, an item's detail and certificate,
 * sharing, and opening a box. Each test signs in a fresh user and changes server.store directly,
 * always inside synchronized(server.store) because the stub server works on the same store. It
 * then reaches each screen by tapping, and next() returns the activity the previous one started.
 * Expected counts build on what a fresh user holds here: two item classes with one item each, and
 * one new-user blind box.
 */
package com.example.xiezang.collection

import android.view.View
import androidx.fragment.app.Fragment
import com.example.xiezang.R
import com.example.xiezang.activity.CertificateActivity
import com.example.xiezang.activity.MyShop2DDetailActivity
import com.example.xiezang.activity.MyShopListActivity
import com.example.xiezang.fragment.BlindBoxFragment
import com.example.xiezang.fragment.CollectionFragment
import com.example.xiezang.stubserver.s
import com.example.xiezang.viewone.dialog.BoxOpenDialog
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CollectionTest : CollectionBase() {

    @Test
    fun collectionTabShowsItemClassesWithCountsAndBlindBoxes() {
        val me = signIn()
        // One more item of product 1 and a box from 活动奖励 raise the fresh user's counts from two
        // items and one box to three items and two boxes, which the tab titles must show.
        synchronized(server.store) {
            server.store.grant(me, "nft", "1", "")
            server.store.grant(me, "box", "1", "活动奖励")
        }
        val home = home(R.id.rb_shop)
        val tabs = home.findViewById<TabLayout>(R.id.tl_tab)
        // The titles fill in only after the counts arrive, so the first tab is waited for and the
        // second is checked once it has come.
        waitFor("counts") { tabs.getTabAt(0)?.text == "我的藏品(3)" }
        assertEquals("我的盲盒(2)", tabs.getTabAt(1)!!.text)

        // The class of product 1 now holds two items and shows X2 above 初见蟹章, which keeps X1; both
        // name the issuing studio.
        val classes = rows({ home.fragment<CollectionFragment>().list() }, 2)
        assertEquals(listOf("赛博蟹将", "初见蟹章"), classes.map { it.text(R.id.name) })
        assertEquals(listOf("X2", "X1"), classes.map { it.text(R.id.tv_id) })
        assertEquals("蟹藏工作室", classes[0].text(R.id.issuer_textview))

        // Boxes are listed newest first: the just-granted 活动奖励 box sits above the new-user airdrop
        // box, and each title joins box name and source with a middle dot.
        val boxes = rows({ home.fragment<BlindBoxFragment>().list() }, 2)
        assertEquals(listOf("潮汐盲盒 · 活动奖励", "潮汐盲盒 · 新人空投"), boxes.map { it.text(R.id.tv_title) })
        // Only the year prefix is checked, so the test does not depend on the current time.
        assertTrue(boxes[0].text(R.id.tv_time).startsWith("获得时间：20"))
    }

    @Test
    fun rowsStillShownWhilePullsReloadOpenAndListsArrivingAfterLeavingAreDropped() {
        signIn()
        val home = home(R.id.rb_shop)
        // The rows are captured before replies are held, so the taps below act on rows shown
        // before the reloads began.
        val classes = rows({ home.fragment<CollectionFragment>().list() }, 2)
        val boxes = rows({ home.fragment<BlindBoxFragment>().list() }, 1)
        fun pull(list: Fragment) = list.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).pull()
        // While replies are held, both lists are pulled to reload, yet the captured class row must
        // still open its item list and the box row's open button must still open the box.
        whileBackendWaits {
            pull(home.fragment<CollectionFragment>())
            tap(classes[1])
            tap(home.findViewById<TabLayout>(R.id.tl_tab).getTabAt(1)!!.view)
            pull(home.fragment<BlindBoxFragment>())
            tap(boxes[0].findViewById(R.id.tv_open))
        }
        // Row 1 was 初见蟹章, so the item list it started carries that class as its title.
        assertEquals("初见蟹章", next(home, MyShopListActivity::class.java).intent.getStringExtra("title"))
        waitFor("the opened box") { home.supportFragmentManager.findFragmentByTag("fragmentDialog") != null }

        // The second batch pulls both lists again and closes home while their replies are held;
        // settle lets them arrive after the screen is gone, and the test passes only if nothing
        // fails then.
        settle()
        whileBackendWaits {
            pull(home.fragment<BlindBoxFragment>())
            tap(home.findViewById<TabLayout>(R.id.tl_tab).getTabAt(0)!!.view)
            pull(home.fragment<CollectionFragment>())
            close(home)
        }
        settle()
    }

    @Test
    fun itemsOfOneClassPageByPageThenOneItemsDetail() {
        val me = signIn()
        // Ten minted items plus the one a fresh user holds give eleven rows; the codes are
        // reversed because the list shows them in the reverse of the order held returns them.
        val codes = synchronized(server.store) {
            repeat(10) { server.store.mint(me, "1") }
            server.store.held(me, "1").map { it.code }.reversed()
        }
        val home = home(R.id.rb_shop)
        tap(rows({ home.fragment<CollectionFragment>().list() }, 2)[0])

        val items = next(home, MyShopListActivity::class.java)
        assertEquals("赛博蟹将", items.text(R.id.tv_title))
        // Waiting for all eleven rows checks that every held item of the class is reached, and in
        // that reversed order.
        val rows = rows({ items.list() }, 11)
        assertEquals(codes, rows.map { it.text(R.id.tv_NFT_code) })
        assertEquals("蟹藏工作室", rows[10].text(R.id.tv_shop_name))
        // Row 1 is the second entry of the reversed codes, so the detail must show codes[1] after
        // 编号：.
        tap(rows[1])

        val detail = next(items, MyShop2DDetailActivity::class.java)
        waitFor("detail") { detail.text(R.id.tv_product_name) == "赛博蟹将" }
        assertEquals("编号：" + codes[1], detail.text(R.id.tv_cate))
        assertEquals("蟹藏工作室", detail.text(R.id.tv_business))
        assertEquals("赛博朋克风格的蟹将军，数字藏品。", detail.text(R.id.tv_content))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rl_2d).visibility)
        assertEquals("实名认证后上链", detail.text(R.id.tv_tran_title))
        assertEquals("X1", detail.text(R.id.tv_card_num))
        assertTrue(detail.findViewById<View>(R.id.btn_transfer).isClickable)
    }

    @Test
    fun certificateShowsTheOwnersAndUnfoldsTheFullHistory() {
        val giver = signIn()
        val me = signIn()
        // The giver's only product 1 item is handed to me inside the store: owner, hash and a new
        // history entry change, while the giver's first history entry keeps the earlier hash.
        val n = synchronized(server.store) {
            me.chain = "0x00c0ffee"
            server.store.held(giver, "1").single().also {
                it.owner = me.id
                it.tx = "0xgift"
                it.history += Triple(me.id, server.store.now(), it.tx)
            }
        }
        val home = home(R.id.rb_shop)
        tap(rows({ home.fragment<CollectionFragment>().list() }, 2)[0])
        val items = next(home, MyShopListActivity::class.java)
        tap(rows({ items.list() }, 2).single { it.text(R.id.tv_NFT_code) == n.code })
        val detail = next(items, MyShop2DDetailActivity::class.java)
        // The card row's visibility is the test's sign that the detail has loaded its chain data.
        waitFor("detail") { detail.findViewById<View>(R.id.ll_card).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ll_4).visibility)
        assertEquals("0x00c0ffee", detail.text(R.id.tv_save_address))
        assertEquals("0xgift", detail.text(R.id.tv_hash_address))
        detail.click(R.id.ll_card)

        val cert = next(detail, CertificateActivity::class.java)
        waitFor("certificate") { cert.text(R.id.tv_business) == "赛博蟹将" }
        assertEquals("青禾", cert.text(R.id.tv_creation))
        assertEquals("蟹藏工作室", cert.text(R.id.tv_issuance))
        assertEquals("0x00c0ffee", cert.text(R.id.tv_collection))
        // The certificate first shows only the current owner; tv_open unfolds the whole history,
        // newest owner first, with the gift hash above the hash of the giver's first entry.
        assertEquals(listOf(me.name), cert.list().texts(R.id.tv_content))
        cert.click(R.id.tv_open)
        assertEquals(listOf(me.name, giver.name), cert.list().texts(R.id.tv_content))
        assertEquals("0xgift", cert.list().texts(R.id.tv_hash)[0])
        assertEquals(n.history[0].third, cert.list().texts(R.id.tv_hash)[1])
    }

    @Test
    fun sharingAnItemReportsThatWeChatIsNotHere() {
        signIn()
        val home = home(R.id.rb_shop)
        tap(rows({ home.fragment<CollectionFragment>().list() }, 2)[1])
        val items = next(home, MyShopListActivity::class.java)
        tap(rows({ items.list() }, 1)[0])
        val detail = next(items, MyShop2DDetailActivity::class.java)
        waitFor("detail") { detail.text(R.id.tv_product_name) == "初见蟹章" }
        // Sharing is expected to end in the toast 未知错误, since no WeChat app is present in the test
        // run.
        detail.click(R.id.btn_share)
        assertEquals("未知错误", toast())
    }

    @Test
    fun openingABlindBoxShowsWhatItHeldAndAddsItToTheCollection() {
        val me = signIn()
        val home = home(R.id.rb_shop)
        val tabs = home.findViewById<TabLayout>(R.id.tl_tab)
        val box = rows({ home.fragment<BlindBoxFragment>().list() }, 1)[0]
        tap(box.findViewById(R.id.tv_open))
        waitFor("opened") { home.supportFragmentManager.findFragmentByTag("fragmentDialog") != null }
        // The item the box held is taken as my item with the highest id; its product's l_name is
        // the name the dialog must show.
        val got = synchronized(server.store) { server.store.nfts.values.filter { it.owner == me.id }.maxByOrNull { it.id }!! }
        val name = synchronized(server.store) { server.store.products[got.pid]!!.s("l_name") }
        val dialog = (home.supportFragmentManager.findFragmentByTag("fragmentDialog") as BoxOpenDialog).requireView()
        assertEquals("恭喜获得$name！", dialog.text(R.id.tv_title))
        assertEquals("${name}x1", dialog.text(R.id.tv_name))
        // Opening consumes the box, so the user owns none afterwards.
        synchronized(server.store) { assertTrue(server.store.boxes.values.none { it.owner == me.id }) }

        // Counts move from two items and one box to three items and no box.
        waitFor("counts") { tabs.getTabAt(1)?.text == "我的盲盒(0)" }
        assertEquals("我的藏品(3)", tabs.getTabAt(0)!!.text)
        rows({ home.fragment<BlindBoxFragment>().list() }, 0)
        val classes = home.fragment<CollectionFragment>().list()
        // Each tv_id reads like X2; dropping the first character and summing gives the item total,
        // 3 here, which is waited for because the class list reloads on its own.
        waitFor("collection") { classes.texts(R.id.tv_id).map { it.drop(1).toInt() }.sum() == 3 }
        assertTrue(name in classes.texts(R.id.name))
    }
}
