/*
 * Builds and shows the app's dialogs, and wraps a few Activity transition and status-bar helpers,
 * all as stateless functions on one singleton object. Each dialog function sets up a layout, looks
 * up its views by id and casts them, fills in text, and wires its buttons. A button press first
 * dismisses the dialog and then reports to an optional callback. The two callback interfaces
 * separate a plain confirm-or-cancel choice from an edit dialog that hands back the typed text.
 * The transition helpers must run right after an Activity is started or finished, since that is
 * when the platform applies the pending animation.
 */
package com.example.xiezang.myUtils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.example.xiezang.R
import com.example.xiezang.activity.X5WebViewActivity
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar

object ViewUtils {
    private val toast: Toast? = null

    /**
     * 自定义dialog
     */
    fun createLoadingDialog(
        context: Context?,
        msg: String?,
        isCancel: Boolean
    ): Dialog? {
        // The view is inflated with no parent, and only its dialog_view layout is given to the
        // dialog at wrap-content size. Unlike the other dialogs, this one is returned without
        // being shown, so the caller must call show().
        val v = LayoutInflater.from(
            context
        )
            .inflate(R.layout.loading_dialog, null) // 得到加载view
        val layout = v
            .findViewById<View?>(R.id.dialog_view) as LinearLayout // 加载布局
        val spaceshipImage = v
            .findViewById<View?>(R.id.img) as CircleProgressBar
        val tipTextView = v.findViewById<View?>(R.id.tipTextView) as TextView
        // Tints the CircleProgressBar with the black color resource; the casts above require the
        // layout's views to be exactly these types.
        spaceshipImage.setColorSchemeResources(R.color.black)
        tipTextView.text = msg // 设置加载信息
        // The context must be non-null, because the !! throws NullPointerException before any
        // dialog exists.
        val loadingDialog = Dialog(
            context!!,
            R.style.transparentBackDialog
        ) // 创建自定义样式dialog
        // Passing false means the back key will not dismiss the dialog.
        loadingDialog.setCancelable(isCancel) // 是否可以用“返回键”取消
        loadingDialog.setContentView(
            layout, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        ) // 设置布局
        return loadingDialog
    }

