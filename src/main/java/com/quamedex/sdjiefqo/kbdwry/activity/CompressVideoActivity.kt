/*
 * Lets the user set up a video compression and hands the settings to CompressResultActivity. The
 * incoming path (extra "img") is kept in compressModel and videoPath, shown as a preview, and read
 * by loadVideoParams for the bitrate that the size labels use. The seek bar picks a ratio and the
 * quality grid picks compressNum, and both refresh the labels through setText. The crop, voice and
 * play buttons change or use the current file, and returning RESULT_OK from the result screen
 * closes this one.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.ffmpeg.jni.a
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.BaseCheckPositionAdapter
import com.quamedex.sdjiefqo.kbdwry.cache.ApkFileUtils
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils
import com.quamedex.sdjiefqo.kbdwry.entity.CompressModel
import jzfd.sdjiefqo.kbdwry.R
import kotlinx.android.synthetic.main.activity_compress_video.*
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * Handles clicks for ib_crop, ib_voice and img_play in onClick, matching the view by reference.
 */
class CompressVideoActivity : AdActivity(), View.OnClickListener {
    /**
     * When the result screen reports RESULT_OK, this screen finishes as well.
     */
    private lateinit var compressLauncher: ActivityResultLauncher<Intent>
    /**
     * Receives the cropped file's path under the extra "img".
     */
    private lateinit var mCropLauncher: ActivityResultLauncher<Intent>
    /**
     * Stays 0 until loadVideoParams runs, and is then multiplied by the compress ratio for the
     * estimate label.
     */
    private var originalBitrate: Int = 0

    /**
     * filePath holds the original file and desFilePath the last crop output; onClick checks
     * desFilePath to choose the crop source.
     */
    private var compressModel = CompressModel()

    /**
     * The file that is previewed, measured, played and probed; after a crop it points at the
     * cropped file.
     */
    private var videoPath: String = ""
    private lateinit var paramsAdapter: BaseCheckPositionAdapter<String, BaseViewHolder>

    /**
     * Together with ratioBase this bounds the ratio: progress 0 gives 0.5 and progress 40 gives
     * 0.9.
     */
    private val maxProgress = 40

    private val ratioBase = 50


    private fun setText() {
        // Shows the size of the current file right away, while the bitrate label is posted to the
        // seek bar's queue and set on a later pass.
        val fileSize = FileUtils.getFileSize(File(videoPath))
        tv_bf_size.text = FileUtils.formatSize(fileSize)
        mSeekbar.post {
            updateSeekSizeLabel()
        }
    }

    private fun updateSeekSizeLabel() {
        // For example, originalBitrate 2000000 at progress 20 gives a ratio of 0.7 and an estimate
        // of 1400000 before formatting.
        val estimatedBitrate = (originalBitrate * getCompressRatio()).toLong()
        tv_seek_size.text = ApkFileUtils.formatBitrate(estimatedBitrate)
    }

    override fun getLayoutId(): Int = R.layout.activity_compress_video

    private var voiceOn = true

