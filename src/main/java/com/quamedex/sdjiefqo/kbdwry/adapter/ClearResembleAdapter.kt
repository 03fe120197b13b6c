/*
 * Lists groups of similar images: each row shows its first image with a size label and a selection
 * badge, and the rest of the group in a nested ClearResembleImgAdapter grid. One selectedPaths
 * list, shared by all rows, records the order of taps, and each badge shows a path's 1-based place
 * in that list. A badge tap updates that list and the inner adapter's copy, reports the new total
 * to Listener, then rebinds every row.
 */
package com.quamedex.sdjiefqo.kbdwry.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils
import com.quamedex.sdjiefqo.kbdwry.entity.ClearResembleModel
import java.io.File
import jzfd.sdjiefqo.kbdwry.R

/**
 * 清理-相似图
 */
class ClearResembleAdapter(val listener: Listener) :
    BaseQuickAdapter<ClearResembleModel, BaseViewHolder>(R.layout.item_clear_resemble, null) {

    /**
     * Never set to true here; it is passed to each inner adapter as showOverlay, so the inner
     * overlay view stays gone.
     */
    private var selectMode = false
    /**
     * Holds the selected paths of all rows in tap order, and a badge number is the index plus one,
     * so with [a, b, c] removing a makes b show 1 and c show 2.
     */
    val selectedPaths = ArrayList<String>()

    override fun convert(holder: BaseViewHolder, item: ClearResembleModel) {
        val position = getItemPosition(item)
        holder.setText(R.id.tv_item, "相似图片${position + 1}")
        var recyclerView = holder.getView<RecyclerView>(R.id.recycler_item)
        // The inner grid holds every image but the first, so inner position 0 is imgs[1].
        val srcPic = item.imgs.subList(1, item.imgs.size)
        // The inner adapter copies selectedPaths, so each new pick must also be mirrored into it
        // with addSelected.
        val adapterImg = ClearResembleImgAdapter(srcPic, true, selectMode, selectedPaths)
        if (item.imgs.size > 0) {
            val firstPath = item.imgs[0]
            Glide.with(context).load(firstPath).into(holder.getView<ImageView>(R.id.item_img_first))
            holder.setText(R.id.item_size_tv, FileUtils.formatSize(FileUtils.getFileSize(File(firstPath))))
            val textView = holder.getView<TextView>(R.id.item_ck)
            if (selectedPaths.contains(firstPath)) {
                textView.text = "${selectedPaths.indexOf(firstPath) + 1}"
                textView.setBackgroundResource(R.drawable.bg_index_checked)
            } else {
                textView.text = ""
                textView.setBackgroundResource(R.drawable.bg_index_default)
            }
            textView.setOnClickListener {
                // A selected path is removed from the shared list, and toggleSelected removes it
                // from the inner copy too; the path is added back to both lists only when that
                // copy did not hold it.
                if (selectedPaths.remove(firstPath)) {
                    if (adapterImg.toggleSelected(firstPath)) {
                        selectedPaths.add(firstPath)
                        adapterImg.addSelected(firstPath)
                        textView.text = "${selectedPaths.indexOf(firstPath) + 1}"
                        textView.setBackgroundResource(R.drawable.bg_index_checked)
                    } else {
                        textView.text = ""
                        textView.setBackgroundResource(R.drawable.bg_index_default)
                    }
                } else {
                    selectedPaths.add(firstPath)
                    adapterImg.addSelected(firstPath)
                    textView.text = "${selectedPaths.indexOf(firstPath) + 1}"
                    textView.setBackgroundResource(R.drawable.bg_index_checked)
                }
                // Reports the total across all rows after every tap, whether the path was added or
                // removed. Every row is rebound, since a removal renumbers later paths in all rows.
                listener.onCountChanged(selectedPaths.size)
                notifyDataSetChanged()
            }

        }
        // Only the badge and the image report child clicks, and the when below tells them apart by
        // view id.
        adapterImg.addChildClickViewIds(R.id.item_ck, R.id.qiv2_item)
        adapterImg.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position2: Int
            ) {
                when (view.id) {
                    R.id.qiv2_item -> {
                        // position is the outer row index captured at bind time, and position2
                        // indexes the inner list, which leaves out the first image.
                        listener.onItemPreview(position, position2)
                    }
                    R.id.item_ck -> {
                        val path = adapterImg.getItem(position2)
                        if (selectedPaths.remove(path)) {
                            if (adapterImg.toggleSelected(path)) {
                                selectedPaths.add(path)
                                adapterImg.addSelected(path)
                            }
                        } else {
                            selectedPaths.add(path)
                            adapterImg.addSelected(path)
                        }
                        adapterImg.notifyItemChanged(position2)
                        listener.onCountChanged(selectedPaths.size)
                        // Rebinding the rows builds fresh inner adapters from the updated
                        // selectedPaths, so the numbers in every row are recomputed.
                        notifyDataSetChanged()
                    }
                }
            }
        })
        // A horizontal grid with two spans lays the inner images out in two rows, filling each
        // column top then bottom.
        recyclerView.layoutManager = GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false // 禁止刷新时闪烁
        recyclerView.adapter = adapterImg
    }

    fun getSelectedCount(): Int {
        return selectedPaths.size
    }

    interface Listener {

        fun onCountChanged(count: Int)

        fun onItemPreview(position1: Int, position2: Int)

    }

}
