package com.example.xiezang.collection

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.xiezang.AppTest
import com.example.xiezang.R
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.fragment.MineFragment
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.stubserver.User
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers of the collection tests: lists as shown, the home tabs, and the gift dialogs. */
abstract class CollectionBase : AppTest() {

    fun Activity.list(): RecyclerView = findViewById(R.id.recycler)
    fun Fragment.list(): RecyclerView = requireView().findViewById(R.id.recycler)

    /** Waits until the list shows n rows and returns them. */
    fun rows(list: () -> RecyclerView, n: Int): List<View> {
        waitFor("$n rows") { list().rows().size == n }
        return list().rows()
    }

    fun tap(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The home screen, as login opens it, with its tab [tab] tapped (R.id.rb_shop, R.id.rb_mine). */
    fun home(tab: Int): HomeActivity = start(HomeActivity::class.java).also { it.click(tab) }

    inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** A new user with this pay password, signed in. */
    fun payer(pwd: String = "246810"): User {
        val u = signIn()
        synchronized(server.store) { u.payPwd = Md5.getMD516(pwd) }
        return signIn(u.phone)
    }

    /** A user's tap: a press and release, which a view that is not clickable ignores. */
    fun touch(v: View) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The dialog that shows the receiver found, once it is up. */
    fun receiverDialog(): Dialog {
        waitFor("receiver dialog") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.bt_agree) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Confirms the receiver in its dialog, if one is asked for, then types the pay password. */
    fun confirmAndPay(pwd: String, confirm: Boolean = true) {
        if (confirm) tap(receiverDialog().findViewById(R.id.bt_agree))
        val pop = shadowOf(app).latestPopupWindow!!
        pop.contentView.findViewById<TextView>(R.id.et_pass_code).setText(pwd)
        tap(pop.contentView.findViewById(R.id.tv_pass_confirm))
    }

    /** The home screen's user centre, with its entry [id] tapped. */
    fun fromMine(id: Int): HomeActivity {
        val home = home(R.id.rb_mine)
        waitFor("user centre") { home.supportFragmentManager.fragments.any { it is MineFragment && it.view != null } }
        tap(home.fragment<MineFragment>().requireView().findViewById(id))
        return home
    }
}
