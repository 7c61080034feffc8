/*
 * Checks the card wallet and nearby mine screens: the priority-card and transfer-card tabs,
 * gifting a card with the pay password, reloads while replies are held, a failing list, physical
 * vouchers and airdrops. holder gives a user one extra card of each kind on top of the new-user
 * ones, so each wallet tab starts with two cards. stranger adds a receiver without signing them
 * in. Wallet pages are found by fragment class, and a gift passes through the receiver dialog and
 * then a pass-code popup.
 */
package com.example.xiezang.mine

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.xiezang.R
import com.example.xiezang.activity.AirdropRecordingActivity
import com.example.xiezang.activity.CardManagerActivity
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.MyAirdropActivity
import com.example.xiezang.activity.RealCardActivity
import com.example.xiezang.activity.TransferCardActivity
import com.example.xiezang.base.BaseFragment
import com.example.xiezang.fragment.PrecedenceCardFragment
import com.example.xiezang.fragment.TransferCardFragment
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.stubserver.User
import com.example.xiezang.stubserver.s
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

class CardsTest : MineBase() {

    /** A signed-in user with a pay password and, besides the new-user cards, one more card of each kind. */
    private fun holder(): User {
        val phone = newPhone()
        synchronized(server.store) {
            val u = server.store.register(phone, Md5.getMD516("abc123"), null)
            u.payPwd = Md5.getMD516("654321")
            // Kind 1 shows on the priority-card tab, kind 2 on the transfer-card tab and kind 3 on
            // the physical voucher screen.
            for (kind in listOf("1", "2", "3")) server.store.grant(u, "voucher", kind, "test")
        }
        return signIn(phone)
    }

    /**
     * Registers a second user straight into the store, without signing in, to receive gifts.
     */
    private fun stranger() = synchronized(server.store) { server.store.register(newPhone(), "x", null) }

    /**
     * first throws if no fragment of that class has been added yet.
     */
    private fun page(wallet: CardManagerActivity, type: Class<*>) = wallet.supportFragmentManager.fragments.first { type.isInstance(it) } as BaseFragment

    private fun list(wallet: CardManagerActivity, type: Class<*>) = page(wallet, type).requireView().findViewById<RecyclerView>(R.id.recycler)

    private fun refresh(wallet: CardManagerActivity, type: Class<*>) = page(wallet, type).requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    /** Opens the gift screen of card row i of the wallet's first tab. */
    private fun giftScreen(wallet: CardManagerActivity, i: Int): TransferCardActivity {
        row(list(wallet, PrecedenceCardFragment::class.java), i).findViewById<View>(R.id.iv_transfer).performClick()
        return next(wallet, TransferCardActivity::class.java)
    }

