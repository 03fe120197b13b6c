/*
 * Lets the user trim a video: it plays the path passed in the "img" extra, shows a crop bar whose
 * two sliders pick a start and end, and on confirm writes the chosen range to a new file in the
 * app's video directory, returning that path as the "img" result. init wires the player to a
 * controller whose state callback starts and stops ProgressHandler's tick loop, which keeps
 * seek_play_video in step with playback. setupCropBar keeps the start and end labels in step with
 * the sliders. The confirm button goes through onAdClosed to cropAndSave, and TrimCallback brings
 * the outcome back to the UI thread.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.quamedex.sdjiefqo.kbdwry.App
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.cache.ApkFileUtils
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils
import com.marvhong.videoeffect.f.a
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.xiao.nicevideoplayer.NoneVideoPlayerController
import com.xiao.nicevideoplayer.c
import d.d_2
import d.e_2
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import jzfd.sdjiefqo.kbdwry.R
import kotlinx.android.synthetic.main.activity_crop_video.*

@SuppressLint("SetTextI18n")
class CropVideoActivity : AdActivity() {

    // Set from the "img" extra in init, before setupCropBar and cropAndSave read it; its extension
    // is reused for the output file name.
    private lateinit var currentVideoPath: String
    // Filled by loadVolume; a stored 0 becomes half of maxVolume by integer division, e.g. 15
    // gives 7.
    private var volume: Int = 0
    private val progressHandler = ProgressHandler()
    // Whole seconds truncated from the player's millisecond duration, e.g. 90500 ms gives 90.
    private var durationSeconds: Int = 0
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null
    private var effectProcessor: a? = null

    // Re-posts message 0 to itself on the main looper, a few frames apart, while the player is
    // playing or d() holds, so the seek bar follows playback. Once neither holds, the loop stops;
    // removing message 0 also stops it.
    inner class ProgressHandler : Handler(Looper.getMainLooper()) {

        /**
         * A 50 ms delay gives about 20 progress updates per second.
         */
        fun scheduleTick() {
            this.sendEmptyMessageDelayed(0, 50)
        }

        /**
         * The next tick is queued before the bar is updated; when neither condition holds nothing
         * is queued, so the loop ends by itself.
         */
        override fun handleMessage(msg: Message) {
            if (video_filter_player.isPlaying || video_filter_player.d()) {
                scheduleTick()
                seek_play_video.progress = video_filter_player.currentPosition.toInt()
            }
        }
    }

    private fun createPlayerController(): NoneVideoPlayerController {

        return object : NoneVideoPlayerController(this@CropVideoActivity) {
            // Reacts to the player's numeric state codes
            override fun f(playState: Int) {
                when (playState) {
                    2 -> {
                        k()
                    }
                    // The playing states start the progress loop, clearing any pending tick first.
                    3, 5 -> {
                        progressHandler.removeMessages(0)
                        progressHandler.scheduleTick()
                    }
                    // States 4 and 6 reset the button icon to play and cancel any pending tick.
                    4, 6 -> {
                        qib_play.setImageResource(R.mipmap.icon_play)
                        progressHandler.removeMessages(0)
                    }
                    // The seek bar max is the duration in milliseconds, so currentPosition maps
                    // one to one onto progress, and seekTo in onStopTrackingTouch uses the same
                    // unit.
                    8 -> {
                        seek_play_video.max = video_filter_player.duration.toInt()
                        durationSeconds = (video_filter_player.duration / 1000).toInt()
                    }
                    -1, 7 -> {
                        qib_play.setImageResource(R.mipmap.icon_play)
                        progressHandler.removeMessages(0)
                        a()
                    }
                }
            }

            /**
             * Shows current and total time, both formatted by c.a.
             */
            override fun l() {
                tv_time.text = "${c.a(mNiceVideoPlayer.currentPosition)}/${c.a(mNiceVideoPlayer.duration)}"
            }
        }
    }

    private fun setupCropBar() {
        video_crop_seek_bar.refreshView()
        val uri = Uri.parse(currentVideoPath)
        video_crop_seek_bar.setVideoUri(uri)
        val maxSecond = ApkFileUtils.getVideoDuration(currentVideoPath)
        video_crop_seek_bar.setCropMaxInterval(maxSecond)
        tv_end_time.text = ApkFileUtils.formatTime(maxSecond)
        video_crop_seek_bar.setOnSectionChange { _, _ ->
            val leftSlide = video_crop_seek_bar.leftSlideSecond //裁剪左边viewX轴坐标 对应 开始时间
            val rightSlide = video_crop_seek_bar.rightSlideSecond //裁剪右边viewX轴坐标 对应 结束时间

            // Updates where the start reaches the video's end, or the end falls outside (0,
            // maxSecond], are dropped and the labels keep their last values.
            if (leftSlide >= maxSecond || rightSlide <= 0 || rightSlide > maxSecond)
                return@setOnSectionChange
            tv_start_time.text = ApkFileUtils.formatTime(leftSlide)
            tv_end_time.text = ApkFileUtils.formatTime(rightSlide)
        }
        video_crop_seek_bar.setOnCoverDraw { list ->
            addTimeLabels(list)
        }
        // Gives the label row 16dp margins on both sides.
        val params = ll_time.layoutParams as ConstraintLayout.LayoutParams
        params.setMarginStart(QMUIDisplayHelper.dpToPx(16))
        params.setMarginEnd(QMUIDisplayHelper.dpToPx(16))
        ll_time.layoutParams = params
    }

    // Runs inside post so ll_time already has its width; n labels make n - 1 equal cells, e.g. 5
    // labels across 800px give four 200px cells holding labels 0 to 3, and the last cell hides its
    // divider.
    private fun addTimeLabels(list: List<String>) {
        ll_time.post {
            val listSize = list.size - 1
            val width = ll_time.width / listSize
            for (i in 0 until listSize) {
                // The view is inflated with no parent, so its layout params are set by hand.
                val view = LayoutInflater.from(context).inflate(R.layout.layout_time, null)
                val param = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                view.layoutParams = param
                val viewTv = view.findViewById<TextView>(R.id.item_tv)
                viewTv.text = list[i]
                if(i == listSize - 1){
                    val lineView = view.findViewById<View>(R.id.item_view)
                    lineView.visibility = View.GONE
                }
                ll_time.addView(view)
            }
        }
    }

    private fun loadVolume() {
        volume = video_filter_player.volume
        if (volume == 0) {
            volume = video_filter_player.maxVolume / 2
        }
    }

    // Hands the path back under the same "img" key that init reads, with RESULT_OK, then closes.
    private fun returnVideo(path: String) {
        val intent = Intent()
        intent.putExtra("img", path)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // ib_sure calls this directly; posting to topBar defers cropAndSave to the main thread's queue
    // until the current work is done.
    override fun onAdClosed() {
        super.onAdClosed()
        topBar.post {
            cropAndSave()
        }
    }

    // The slider values are treated as milliseconds; if the range is as long as the player's
    // duration, the activity closes with no result. Otherwise, e.g. start 2000 and end 7500 give
    // startS 2.0 and a length of 5.5 passed to a.
    fun cropAndSave() {

        val startTime = video_crop_seek_bar.leftSlideSecond
        val endTime = video_crop_seek_bar.rightSlideSecond
        val cropDuration = endTime - startTime
        if (cropDuration == video_filter_player.duration) {
            finish()
            return
        }
        val startS: Float = video_crop_seek_bar.leftSlideSecond / 1000f
        val endS: Float = video_crop_seek_bar.rightSlideSecond / 1000f
        showDefaultTipDialog()
        // E.g. a source ending in ".mp4" gives videoDir/vid_<generated name>.mp4.
        val dest = App.getContext()
            .videoDir + "/vid_" + FileUtils.generateName() + currentVideoPath.substring(currentVideoPath.lastIndexOf("."))
        val rxFFmpegCommandList = d_2(currentVideoPath)
        rxFFmpegCommandList.a(startS, endS - startS)
        d.c.a(rxFFmpegCommandList, d.c.c_2(dest),
            TrimCallback(dest)
        )
    }

    override fun init() {
        val videoPath = intent.getStringExtra("img")

        // Swipe-back is turned off only when the content root's first child is a SwipeBackLayout.
        val fragmentRootView = findViewById<View>(android.R.id.content)
        if (fragmentRootView is ViewGroup) {
            val rootView = fragmentRootView.getChildAt(0)
            if (rootView is SwipeBackLayout) {
                rootView.setEnableSwipeBack(false)
            }
        }
        // A missing extra becomes the text "null", since toString on a null String? returns that.
        currentVideoPath = videoPath.toString()
        topBar.setTitle("Video cropping").setTextColor(Color.WHITE)
        ib_back.setOnClickListener {
            finish()
        }
        ib_sure.setOnClickListener {
            onAdClosed()
        }
        video_filter_player.setController(createPlayerController())
        video_filter_player.setUpStart(videoPath)
        // The play button pauses when the player is playing or n() holds; otherwise it calls c().
        qib_play.setOnClickListener {
            if (video_filter_player.isPlaying || video_filter_player.n()) {
                video_filter_player.pause()
            } else {
                video_filter_player.c()
            }
        }
        seek_play_video.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }
            // Seeking happens only when the thumb is released; dragging alone does not move
            // playback.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                video_filter_player.seekTo(seek_play_video.progress)
            }
        })
        loadVolume()
        video_filter_player.setController(createPlayerController())
        video_filter_player.setUpStart(videoPath)
        setupCropBar()
    }

    // Removing message 0 ends the tick loop, so no tick touches views after the activity is
    // destroyed.
    override fun onDestroy() {
        if (video_filter_player != null)
            video_filter_player.M()
        progressHandler.removeMessages(0)
        ffmpegSubscriber?.dispose()
        effectProcessor?.a()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        video_filter_player.pause()
    }

    // Empties the whole videoDir, including any files that cropAndSave wrote there.
    override fun onCloseRequested() {
        FileUtils.clearDir(App.getContext().videoDir)
        super.onCloseRequested()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_crop_video
    }

    override fun isAdEnabled(): Boolean {
        return false
    }

    // Each outcome goes through runOnUiThread, so dialog, toast and finish run on the main thread
    // whatever thread calls back.
    inner class TrimCallback(private val path: String) : e_2 {

        /**
         * Progress is ignored; the tip dialog stays until success or failure.
         */
        override fun onProgress(v: Float) {
        }

        override fun a() {
            runOnUiThread(FailureToast())
        }

        override fun onSuccess() {
            runOnUiThread(SuccessFinish())
        }

        inner class SuccessFinish : Runnable {
            override fun run() {
                dismissTipDialog()
                returnVideo(path)
            }
        }

        inner class FailureToast : Runnable {
            override fun run() {
                Toast.makeText(this@CropVideoActivity, "裁剪失败~", Toast.LENGTH_SHORT).show()
                dismissTipDialog()
            }
        }
    }
}
