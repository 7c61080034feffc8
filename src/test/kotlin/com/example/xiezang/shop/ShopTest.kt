package com.example.xiezang.shop

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.xiezang.AppTest
import com.example.xiezang.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers of the shop tests: list rows as laid out on a tall screen, pull to refresh, the last popup. */
abstract class ShopTest : AppTest() {
    fun View.shows(id: Int) = findViewById<View>(id).isShown
    fun Activity.shows(id: Int) = findViewById<View>(id).isShown

    fun RecyclerView.row(text: String, id: Int) = rows().first { it.text(id) == text }

    /** Pulls the list down as a finger would, letting the animation run on the main looper's clock. */
    fun SmartRefreshLayout.pull() {
        autoRefresh()
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /** waitFor that also lets the main looper's clock run (animations, delayed posts). */
    fun waitRunning(what: String, done: () -> Boolean) = waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    fun popup(): PopupWindow = shadowOf(app).latestPopupWindow

    /** Digits of a countdown view as dd:hh:mm:ss. */
    fun View.digits(): String = listOf(R.id.tv_day_decade to R.id.tv_day_unit, R.id.tv_hour_decade to R.id.tv_hour_unit,
        R.id.tv_min_decade to R.id.tv_min_unit, R.id.tv_sec_decade to R.id.tv_sec_unit).joinToString(":") { (a, b) -> text(a) + text(b) }
}
