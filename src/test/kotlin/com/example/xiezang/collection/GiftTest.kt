/*
 * Checks giving away items and blind boxes: the plain gift from an item's detail, the gift of a
 * recently received 3D item that needs a transfer card, the refusals, and the box gift. Each gift
 * types a receiver into the gift screen and taps transfer. confirmAndPay then confirms and enters
 * the pay password given to payer. Results are read both from toasts and from server.store under
 * its lock.
 */
package com.example.xiezang.collection

import android.view.View
import android.widget.TextView
import com.example.xiezang.R
import com.example.xiezang.activity.BoxTransferActivity
import com.example.xiezang.activity.MyShop2DDetailActivity
import com.example.xiezang.activity.MyShopListActivity
import com.example.xiezang.activity.SetPayPasswordActivity
import com.example.xiezang.activity.TransferActivity
import com.example.xiezang.fragment.BlindBoxFragment
import com.example.xiezang.fragment.CollectionFragment
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.stubserver.User
import com.example.xiezang.stubserver.s
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GiftTest : CollectionBase() {

    /** The detail of my only item of the class in row [row] of my collection. */
    private fun detail(row: Int, classes: Int = 2): MyShop2DDetailActivity {
        // classes is the number of class rows to wait for before tapping row, since it changes
        // with what the user holds.
        val home = home(R.id.rb_shop)
        tap(rows({ home.fragment<CollectionFragment>().list() }, classes)[row])
        val items = next(home, MyShopListActivity::class.java)
        tap(rows({ items.list() }, 1)[0])
        val detail = next(items, MyShop2DDetailActivity::class.java)
        // An empty product name means the detail's data has not arrived yet.
        waitFor("detail") { detail.text(R.id.tv_product_name).isNotEmpty() }
        return detail
    }

    /**
     * Counts u's items of product pid, reading the store under its lock.
     */
    private fun held(u: User, pid: String) = synchronized(server.store) { server.store.held(u, pid).size }

    @Test
    fun giftsAnItemFromBothEntriesOfItsDetail() {
        val receiver = signIn()
        val me = payer("246810")
        // A minted product 2 item adds a third class, so the first detail expects three rows and
        // the later one two, once the product 1 item is gone.
        synchronized(server.store) { server.store.mint(me, "2") }

        val plain = detail(0, 3)
        plain.click(R.id.btn_transfer)
        val gift = next(plain, TransferActivity::class.java)
        assertEquals("赛博蟹将", gift.text(R.id.tv_product_name))
        assertEquals(View.GONE, gift.findViewById<View>(R.id.ll_card).visibility)
        gift.type(R.id.et_user, receiver.phone)
        gift.click(R.id.tv_transfer)
        // The receiver dialog must name the user found by phone before the gift goes on.
        assertEquals(receiver.name, receiverDialog().findViewById<TextView>(R.id.name).text.toString())
        confirmAndPay("246810")
        waitFor("gift") { toast() == "转赠成功" }
        // A successful gift closes both the gift screen and the detail behind it.
        assertTrue(gift.isFinishing && plain.isFinishing)
        assertEquals(0, held(me, "1"))
        // The receiver ends with two product 1 items: the one a fresh user holds and the gift.
        assertEquals(2, held(receiver, "1"))

        // a 3D item held for less than its 7 days goes only with a transfer card
        val locked = detail(0, 2)
        assertEquals("星河蟹宫", locked.text(R.id.tv_product_name))
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.rl_3d).visibility)
        // Touching the transfer button starts nothing; the open-time label explains the seven-day
        // hold instead.
        touch(locked.findViewById(R.id.btn_transfer))
        assertNull(shadowOf(locked).peekNextStartedActivity())
        assertTrue(locked.text(R.id.tv_open_time).startsWith("持有满7天后可转赠"))
        locked.click(R.id.tv_use_card)
        val withCard = next(locked, TransferActivity::class.java)
        assertEquals(View.VISIBLE, withCard.findViewById<View>(R.id.ll_card).visibility)
        // This receiver is named by account rather than phone, so both forms must be accepted.
        withCard.type(R.id.et_user, receiver.account)
        withCard.click(R.id.tv_transfer)
        confirmAndPay("246810")
        waitFor("gift with card") { held(receiver, "2") == 1 }
        synchronized(server.store) {
            // The type 2 transfer card is marked used, and the giver's two transfers carry the
            // remarks "" for the plain gift and 使用通用转赠卡 for the carded one.
            assertTrue(server.store.vouchers.values.single { it.owner == me.id && it.kind.s("type") == "2" }.used)
            assertEquals(listOf("", "使用通用转赠卡"), server.store.transfers.filter { it.from == me.id }.map { it.remark })
        }
    }

    @Test
    fun giftRefusesAnEmptyOrUnknownReceiverAWrongPasswordAndAMissingOne() {
        signIn()
        val receiver = signIn()
        val me = payer("246810")
        val gift = detail(0).also { it.click(R.id.btn_transfer) }.let { next(it, TransferActivity::class.java) }
        gift.click(R.id.tv_transfer)
        assertEquals("转赠人不能为空", toast())
        // No user holds this phone, so the server answers 用户不存在.
        gift.type(R.id.et_user, "13000000000")
        gift.click(R.id.tv_transfer)
        waitFor("unknown") { toast() == "用户不存在" }
        gift.type(R.id.et_user, receiver.phone)
        gift.click(R.id.tv_transfer)
        // 135790 is not the pay password 246810, so the gift is refused, the item stays and the
        // screen stays open for another try.
        confirmAndPay("135790")
        waitFor("wrong password") { toast() == "操作密码错误" }
        assertEquals(1, held(me, "1"))
        assertFalse(gift.isFinishing)

        val boxHome = home(R.id.rb_shop)
        val row = rows({ boxHome.fragment<BlindBoxFragment>().list() }, 1)[0]
        tap(row.findViewById(R.id.iv_transfer))
        val box = next(boxHome, BoxTransferActivity::class.java)
        // Storing flag_pwd 0 makes the app treat the user as having no pay password, so the box
        // gift sends them to set one and the box stays with its owner.
        StorageAppInfoUtil.putInfo(app, "flag_pwd", "0")
        box.type(R.id.et_user, receiver.phone)
        box.click(R.id.tv_transfer)
        assertEquals("请先设置操作密码", toast())
        assertEquals(SetPayPasswordActivity::class.java.name, shadowOf(box).nextStartedActivity.component!!.className)
        synchronized(server.store) { assertEquals(1, server.store.boxes.values.count { it.owner == me.id }) }
    }

    @Test
    fun giftsABlindBox() {
        val receiver = signIn()
        val me = payer("246810")
        val home = home(R.id.rb_shop)
        val row = rows({ home.fragment<BlindBoxFragment>().list() }, 1)[0]
        tap(row.findViewById(R.id.iv_transfer))
        val box = next(home, BoxTransferActivity::class.java)
        assertEquals("潮汐盲盒 · 新人空投", box.text(R.id.tv_product_name))
        box.type(R.id.et_user, receiver.phone)
        box.click(R.id.tv_transfer)
        // Unlike the item gifts, the box gift is driven with confirm = false.
        confirmAndPay("246810", confirm = false)
        waitFor("gift") { toast() == "转赠成功" }
        synchronized(server.store) {
            // Apart from their own new-user airdrop, the receiver has exactly one box, sourced
            // 好友转赠; the giver has none left, which the box list then shows as zero rows.
            assertEquals(listOf("好友转赠"), server.store.boxes.values.filter { it.owner == receiver.id && it.source != "新人空投" }.map { it.source })
            assertTrue(server.store.boxes.values.none { it.owner == me.id })
        }
        rows({ home.fragment<BlindBoxFragment>().list() }, 0)
    }
}
