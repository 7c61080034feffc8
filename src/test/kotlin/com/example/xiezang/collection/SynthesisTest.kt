/*
 * Checks synthesis: the recipe list, a recipe's materials, synthesizing, the user's records, and
 * two refusals. Recipe 1 needs two 赛博蟹将 and one 初见蟹章. A fresh user holds one of each, so the first
 * test mints one more product 1 item and the second does not.
 */
package com.example.xiezang.collection

import android.view.View
import com.example.xiezang.R
import com.example.xiezang.activity.MySynthesisActivity
import com.example.xiezang.activity.SynthesisActivity
import com.example.xiezang.activity.SynthesisDetailActivity
import com.example.xiezang.stubserver.i
import com.example.xiezang.viewone.dialog.BoxOpenDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SynthesisTest : CollectionBase() {

    @Test
    fun synthesisListRecipeDetailSynthesizingAndMyRecords() {
        val me = signIn()
        synchronized(server.store) { server.store.mint(me, "1") }
        // The stock is read first so the list can later be checked for one less.
        val stock = synchronized(server.store) { server.store.recipes["1"]!!.i("stock") }
        val home = fromMine(R.id.mine_synthesis)
        val list = next(home, SynthesisActivity::class.java)
        val recipes = rows({ list.list() }, 2)
        assertEquals(listOf("金甲蟹王", "金甲蟹王"), recipes.map { it.text(R.id.payment_textview) })
        assertEquals(listOf("合成中", "未开始"), recipes.map { it.text(R.id.number_textview) })
        assertEquals("剩余${stock}份", recipes[0].text(R.id.head_price_textview))
        tap(recipes[0])

        val detail = next(list, SynthesisDetailActivity::class.java)
        val mats = rows({ detail.list() }, 2)
        assertEquals(listOf("赛博蟹将", "初见蟹章"), mats.map { it.text(R.id.tv_name) })
        assertEquals(listOf("2/2", "1/1"), mats.map { it.text(R.id.tv_id) })
        assertEquals("立即合成", detail.text(R.id.btn_certificate))
        // Synthesizing spends all three materials: the user keeps only the product 6 result, the
        // stock drops by one, the counts fall to 0/2 and 0/1 and the button turns to 材料不足.
        touch(detail.findViewById(R.id.btn_certificate))
        waitFor("synthesized") { detail.supportFragmentManager.findFragmentByTag("fragmentDialog") != null }
        val dialog = (detail.supportFragmentManager.findFragmentByTag("fragmentDialog") as BoxOpenDialog).requireView()
        assertEquals("恭喜获得金甲蟹王！", dialog.text(R.id.tv_title))
        synchronized(server.store) {
            assertEquals(listOf("6"), server.store.nfts.values.filter { it.owner == me.id }.map { it.pid })
            assertEquals(stock - 1, server.store.recipes["1"]!!.i("stock"))
        }
        waitFor("materials used") { detail.list().texts(R.id.tv_id) == listOf("0/2", "0/1") }
        assertEquals("材料不足", detail.text(R.id.btn_certificate))
        // The recipe list behind reloads on its own to show the lower stock.
        waitFor("list reloaded") { list.list().rows().firstOrNull()?.text(R.id.head_price_textview) == "剩余${stock - 1}份" }

        list.click(R.id.tv_right)
        val mine = next(list, MySynthesisActivity::class.java)
        val made = rows({ mine.list() }, 1)[0]
        assertEquals("金甲蟹王", made.text(R.id.name))
        // The record counts the three NFTs spent, two plus one.
        assertEquals("合成消耗NFT：3枚", made.text(R.id.tv_shop_name))
        assertEquals("合成成功", made.text(R.id.tv_status))
    }

    @Test
    fun synthesisIsRefusedWithoutMaterialsOrBeforeItStarts() {
        val me = signIn()
        val home = fromMine(R.id.mine_synthesis)
        val list = next(home, SynthesisActivity::class.java)
        tap(rows({ list.list() }, 2)[0])
        val lacking = next(list, SynthesisDetailActivity::class.java)
        // Without the extra item the counts are 1/2 and 1/1, so the button reads 材料不足 and is not
        // clickable.
        waitFor("materials") { lacking.list().texts(R.id.tv_id) == listOf("1/2", "1/1") }
        assertEquals("材料不足", lacking.text(R.id.btn_certificate))
        assertFalse(lacking.findViewById<View>(R.id.btn_certificate).isClickable)
        touch(lacking.findViewById(R.id.btn_certificate))

        tap(list.list().rows()[1])
        val early = next(list, SynthesisDetailActivity::class.java)
        waitFor("state") { early.text(R.id.btn_certificate) == "活动未开始" }
        touch(early.findViewById(R.id.btn_certificate))
        // The pause and the empty wait give any request from the two touches time to reach the
        // store, and its reply time to run, before the store is checked.
        Thread.sleep(300)
        waitFor { true }
        synchronized(server.store) {
            assertTrue(server.store.synths.none { it.uid == me.id })
            // No synthesis record exists and the user still holds both starting items.
            assertEquals(2, server.store.nfts.values.count { it.owner == me.id })
        }
    }
}
