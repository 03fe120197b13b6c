/*
 * Binds one image path per cell: the picture, its file size, and a badge numbered by the path's
 * place in a selection list copied when the adapter is built. The outer adapter keeps that copy in
 * step through toggleSelected and addSelected.
 */
package com.quamedex.sdjiefqo.kbdwry.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils
import java.io.File
import jzfd.sdjiefqo.kbdwry.R

/**
 * 清理-相似图
 */
class ClearResembleImgAdapter(
    data: MutableList<String>,
    private val showCheckBox: Boolean,
    private val showOverlay: Boolean,
    pickerData: ArrayList<String>
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_album_resemble, data) {

    /**
     * A copy, so later changes to the caller's list do not show here.
     */
    private val selectedPaths = ArrayList(pickerData)

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.qiv2_item))
        holder.setVisible(R.id.item_ck, showCheckBox)
        holder.setBackgroundResource(
            R.id.item_ck,
            if (selectedPaths.contains(item)) R.drawable.bg_index_checked else R.drawable.bg_index_default
        )
        holder.setGone(R.id.item_holder, !showOverlay)
        // Even positions hide item_view_top and odd positions hide item_view_bottom, so position 0
        // shows only the bottom one.
        holder.setGone(R.id.item_view_top, getItemPosition(item) % 2 != 1)
        holder.setGone(R.id.item_view_bottom, getItemPosition(item) % 2 == 1)
        if (selectedPaths.contains(item)) {
            holder.setText(R.id.item_ck, (selectedPaths.indexOf(item) + 1).toString() + " ")
        } else {
            holder.setText(R.id.item_ck, "")
        }
        holder.setText(R.id.item_size_tv, FileUtils.formatSize(FileUtils.getFileSize(File(item))))
    }

    /**
     * Returns true when the item was not in the list, and false after removing it.
     */
    fun toggleSelected(item: String): Boolean {
        return !selectedPaths.remove(item)
    }

    fun addSelected(item: String) {
        selectedPaths.add(item)
    }

}
