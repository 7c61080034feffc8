/*
 * A dialog fragment announces a reward by showing a name in two text lines and an image loaded
 * from a URL. Both values travel in a Bundle. newInstance, or Builder.build, puts them into the
 * fragment arguments. onCreate copies them into the name and url fields, and after recreation it
 * reads them from saved state instead. onViewCreated then fills the views, and the confirm button
 * closes the dialog.
 */
package com.example.xiezang.viewone.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.example.xiezang.R
import com.example.xiezang.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class BoxOpenDialog: DialogFragment() {

    var name: String? = ""
    var url: String? = ""

    companion object{
        fun newInstance(name: String, Url: String): BoxOpenDialog {
            val dialog = BoxOpenDialog()
            val bundle = Bundle()
            bundle.putString(ARGS_name,name)
            bundle.putString(ARGS_url,Url)
            dialog.arguments = bundle
            return dialog
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null saved state means first creation, so the values come from arguments; otherwise
        // they come from what onSaveInstanceState stored under the same keys.
        if (savedInstanceState == null) {
            arguments?.let {
                onInitInstance(it)
            }
        } else {
            onRestoreInstanceState(savedInstanceState)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_open_box, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initInstance()
    }

    override fun onStart() {
        super.onStart()
        // Swapping the default window background for a transparent one leaves only the inflated
        // layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Runs only from onViewCreated, so requireView always has a view to return here.
     */
    private fun initInstance(){
        // For a name of "A", the title reads "恭喜获得A！" and the name line reads "Ax1".
        requireView().findViewById<TextView>(R.id.tv_title).text = "恭喜获得$name！"
        requireView().findViewById<TextView>(R.id.tv_name).text = "${name}x1"
        GlideUtils.loadImage(context,url, requireView().findViewById<QMUIRadiusImageView>(R.id.iv_product))
        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARGS_name,name)
        outState.putString(ARGS_url,url)
    }

    private fun onInitInstance(arguments: Bundle) {
        name = arguments.getString(ARGS_name)
        url =  arguments.getString(ARGS_url)
    }

    private fun onRestoreInstanceState(bundle: Bundle?) {
        name = bundle?.getString(ARGS_name)
        url = bundle?.getString(ARGS_url)
    }

    /**
     * Collects both values before build, and each setter returns the builder so calls can chain.
     */
    class Builder(){
        private var name: String ? = null
        private var url : String ? = null

        fun name(name: String) = apply {
            this.name = name
        }

        fun url(url: String) = apply {
            this.url = url
        }

        fun build(): BoxOpenDialog {
            // If either setter was never called, build throws NullPointerException naming the
            // missing field instead of creating a dialog.
            return newInstance(name?: throw NullPointerException("name must not be null."),
                url ?: throw NullPointerException("url must not be null."))
        }
    }
}

/**
 * These keys are shared by the arguments bundle and the saved state, so both paths restore the
 * same fields.
 */
private const val ARGS_name = "dialog_name"
private const val ARGS_url = "dialog_url"
