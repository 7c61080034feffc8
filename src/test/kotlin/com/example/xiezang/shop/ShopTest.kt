package com.example.xiezang.shop

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.xiezang.AppTest
import com.example.xiezang.R
import org.robolectric.Shadows.shadowOf

/** Helpers of the shop tests: list rows as laid out on a tall screen, the last popup. */
abstract class ShopTest : AppTest() {
    fun View.shows(id: Int) = findViewById<View>(id).isShown
    fun Activity.shows(id: Int) = findViewById<View>(id).isShown

    fun RecyclerView.row(text: String, id: Int) = rows().first { it.text(id) == text }

    fun popup(): PopupWindow = shadowOf(app).latestPopupWindow

    /** Digits of a countdown view as dd:hh:mm:ss. */
    fun View.digits(): String = listOf(R.id.tv_day_decade to R.id.tv_day_unit, R.id.tv_hour_decade to R.id.tv_hour_unit,
        R.id.tv_min_decade to R.id.tv_min_unit, R.id.tv_sec_decade to R.id.tv_sec_unit).joinToString(":") { (a, b) -> text(a) + text(b) }
}
