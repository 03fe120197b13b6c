package com.quamedex.sdjiefqo.kbdwry.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import jzfd.sdjiefqo.kbdwry.R

/**
 * 输入对话框：标题、输入框、取消/确定。
 * 确定只把去掉首尾空白的文字交给 Listener.onSure，不会自己关闭，由调用方决定何时 dismiss；取消直接关闭。
 */
class InputDialog(context: Context, title: String, hint: String, text: String) :
    AppCompatDialog(context) {

    private var listener: Listener? = null
    private val etInput: EditText

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_input)
        findViewById<TextView>(R.id.tv_title)!!.text = title
        etInput = findViewById<EditText>(R.id.et_input)!!
        etInput.hint = hint
        etInput.setText(text)
        etInput.setSelection(text.length)
        findViewById<View>(R.id.btn_cancel)!!.setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_sure)!!.setOnClickListener {
            listener?.onSure(etInput.text.toString().trim())
        }
        // 85% of the screen width, so the dialog does not shrink to the hint's width
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.85f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {

        fun onSure(txt: String)

    }

}
