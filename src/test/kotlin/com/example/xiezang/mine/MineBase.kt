package com.example.xiezang.mine

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.xiezang.AppTest
import com.example.xiezang.R
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.fragment.MineFragment
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Helpers of the mine-tab tests: the mine tab as the user reaches it, list rows, request settling. */
abstract class MineBase : AppTest() {

    /** Home as the app opens it, switched to the mine tab by its radio button; returns home and the tab's view. */
    fun mineTab(): Pair<HomeActivity, View> {
        val home = start(HomeActivity::class.java)
        home.click(R.id.rb_mine)
        val mine = home.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        waitFor("the profile") { mine.text(R.id.tv_name).isNotEmpty() }
        return home to mine
    }


    fun View.tap(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    fun row(list: RecyclerView, i: Int): View = list.rows()[i]

    /** The rows a list's adapter holds (without a load-more row). */
    fun count(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.size


    fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun assertStarted(from: Activity, type: Class<*>) =
        assertEquals(type.name, shadowOf(from).nextStartedActivity?.component?.className)
}
