/*
 * Runs the main screen: initLayout supplies the activity_main layout and initData sets up the
 * content text and a top bar titled "标题". The top bar gets a white right-hand text button that
 * opens HomeActivity. onClick also opens HomeActivity for the view with id tv_next.
 */
package com.example.xiezang

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.base.BaseActivity
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(),View.OnClickListener {
    var name =true


    override fun initData() {
        setBack(false)
        val s=tv_content.text.toString()
        if (getA(s)) {
            tv_content.setText("1111")
        }
        tv_content.setText("1122")

        top_bar.setTitle("标题")
        //增加右侧文字
        val rightTextView: TextView =
                top_bar.addRightTextButton("标题", R.id.iv_right)
        rightTextView.setTextColor(Color.WHITE)
        // The right button was created with the id iv_right, so this lookup returns that same
        // TextView, and a tap on it starts HomeActivity.
        findViewById<TextView>(R.id.iv_right).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
               startActivity(Intent(context,HomeActivity::class.java))
            }

        })


    }
    // Stores in name whether the string equals "123" and returns that same value, so "123" gives
    // true and "12" gives false.
    private fun getA(b:String):Boolean{
        this.name=b.equals("123")
        return name
    }

    override fun initLayout(): Int {
        return R.layout.activity_main
    }

    override fun onClick(v: View?) {
       when(v?.id){
           R.id.tv_next ->{
               startActivity(Intent(context,HomeActivity::class.java))
           }
       }
    }
}
