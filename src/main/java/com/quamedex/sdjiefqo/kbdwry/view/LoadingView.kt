package com.quamedex.sdjiefqo.kbdwry.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import jzfd.sdjiefqo.kbdwry.R

/**
 * 相似照片页的占位层：扫描开始前盖住列表，显示提示和「授权并扫描」按钮。
 * 点击按钮后切换为「扫描中...」并交给 setBtnClickListener 的回调；扫描结束由调用方 hide()。
 */
class LoadingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val tvTip: TextView
    private val btnPermission: TextView
    private val pbLoading: ProgressBar
    private val strokeWidth = (1 * resources.displayMetrics.density).toInt().coerceAtLeast(1)
    private val btnBorder = GradientDrawable()
    private var btnClickListener: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true)
        tvTip = findViewById(R.id.tv_loading_tip)
        btnPermission = findViewById(R.id.btn_permission)
        pbLoading = findViewById(R.id.pb_loading)
        btnBorder.setCornerRadius(20 * resources.displayMetrics.density)
        btnBorder.setColor(Color.TRANSPARENT)
        btnBorder.setStroke(strokeWidth, Color.WHITE)
        btnPermission.background = btnBorder
        btnPermission.setOnClickListener {
            showScanning()
            btnClickListener?.invoke()
        }
        // A layout may give its own background; otherwise a dark one, to suit the white button
        if (background == null) {
            setBackgroundColor(Color.parseColor("#FF2D3142"))
        }
        // Swallows taps so the list underneath cannot be touched while covered
        isClickable = true
    }

    private fun showScanning() {
        btnPermission.visibility = View.GONE
        pbLoading.visibility = View.VISIBLE
        tvTip.text = "扫描中..."
    }

    fun setBtnClickListener(listener: () -> Unit) {
        btnClickListener = listener
    }

    fun setPermissionBtnColor(color: Int) {
        btnPermission.setTextColor(color)
    }

    fun setPermissionBtnBorderColor(color: Int) {
        btnBorder.setStroke(strokeWidth, color)
        btnPermission.invalidate()
    }

    fun hide() {
        visibility = View.GONE
    }

}