    /**
     * 在需要切换activity时调用
     */
    fun overridePendingTransitionCome(activity: Activity) {
        // Slides the incoming screen in and the current one out to the left; this must follow
        // startActivity immediately to take effect.
        activity.overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_left
        )
    }

    /**
     * 在需要切换activity时调用
     */
    fun overridePendingTransitionComeFinish(activity: Activity) {
        activity.overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_left
        )
        // Uses the same left-slide pair as the helper above, then finishes the current activity so
        // it leaves the back stack.
        activity.finish()
    }

    fun overridePendingTransitionBack(activity: Activity) {
        // Finishes first and then sets the rightward slide, so closing animates in the opposite
        // direction to the Come helpers.
        activity.finish()
        activity.overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_right
        )
    }

    /**
     * 选择dialog
     */
    fun showChoseDialog01(
        context: Context?,
        isCanceledOnTouchOutside: Boolean,
        onChoseDialogClickCallback: OnEditDialogClickCallback?
    ): Dialog {
        // A null context throws here. The dialog is shown before it is returned, so the caller
        // receives a visible dialog it can dismiss later.
        val chooseDialog = Dialog(context!!, R.style.MyProgressDialog)
        chooseDialog.setContentView(R.layout.edit_name_dialoga)
        chooseDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val btAgree = chooseDialog.findViewById<View>(R.id.bt_agree) as Button
        val btClose = chooseDialog.findViewById<View>(R.id.bt_close) as Button
        val name = chooseDialog.findViewById<View>(R.id.et_name) as EditText
        // Both branches dismiss the dialog, so with no callback either button only closes it; with
        // a callback, the dismiss happens before the callback runs.
        btClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (onChoseDialogClickCallback != null) {
                    chooseDialog.dismiss()
                    onChoseDialogClickCallback.clickCancel()
                } else {
                    chooseDialog.dismiss()
                }
            }
        })
        btAgree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (onChoseDialogClickCallback != null) {
                    chooseDialog.dismiss()
                    // The EditText is read at click time, so the callback gets whatever is typed
                    // then, which may be an empty string.
                    onChoseDialogClickCallback.clickEditOk(name.text.toString())
                } else {
                    chooseDialog.dismiss()
                }
            }
        })
        chooseDialog.show()
        return chooseDialog
    }

    fun showUserDialog(
        context: Context?,
        isCanceledOnTouchOutside: Boolean,
        shopName: String?,
        userName: String?,
        headUrl: String?,
        onChoseDialogClickCallback: OnChoseDialogClickCallback?
    ): Dialog {
        val chooseDialog = Dialog(context!!, R.style.MyProgressDialog)
        chooseDialog.setContentView(R.layout.show_user_dialoga)
        chooseDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        // Here the buttons are cast to TextView rather than Button, so these casts must match
        // show_user_dialoga's views.
        val btAgree = chooseDialog.findViewById<View>(R.id.bt_agree) as TextView
        val btClose = chooseDialog.findViewById<View>(R.id.bt_close) as TextView
        val shopname =
            chooseDialog.findViewById<View>(R.id.tv_shop_name) as TextView
        val name = chooseDialog.findViewById<View>(R.id.name) as TextView
        val head = chooseDialog.findViewById<View>(R.id.head) as ImageView
        shopname.text = shopName
        name.text = userName
        // Delegates loading headUrl into the head image to GlideUtils, using the same non-null
        // context.
        GlideUtils.loadAvatar(context, headUrl, head)
        btClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (onChoseDialogClickCallback != null) {
                    chooseDialog.dismiss()
                    onChoseDialogClickCallback.clickCancel()
                } else {
                    chooseDialog.dismiss()
                }
            }
        })
        btAgree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (onChoseDialogClickCallback != null) {
                    chooseDialog.dismiss()
                    onChoseDialogClickCallback.clickOk()
                } else {
                    chooseDialog.dismiss()
                }
            }
        })
        chooseDialog.show()
        return chooseDialog
    }

    /**
     * 选择dialog
     */
    fun showChoseDialog03(
        context: Context,
        isCanceledOnTouchOutside: Boolean,
        msg: String?,
        onChoseDialogClickCallback: OnChoseDialogClickCallback?
    ): Dialog {
        val chooseDialog = Dialog(context, R.style.MyProgressDialog)
        val style = SpannableStringBuilder()
        style.append(msg)
        //设置部分文字点击事件
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(
                    Intent(context, X5WebViewActivity::class.java)
                        .putExtra("url", Constant.register_url)
                        .putExtra("title", "用户协议")
                )
            }
        }
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(
                    Intent(context, X5WebViewActivity::class.java)
                        .putExtra("url", Constant.ruler_url)
                        .putExtra("title", "隐私政策")
                )
            }
        }
        //开始点击的位置            结束位置的
        style.setSpan(clickableSpan, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Offsets count characters in msg, with the end exclusive. The first span covers indices
        // 14 to 19 and the second 21 to 26. msg must be at least 27 characters long or setSpan
        // throws IndexOutOfBoundsException, and changing the wording means moving these offsets.
        style.setSpan(clickableSpan2, 21, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        chooseDialog.setContentView(R.layout.dialog_ys_new)
        chooseDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val ys = chooseDialog.findViewById<View>(R.id.dialog_ys) as TextView
        val tv_cancel = chooseDialog.findViewById<View>(R.id.bt_suspendCancel) as TextView
        val tv_ok = chooseDialog.findViewById<View>(R.id.bt_cancelPlan) as TextView
        ys.text = style
        // LinkMovementMethod is what routes taps to ClickableSpan. Without it the text still
        // displays, but neither span fires.
        ys.setMovementMethod(LinkMovementMethod.getInstance())
        ys.text = style
        tv_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (onChoseDialogClickCallback != null) {
                    chooseDialog.dismiss()
                    onChoseDialogClickCallback.clickCancel()
                } else {
                    chooseDialog.dismiss()
                }
            }
        })
        // tv_ok, bound to bt_cancelPlan, reports clickOk, while bt_suspendCancel reports
        // clickCancel.
        tv_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (onChoseDialogClickCallback != null) {
                    chooseDialog.dismiss()
                    onChoseDialogClickCallback.clickOk()
                } else {
                    chooseDialog.dismiss()
                }
            }
        })
        chooseDialog.show()
        return chooseDialog
    }

    /**
     * Used by showChoseDialog01; clickEditOk receives the EditText contents, and either call
     * arrives after the dialog is dismissed.
     */
    interface OnEditDialogClickCallback {
        fun clickEditOk(name: String)
        fun clickCancel()
    }

    /**
     * Used by showUserDialog and showChoseDialog03; both calls arrive only after the dialog has
     * been dismissed.
     */
    interface OnChoseDialogClickCallback {
        fun clickOk()
        fun clickCancel()
    }

    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Looks up the platform's status_bar_height dimen by name. getIdentifier returns 0 when it
        // is absent, so the method then returns 0 instead of throwing; otherwise the height is in
        // pixels.
        val resourceId = context.resources.getIdentifier(
            "status_bar_height",
            "dimen", "android"
        )
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }
}
