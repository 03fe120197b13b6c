/*
 * Sets up conversion of one video, passed as the "img" extra, into a format chosen from a
 * three-column grid. The screen shows a thumbnail, the original extension and the duration. The
 * user can toggle sound, play the video, or crop it in CropVideoActivity. videoPath tracks the
 * video currently shown: first the original path, then each crop result, which is also stored in
 * compressModel.desFilePath while filePath keeps the original. The compress button shows an ad.
 * Once the ad closes, launchCompressResult sends compressModel and soundEnabled to
 * CompressResultActivity, and a RESULT_OK reply finishes this screen.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.util.TimeUtils
import jzfd.sdjiefqo.kbdwry.R
import com.quamedex.sdjiefqo.kbdwry.cache.ApkFileUtils
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.BaseCheckPositionAdapter
import com.quamedex.sdjiefqo.kbdwry.entity.CompressModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer

import java.util.Locale

import org.jetbrains.anko.startActivity

class TransformVideoActivity : AdActivity(), View.OnClickListener {

    /** 压缩模型 */
    private var compressModel = CompressModel()

    /** 格式适配器 */
    private lateinit var formatTypeAdapter: BaseCheckPositionAdapter<String, BaseViewHolder>

    /** 视频压缩结果处理 */
    private lateinit var compressLauncher: ActivityResultLauncher<Intent>

    /** 视频裁剪结果处理 */
    private lateinit var cropLauncher: ActivityResultLauncher<Intent>

    /**
     * Starts empty and is set in init. A successful crop replaces it, and playback, the crop
     * length check and the duration text all read it.
     */
    private var videoPath:String = ""

    /**
     * Toggled by ib_voice and sent as "has_voice" when launching the result screen.
     */
    private var soundEnabled = true

    override fun getLayoutId(): Int {
        return R.layout.activity_transform_video
    }

    /**
     * One handler serves ib_voice, ib_crop and img_play, which init registers; it tells them apart
     * by comparing the clicked view with each view found by id.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<QMUIAlphaImageButton>(R.id.ib_voice)) {
            soundEnabled = !soundEnabled
            // The icon is set after the flip, so it shows the new state: icon_voice when sound is
            // off, icon_voice_on when it is on.
            if (!soundEnabled) {
                findViewById<QMUIAlphaImageButton>(R.id.ib_voice).setImageResource(R.mipmap.icon_voice)
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.ib_voice).setImageResource(R.mipmap.icon_voice_on)
            }
        } else if (v == findViewById<QMUIAlphaImageButton>(R.id.ib_crop)) {
            // Cropping is refused with a toast when getVideoDuration for the current path returns
            // less than 3000.
            if (ApkFileUtils.getVideoDuration(videoPath) < 3000) {
                Toast.makeText(this, "视频时长过短，不可再进行裁剪~", Toast.LENGTH_SHORT).show()
                return
            }
            val intent = Intent(this, CropVideoActivity::class.java)
            val filePath = compressModel.filePath
            val desFilePath = compressModel.desFilePath
            // If an earlier crop produced desFilePath, that output is cropped again, so repeated
            // crops build on each other instead of restarting from the original.
            if (TextUtils.isEmpty(desFilePath)) {
                intent.putExtra("img", filePath)
            } else {
                intent.putExtra("img", desFilePath)
            }
            cropLauncher.launch(intent)
        } else if (v == findViewById<ImageView>(R.id.img_play)) {
            // Plays whatever videoPath currently holds, which is the latest crop if there is one.
            startActivity<PlayVideoActivity>("img" to videoPath)
        }
    }

    /**
     * Pauses the filter player when the activity stops, if it is playing.
     */
    override fun onStop() {
        super.onStop()
        if (findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).isPlaying) {
            findViewById<NiceVideoFilterPlayer>(R.id.video_filter_player).pause()
        }
    }

    /**
     * Recomputes the duration from videoPath on each call; init calls it, and so does every
     * successful crop.
     */
    private fun updateDurationText(){
        findViewById<TextView>(R.id.tv_duration).text =  TimeUtils.formatDuration(ApkFileUtils.getVideoDuration(videoPath))
    }

    /** 初始化格式列表 */
    private fun initFormatList() {
        formatTypeAdapter =
            object : BaseCheckPositionAdapter<String, BaseViewHolder>(
                R.layout.item_trans_type,
                ApkFileUtils.getVideoFormats()
            ) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    val tvName = helper.getView<TextView>(R.id.tv_name)
                    tvName.text = item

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
                // formatIndex is updated only when setSelectedPosition returns true, so
                // compressModel keeps the last accepted selection.
                if (formatTypeAdapter.setSelectedPosition(position)) {
                    compressModel.formatIndex = position
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_format_type).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rv_format_type).adapter = formatTypeAdapter
    }

    /** 跳转到压缩结果 */
    private fun launchCompressResult() {
        val intent = Intent(this, CompressResultActivity::class.java)
        // compressModel goes to the result screen with the "bool" and "to_trans" flags and the
        // sound setting.
        intent.putExtra("data", compressModel)
        intent.putExtra("bool", true)
        intent.putExtra("to_trans", true)
        intent.putExtra("has_voice", soundEnabled)
        compressLauncher.launch(intent)
    }

    /**
     * This is the only path into launchCompressResult: ib_compress, then showAd, then the ad
     * closes.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        // Posting defers the launch until super.onAdClosed() has returned and the current
        // main-thread message has finished.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { launchCompressResult() }
    }

    override fun init() {
        // Makes the format grid visible and sets its label; both come from the shared layout.
        findViewById<RecyclerView>(R.id.rv_format_type).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_type).text = "选择视频格式"

        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("视频格式转换")

        findViewById<QMUIAlphaImageButton>(R.id.ib_compress).setOnClickListener {
            showAd()
        }

        // On RESULT_OK, the cropped path is read from "img" in the reply. It updates videoPath,
        // desFilePath, the thumbnail and the duration, while filePath keeps the original.
        cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), object : ActivityResultCallback<ActivityResult?> {
            override fun onActivityResult(result: ActivityResult?) {
                if (result!!.resultCode == RESULT_OK) {
                    videoPath = result.data?.getStringExtra("img").toString()
                    compressModel.desFilePath = videoPath
                    Glide.with(this@TransformVideoActivity).load(videoPath).into(findViewById<QMUIRadiusImageView2>(R.id.img_show))

                    updateDurationText()
                }
            }
        })

        // A RESULT_OK reply from the result screen closes this one too.
        compressLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult?> {
                override fun onActivityResult(result: ActivityResult?) {
                    if (result!!.resultCode == RESULT_OK) {
                        finish()
                    }
                }
            })

        // If the extra is missing, filePath becomes null while videoPath becomes the text "null"
        // through toString.
        val stringExtra = intent.getStringExtra("img")
        compressModel.filePath = stringExtra
        compressModel.compressNum = 9
        videoPath = stringExtra.toString()
        Glide.with(this).load(videoPath).into(findViewById<QMUIRadiusImageView2>(R.id.img_show))

        findViewById<QMUIAlphaImageButton>(R.id.ib_voice).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.ib_crop).setOnClickListener(this)

        findViewById<ImageView>(R.id.img_play).setOnClickListener(this)

        initFormatList()

        // Takes the text after the last dot, so "/x/clip.mp4" gives "MP4". With no dot,
        // lastIndexOf returns -1, index 0 is used, and the whole path is shown.
        var ext = videoPath.substring(videoPath.lastIndexOf(".") + 1)
        ext = ext.uppercase(Locale.getDefault())
        findViewById<TextView>(R.id.tv_format).text = "原始格式: $ext"

        updateDurationText()


    }
}