    /** Names the receiver, agrees in the dialog that shows them and types the pay password. */
    private fun give(gift: TransferCardActivity, to: String, password: String) {
        gift.type(R.id.et_user, to)
        gift.click(R.id.tv_transfer)
        // The dialog appears only after the server finds the receiver, so it is waited for before
        // bt_agree is clicked.
        waitFor("the receiver") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.bt_agree)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_agree).performClick()
        // The pass-code entry is a window added to the activity's window manager, not a dialog, so
        // it is taken as the last view that manager holds.
        val pop = Shadow.extract<ShadowWindowManagerImpl>(gift.windowManager).views.last()
        pop.findViewById<EditText>(R.id.et_pass_code).setText(password)
        pop.tap(R.id.tv_pass_confirm)
    }

    @Test
    fun theWalletListsBothKindsAndACardIsGiftedWithThePayPassword() {
        val to = stranger()
        val user = holder()
        val wallet = start(CardManagerActivity::class.java)
        val tabs = wallet.findViewById<TabLayout>(R.id.tl_tab)
        // Each tab title counts its cards: two priority cards and two transfer cards for a holder.
        waitFor("the counts") { tabs.getTabAt(0)!!.text == "优先购卡(2)" && tabs.getTabAt(1)!!.text == "转赠卡(2)" }
        val first = list(wallet, PrecedenceCardFragment::class.java)
        val second = list(wallet, TransferCardFragment::class.java)
        waitFor("the cards") { count(first) == 2 && count(second) == 2 }
        assertEquals(listOf("青铜蟹鼎优先购卡", "青铜蟹鼎优先购卡"), first.texts(R.id.tv_name))
        assertEquals(listOf("青铜蟹鼎", "青铜蟹鼎"), first.texts(R.id.tv_content))
        assertEquals(listOf("不限使用商品范围", "不限使用商品范围"), second.texts(R.id.tv_content))

        // Row 1's gift screen shows the card name and the product it applies to.
        val gift = giftScreen(wallet, 1)
        assertEquals("青铜蟹鼎优先购卡", gift.text(R.id.tv_product_name))
        assertEquals("青铜蟹鼎", gift.text(R.id.tv_user))
        give(gift, to.phone, "654321")
        waitFor("the gift") { gift.isFinishing }
        assertEquals("转赠成功", toast())
        synchronized(server.store) {
            // After the gift the holder keeps one priority card and the stranger has two, their
            // own plus the gift.
            assertEquals(1, server.store.cards(user, "1").size)
            assertEquals(2, server.store.cards(to, "1").size)
        }
        val transfer = wallet.supportFragmentManager.fragments.filterIsInstance<TransferCardFragment>().single()
        // the gift clears both lists and asks for them again; the transfer list's adapter keeps its old rows meanwhile
        waitFor("the new count") { tabs.getTabAt(0)!!.text == "优先购卡(1)" && count(first) == 1 && transfer.mList.size == 2 }

        // Tapping a transfer card's image also opens the gift screen.
        row(second, 0).findViewById<View>(R.id.iv_imag).performClick()
        val gift2 = next(wallet, TransferCardActivity::class.java)
        assertEquals("通用转赠卡", gift2.text(R.id.tv_product_name))
        // Use on a priority card starts HomeActivity; use on a transfer card does too, with
        // statuCar 2, read by peeking so assertStarted still finds the intent.
        row(first, 0).findViewById<View>(R.id.tv_use).performClick()
        assertStarted(wallet, HomeActivity::class.java)
        row(second, 0).findViewById<View>(R.id.tv_use).performClick()
        assertEquals("2", shadowOf(wallet).peekNextStartedActivity().getStringExtra("statuCar"))
        assertStarted(wallet, HomeActivity::class.java)
    }

    @Test
    fun aCardStillShownWhileAPullReloadsOpensItsGiftAndListsArrivingAfterLeavingAreDropped() {
        holder()
        val wallet = start(CardManagerActivity::class.java)
        waitFor("the cards") { count(list(wallet, PrecedenceCardFragment::class.java)) == 2 }
        val gift = whileBackendWaits {
            // Row 1 is tapped while the pull's reply is held, so the gift screen opens from the
            // rows shown before the reload.
            refresh(wallet, PrecedenceCardFragment::class.java).pull()
            giftScreen(wallet, 1)
        }
        assertEquals("青铜蟹鼎优先购卡", gift.text(R.id.tv_product_name))

        // A second wallet requests its two lists and is closed while their replies are held;
        // settle lets them arrive afterwards, and that must not fail.
        whileBackendWaits {
            val again = start(CardManagerActivity::class.java)
            waitFor("both lists") { again.supportFragmentManager.fragments.count { (it is PrecedenceCardFragment || it is TransferCardFragment) && it.view != null } == 2 }
            close(again)
        }
        settle()
    }

    @Test
    fun aFailedCardListEndsItsLoadingAndItsPull() {
        holder()
        // Makes the stub server fail the voucher list endpoint, so both tabs' loads fail.
        server.failing += "UserInfo/GetVoucherList"
        val wallet = start(CardManagerActivity::class.java)
        settle()
        for (type in listOf(PrecedenceCardFragment::class.java, TransferCardFragment::class.java)) {
            // After the failure the loading dialog must be hidden, and a pull must still end its
            // refreshing.
            assertFalse(page(wallet, type).loadingDialog!!.isShowing)
            val refresh = refresh(wallet, type)
            refresh.pull()
            waitRunning("the failed pull") { !refresh.isRefreshing }
        }
    }

    @Test
    fun aGiftNeedsAReceiverWhoExistsAndTheRightPayPassword() {
        val to = stranger()
        val user = holder()
        val wallet = start(CardManagerActivity::class.java)
        waitFor("the cards") { count(list(wallet, PrecedenceCardFragment::class.java)) == 2 }
        val gift = giftScreen(wallet, 0)
        gift.click(R.id.tv_transfer)
        assertEquals("转赠人不能为空", toast())
        gift.type(R.id.et_user, "13000000000")
        gift.click(R.id.tv_transfer)
        waitFor("the refusal") { toast() == "用户不存在" }
        // 111111 is not the holder's pay password 654321, so the gift is refused and the holder
        // keeps both priority cards.
        give(gift, to.phone, "111111")
        waitFor("the refusal") { toast() == "操作密码错误" }
        synchronized(server.store) { assertEquals(2, server.store.cards(user, "1").size) }
    }

    @Test
    fun physicalVouchersAreListedByRedemption() {
        val user = holder()
        synchronized(server.store) {
            // One of the holder's kind 3 vouchers is marked used and another is granted, leaving
            // two unredeemed and one redeemed.
            server.store.vouchers.values.first { it.owner == user.id && it.kind.s("type") == "3" }.used = true
            server.store.grant(user, "voucher", "3", "test")
        }
        val real = start(RealCardActivity::class.java)
        val list = real.findViewById<RecyclerView>(R.id.recycler)
        waitFor("the vouchers") { count(list) == 2 }
        assertEquals(listOf("蟹礼实物兑换券", "蟹礼实物兑换券"), list.texts(R.id.payment_textview))
        assertEquals(listOf("未核销", "未核销"), list.texts(R.id.number_textview))
        // Tab 1 lists only redeemed vouchers.
        real.findViewById<TabLayout>(R.id.tl_tab).getTabAt(1)!!.select()
        waitFor("the redeemed") { count(list) == 1 }
        assertEquals(listOf("已核销"), list.texts(R.id.number_textview))
    }

    @Test
    fun myAirdropsShowTheHelpAndTheRecords() {
        signIn()
        val air = start(MyAirdropActivity::class.java)
        val help = air.findViewById<RecyclerView>(R.id.recycler)
        waitFor("the help") { count(help) == 2 }
        // A fresh user's airdrop screen shows 2 and two help entries; the history lists the
        // new-user cards and box, each with its obtain time.
        assertEquals("2", air.text(R.id.tv_people))
        assertEquals(listOf("什么是空投？", "如何获得空投？"), help.texts(R.id.tv_title))
        air.click(R.id.tv_history)
        val records = next(air, AirdropRecordingActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recycler)
        waitFor("the records") { count(list) == 2 }
        assertEquals(listOf("新人卡券", "新人空投"), list.texts(R.id.tv_title))
        assertTrue(list.texts(R.id.tv_num).all { it.startsWith("获取时间：") })
    }
}
