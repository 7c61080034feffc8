/*
 * Checks the transfer record screen, whose pages split records by Transfer kind: 1 for items, 2
 * for boxes, 3 for cards. Each page has a sent tab and a received tab. Records are put straight
 * into server.store with times relative to store.now(), so those offsets fix the order each list
 * shows.
 */
package com.example.xiezang.collection

import com.example.xiezang.R
import com.example.xiezang.activity.TransferManagerActivity
import com.example.xiezang.fragment.TransferBoxFragment
import com.example.xiezang.fragment.TransferFinalFragment
import com.example.xiezang.fragment.TransferListFragment
import com.example.xiezang.stubserver.Transfer
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test

class RecordsTest : CollectionBase() {

    @Test
    fun transferRecordsShowWhatWasGiftedAndReceived() {
        val other = signIn()
        val me = signIn()
        synchronized(server.store) {
            val t = server.store.now()
            // Three item records, one sent box and one received card; the item page's sent tab
            // must list my two sent items, the one at t - 2000 above the one at t - 3000.
            server.store.transfers += listOf(
                Transfer("1", me.id, other.id, "赛博蟹将", "0001/1000", "img/p1.png", t - 3000, ""),
                Transfer("1", me.id, other.id, "星河蟹宫", "0002/500", "img/p2.png", t - 2000, "使用通用转赠卡"),
                Transfer("1", other.id, me.id, "初见蟹章", "0003/10000", "img/p7.png", t - 1000, ""),
                Transfer("2", me.id, other.id, "潮汐盲盒", "", "img/box1.png", t, ""),
                Transfer("3", other.id, me.id, "通用转赠卡", "", "img/v2.png", t, ""))
        }
        val home = fromMine(R.id.mine_recording)
        val records = next(home, TransferManagerActivity::class.java)
        val items = records.fragment<TransferListFragment>()
        val sent = rows({ items.list() }, 2)
        assertEquals(listOf("星河蟹宫", "赛博蟹将"), sent.map { it.text(R.id.stock_name) })
        assertEquals(listOf("0002/500", "0001/1000"), sent.map { it.text(R.id.stock_num) })
        assertEquals("使用通用转赠卡", sent[0].text(R.id.tv_tips))
        assertEquals("转赠成功", sent[0].text(R.id.tv_status))
        // The receiver's phone is masked to its first three and last four digits with four stars
        // between.
        assertEquals(other.phone.take(3) + "****" + other.phone.takeLast(4), sent[0].text(R.id.tv_price))
        // The item page's own tab bar switches to received, which holds only 初见蟹章.
        tap(items.requireView().findViewById<TabLayout>(R.id.tl_tab).getTabAt(1)!!.view)
        assertEquals(listOf("初见蟹章"), rows({ items.list() }, 1).map { it.text(R.id.stock_name) })

        assertEquals(listOf("潮汐盲盒"), rows({ records.fragment<TransferBoxFragment>().list() }, 1).map { it.text(R.id.stock_name) })
        // The cards page is the third outer tab, and its view may not exist until the tab is
        // chosen, hence the wait.
        tap(records.findViewById<TabLayout>(R.id.tl_tab).getTabAt(2)!!.view)
        val cards = { records.fragment<TransferFinalFragment>() }
        waitFor("cards page") { records.supportFragmentManager.fragments.any { it is TransferFinalFragment && it.view != null } }
        rows({ cards().list() }, 0)
        tap(cards().requireView().findViewById<TabLayout>(R.id.tl_tab).getTabAt(1)!!.view)
        assertEquals(listOf("通用转赠卡"), rows({ cards().list() }, 1).map { it.text(R.id.stock_name) })
    }

    @Test
    fun aTabChosenWhileTheFirstTabLoadsShowsOnlyItsOwnRecords() {
        val other = signIn()
        val me = signIn()
        synchronized(server.store) {
            val t = server.store.now()
            server.store.transfers += listOf(
                Transfer("1", me.id, other.id, "赛博蟹将", "0001/1000", "img/p1.png", t - 1000, ""),
                Transfer("1", other.id, me.id, "初见蟹章", "0003/10000", "img/p7.png", t, ""),
                Transfer("2", me.id, other.id, "潮汐盲盒", "", "img/box1.png", t - 1000, ""),
                Transfer("2", other.id, me.id, "星辰盲盒", "", "img/box1.png", t, ""))
        }
        // While replies are held, both pages switch to their received tab before their first,
        // sent, lists arrive; after settle each page must show only its received record, so a late
        // sent list must not replace it.
        val records = whileBackendWaits {
            start(TransferManagerActivity::class.java).also { records ->
                waitFor("both pages") { records.supportFragmentManager.fragments.count { (it is TransferListFragment || it is TransferBoxFragment) && it.view != null } == 2 }
                for (page in listOf(records.fragment<TransferListFragment>(), records.fragment<TransferBoxFragment>())) {
                    tap(page.requireView().findViewById<TabLayout>(R.id.tl_tab).getTabAt(1)!!.view)
                }
            }
        }
        settle()
        assertEquals(listOf("初见蟹章"), records.fragment<TransferListFragment>().list().rows().map { it.text(R.id.stock_name) })
        assertEquals(listOf("星辰盲盒"), records.fragment<TransferBoxFragment>().list().rows().map { it.text(R.id.stock_name) })
    }
}
