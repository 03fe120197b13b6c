/*
 * Lets the user choose one target image format for a list of images and sends them to
 * CompressResultActivity for conversion. init fills picAdapter from the MediaModel list in the
 * "data" extra and builds the format grid. The bottom button only calls showAd. When the ad
 * closes, onAdClosed posts startCompress, which stamps every CompressModel with the selected
 * format and launches the result screen through compressLauncher. A RESULT_OK reply from that
 * screen finishes this activity as well.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.quamedex.sdjiefqo.kbdwry.cache.ApkFileUtils
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.BaseCheckPositionAdapter
import com.quamedex.sdjiefqo.kbdwry.entity.CompressModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import java.util.Locale

import jzfd.sdjiefqo.kbdwry.R

class TransformPicActivity : AdActivity(), View.OnClickListener {

    /** 格式适配器 */
    private lateinit var formatTypeAdapter: BaseCheckPositionAdapter<String, BaseViewHolder>

    /** 图片压缩适配器 */
    private lateinit var picAdapter: BaseCheckPositionAdapter<CompressModel, BaseViewHolder>

    /** 图片压缩结果处理 */
    private lateinit var compressLauncher: ActivityResultLauncher<Intent>

    override fun getLayoutId(): Int {
        return R.layout.activity_transform_pic
    }

    override fun onClick(v: View?) {}

    /** 初始化格式列表 */
    private fun initFormatList() {
        // Format choices come from ApkFileUtils.getImageFormats(), and the selected index is kept
        // in BaseCheckPositionAdapter's selectedPosition, which startCompress reads later.
        formatTypeAdapter =
            object : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_quality, ApkFileUtils.getImageFormats()) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    val tvName = helper.getView<TextView>(R.id.tv_name)
                    tvName.text = item

                    // Each cell compares its own adapter position with selectedPosition, so only
                    // the chosen cell gets the item_compress_sel background and every other cell
                    // gets the default one.
                    val pos = helper.adapterPosition
                    if (selectedPosition == pos) {
                        helper.setImageResource(R.id.item_bg_img, R.mipmap.item_compress_sel)
                    } else {
                        helper.setImageResource(R.id.item_bg_img, R.mipmap.item_compress_default)
                    }
                }
            }
        formatTypeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The click only records the selection; nothing is sent until the ad closes and
                // startCompress runs.
                formatTypeAdapter.setSelectedPosition(position)
            }
        })
        findViewById<RecyclerView>(R.id.rv_qlt).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_qlt).adapter = formatTypeAdapter
    }

    /** 开始压缩 */
    private fun startCompress() {
        val intent = Intent(this, CompressResultActivity::class.java)
        // The models are the adapter's own objects, not copies, so setting resultFormat and
        // formatIndex here also changes the items the adapter shows.
        val picList = picAdapter.data as ArrayList<CompressModel>
        val modelList = ArrayList<CompressModel>()
        for (i in picList.indices) {
            val model = picList[i]
            // Every image gets the same format. For example, if the third grid cell is selected,
            // every model gets that format string and formatIndex 2.
            model.resultFormat = formatTypeAdapter.selectedItem
            model.formatIndex = formatTypeAdapter.selectedPosition
            modelList.add(model)
        }
        // The list goes under "data", and "to_trans" plus "trans_index" pass along the conversion
        // request and the chosen index.
        intent.putParcelableArrayListExtra("data", modelList)
        intent.putExtra("to_trans", true)
        intent.putExtra("trans_index", formatTypeAdapter.selectedPosition)
        // The reply arrives in the compressLauncher callback registered in init.
        compressLauncher.launch(intent)
    }

    /**
     * This is the only path into startCompress: bottom button, then showAd, then the ad closes.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        // Posting defers the launch until super.onAdClosed() has returned and the current
        // main-thread message has finished.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { startCompress() }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("图片格式转换")

        // The button does not start conversion directly; conversion waits for the ad to close.
        findViewById<QMUIAlphaImageButton>(R.id.ib_bottom_btn).setOnClickListener {
            showAd()
        }

        // When a pick succeeds, one new CompressModel is appended to the list, with compressNum 9
        // and the picker's first path only.
        registerForActivityResult(
            MediaPickerContract(),
            ActivityResultCallback<MediaPickerResult> { result ->
                if (result.isPicker) {
                    val model = CompressModel()
                    model.compressNum = 9
                    model.filePath = result.firstPath
                    picAdapter.addData(model)
                }
            }
        )

        // Finishing on RESULT_OK takes the user back past this screen. Any other result leaves
        // them here with their current selection.
        compressLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult?> {
                override fun onActivityResult(result: ActivityResult?) {
                    if (result!!.resultCode == RESULT_OK) {
                        finish()
                    }
                }
            })

        findViewById<RecyclerView>(R.id.rv_pics).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // This extra may be missing; the null check below then leaves the image list empty.
        val data = intent.getParcelableArrayListExtra<MediaModel>("data")
        picAdapter = object : BaseCheckPositionAdapter<CompressModel, BaseViewHolder>(R.layout.item_transform_image) {
            override fun convert(helper: BaseViewHolder, item: CompressModel) {
                val imageView = helper.getView<QMUIRadiusImageView2>(R.id.iv_item1)

                Glide.with(this@TransformPicActivity)
                    .load(item.filePath)
                    .centerCrop()
                    .into(imageView)
                // The original format comes from the file path and is upper-cased with the default
                // locale; "!!" makes binding throw if no format is found.
                val format = ApkFileUtils.getFileFormat(item.filePath)
                helper.setText(R.id.item_tv_format, "原始格式：" + format!!.uppercase(Locale.getDefault()))
            }
        }
        findViewById<RecyclerView>(R.id.rv_pics).adapter = picAdapter

        // Each incoming MediaModel becomes a CompressModel that carries only its path, and setList
        // replaces whatever the adapter held.
        val list = ArrayList<CompressModel>()
        if (data != null && data.isNotEmpty()) {
            for (model in data) {
                val pic = CompressModel()
                pic.filePath = model.path
                list.add(pic)
            }
        }
        picAdapter.setList(list)

        // The format grid is built last, after picAdapter exists.
        initFormatList()
    }
}