    override fun init() {
        topBar.addLeftBackImageButton()
            .setOnClickListener { finish() }
        topBar.setTitle(
            "视频压缩"
        )

        ib_compress.setOnClickListener {
            launchCompressResult()
        }

        mCropLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // The cropped path replaces both the working path and desFilePath, so a later
                    // crop starts from this file and the result screen receives it in the model.
                    videoPath = result.data?.getStringExtra("img").toString()
                    compressModel.desFilePath = videoPath

                    // Must run before setText so the estimate uses the new file's bitrate.
                    loadVideoParams()
                    setText()

                    Glide.with(this)
                        .load(videoPath)
                        .into(img_show)
                }
            }

        compressLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }


        val path = intent.getStringExtra("img")


        compressModel.filePath = path
        // 9 is the same value that choosing the first preset sets (8 + 1).
        compressModel.compressNum = 9

        videoPath = path.toString()
        Glide.with(this)
            .load(videoPath)
            .into(img_show)

        mSeekbar.max = maxProgress

        // Runs before the first setText so originalBitrate is filled.
        loadVideoParams()


        initQuality()

        mSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user refresh the labels; changes made in code do not.
                if (fromUser) {
                    setText()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        ib_crop.setOnClickListener(this@CompressVideoActivity)
        ib_voice.setOnClickListener(this@CompressVideoActivity)
        img_play.setOnClickListener(this@CompressVideoActivity)


        setText()

    }

    // Maps the seek bar progress (0..maxProgress) onto a ratio starting at 0.5
    private fun getCompressRatio(): Float {
        return (mSeekbar.progress + ratioBase) * 1.0f / 100
    }

    override fun onClick(view: View?) {
        if (view == ib_crop) {
            //裁剪
            val intent = Intent(this@CompressVideoActivity, CropVideoActivity::class.java)
            val filePath = compressModel.filePath
            val desFilePath = compressModel.desFilePath

            // Crops the last cropped file if there is one, otherwise the original.
            if (TextUtils.isEmpty(desFilePath)) {
                intent.putExtra("img", filePath)
            } else {
                intent.putExtra("img", desFilePath)
            }

            mCropLauncher.launch(intent)

        } else if (view == ib_voice) {
            //音频
            toggleVoice()

        } else if (view == img_play) {
            //播放视频
            startActivity<PlayVideoActivity>("img" to videoPath)
        }
    }

    private fun toggleVoice() {
        // voiceOn starts true, and launchCompressResult sends it as "has_voice".
        voiceOn = !voiceOn
        if (!voiceOn) {
            ib_voice.setImageResource(R.mipmap.icon_voice)
        } else {
            ib_voice.setImageResource(R.mipmap.icon_voice_on)
        }
    }

    // Reads the video info of the current file; the bitrate falls back to 10 when unavailable
    private fun loadVideoParams() {
        originalBitrate = a.a(videoPath, 3) ?: 10
        a.a(videoPath, 7)
    }

    private fun initQuality() {

        val list: ArrayList<String> = arrayListOf(
            "超清",
            "高清",
            "标准",
            "流畅",
        )

        // Matched to list by index; a tap stores the value plus one, so the first label gives 9
        // and the last gives 3.
        val num = arrayListOf(
            8,
            6,
            4,
            2
        )


        paramsAdapter =
            object :
                BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_quality, list) {
                override fun convert(holder: BaseViewHolder, item: String) {

                    holder.getView<TextView>(R.id.tv_name).text = item

                    // Only the item at the adapter's selectedPosition gets the selected
                    // background, and all others get the default.
                    if (selectedPosition == holder.adapterPosition) {
                        holder.setImageResource(R.id.item_bg_img, R.mipmap.item_compress_sel)
                    } else {
                        holder.setImageResource(R.id.item_bg_img, R.mipmap.item_compress_default)
                    }

                }
            }

        paramsAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The model changes only when setSelectedPosition returns true; for example,
                // position 1 sets compressNum 7 and compressIndex 1.
                if (paramsAdapter.setSelectedPosition(position)) {
                    compressModel.compressNum = num[position] + 1
                    compressModel.compressIndex = position

                    setText()
                }
            }
        })

        // Four columns, so the four presets sit in one row.
        rv_qlt.layoutManager = GridLayoutManager(this, 4)
        rv_qlt.adapter = paramsAdapter


    }


    private fun launchCompressResult() {
        val intent = Intent(this@CompressVideoActivity, CompressResultActivity::class.java)
        // Sends the model, the ratio (0.5 to 0.9) under "bit" and the voice flag; a RESULT_OK
        // reply closes this screen through compressLauncher.
        intent.putExtra("data", compressModel)
        intent.putExtra("bool", true)
        intent.putExtra("bit", getCompressRatio())
        intent.putExtra("has_voice", voiceOn)
        compressLauncher.launch(intent)
    }
}
