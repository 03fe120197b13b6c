/*
 * Runs the work queued by the previous screen on a list of CompressModel items, showing a spinner
 * and a percent label, then a size or format summary. In single mode one video is remuxed into
 * another container or compressed, with its audio optionally stripped first, and the result goes
 * to outputPath. In list mode the images are processed one at a time, each output recorded in its
 * desFilePath, with compressNum or transformIndex as the shared cursor. Each finished step runs
 * animateProgress, whose end callback starts the next item or calls showResultView. Cancelling
 * stops further steps and, like closing, deletes written outputs in the background.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import Jni.b
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.quamedex.sdjiefqo.kbdwry.App
import com.quamedex.sdjiefqo.kbdwry.R
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils
import com.quamedex.sdjiefqo.kbdwry.cache.ImageCompressor
import com.quamedex.sdjiefqo.kbdwry.cache.ApkFileUtils
import com.quamedex.sdjiefqo.kbdwry.entity.CompressModel
import com.doris.media.picker.utils.MediaUtils
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.vincent.videocompressor.h_2
import io.microshow.rxffmpeg.RxFFmpegInvoke
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompressResultActivity : AdActivity() {
    /**
     * Images finished in compress mode; also the index of the next item to compress and the step
     * number passed to animateProgress.
     */
    private var compressNum = 0
    /**
     * Same role as compressNum, but for format conversion of images.
     */
    private var transformIndex = 0
    /**
     * Set only by the cancel button; each image step and showResultView checks it before doing
     * more.
     */
    private var cancelled = false
    /**
     * From the "bool" extra: true means one video, false a list of images.
     */
    private var singleMode = false
    private var toTrans = false
    /**
     * When false, the audio track is stripped before the main step and the progress bar is split
     * into two halves.
     */
    private var hasVoice = false
    /**
     * Items to process, in order; in single mode only index 0 is used.
     */
    private val doingList = ArrayList<CompressModel>()
    /**
     * Used only by compressModel, which moves image work to Dispatchers.IO and returns to Main for
     * the progress animation.
     */
    private val coroutineScope = MainScope()
    /**
     * Set from the model's formatIndex before a video output is named. In the conversion path
     * stripAudio runs before remuxVideo sets it, so the muted file takes the earlier value, "mp4"
     * by default.
     */
    private var videoFormat = "mp4"
    /**
     * Empty until a video step names its output; read by save and the summary, and deleted on
     * exit.
     */
    private var outputPath = ""
    /**
     * Audio-less intermediate video; stays empty unless stripAudio ran, and is removed by
     * showResultView or exitAndCleanup.
     */
    private var muteTmp = ""
    /**
     * Kept so showResultView can stop the spinner.
     */
    private var rotation: ObjectAnimator? = null

    /**
     * Ties the next video step (listener) to the muted file path, so onSuccess can pass that path
     * on.
     */
    private inner class StripCallback(
        private val listener: (String) -> Unit,
        private val path: String
    ) : d.e_2 {
        /**
         * Only a toast is shown, so no next step starts and the spinner keeps turning.
         */
        override fun a() {
            runOnUiThread { Toast.makeText(this@CompressResultActivity, "视频已被处理过~", Toast.LENGTH_SHORT).show() }
        }

        override fun onProgress(f: Float) {}

        override fun onSuccess() {
            // Stripping audio counts as step 1 of 2, so it fills 0–50%. compressVideo's progress
            // then covers the rest of the bar. After a cancel the next step is not started.
            runOnUiThread { animateProgress(1, 2) { if (!cancelled) listener(path) } }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_compress_result

    override fun isStatusBarEnabled(): Boolean = false

    override fun init() {
        // All three flags are read first, because the branches below and the later callbacks
        // depend on them; a missing has_voice extra means no stripping.
        singleMode = intent.getBooleanExtra("bool", false)
        toTrans = intent.getBooleanExtra("to_trans", false)
        hasVoice = intent.getBooleanExtra("has_voice", true)

        startRotation(findViewById(R.id.img_gif))

        if (singleMode) {
            val model = intent.getParcelableExtra<CompressModel>("data")
            if (toTrans) {
                findViewById<TextView>(R.id.tv_1).text = "格式转换"
                findViewById<TextView>(R.id.tv_showText).text = "一共转换1个视频"
                findViewById<TextView>(R.id.tv_txt).text = "正在转换视频，这可能需要一段时间，请耐性等待。"
                // Conversion screens hide cl1.
                findViewById<ConstraintLayout>(R.id.cl1).visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tv_txt).text = "正在压缩视频，这可能需要一段时间，请耐性等待。"
                findViewById<TextView>(R.id.tv_showText).text = "一共压缩1个视频"
            }
            if (model != null) {
                doingList.add(model)
                // Work starts 1.5 s after init, on the UI thread, unless cancelled by then. Without a
                // model nothing is queued and the screen only spins.
                findViewById<ImageView>(R.id.img_gif).postDelayed({
                    if (cancelled) return@postDelayed
                    if (toTrans) {
                        resolveOutput()
                    } else {
                        startCompress()
                    }
                }, 1500)
            }
        } else {
            val items = intent.getParcelableArrayListExtra<CompressModel>("data")
            if (!items.isNullOrEmpty()) {
                doingList.addAll(items)
                // Conversion mode overwrites this count text in the post block below.
                findViewById<TextView>(R.id.tv_showText).text = "一共压缩${items.size}张图片"
            }
            // post defers the work until the view is attached; doingList[0] is read here, so this
            // block expects a non-empty list.
            findViewById<ImageView>(R.id.img_gif).post {
                if (toTrans) {
                    findViewById<TextView>(R.id.tv_1).text = "格式转换"
                    findViewById<TextView>(R.id.tv_showText).text = "一共转换${doingList.size}张图片"
                    // Conversion starts before the format labels below are filled.
                    transcodeModel(doingList[0])

                    // Used only to pick the target format name for the labels.
                    val transIndex = intent.getIntExtra("trans_index", 0)

                    // Show the source format only when every input shares it
                    val base = ApkFileUtils.getFileFormat(doingList[0].filePath)
                    var allSame = true
                    for (i in doingList.indices) {
                        // i > 0 skips comparing the first item with itself. The check ignores case
                        // only, so jpg, JPG, png gives allSame false.
                        if (i > 0 && !base.equals(ApkFileUtils.getFileFormat(doingList[i].filePath), true)) {
                            allSame = false
                        }
                    }
                    if (!allSame) {
                        findViewById<TextView>(R.id.tv_bf_size).text =
                            "转换后格式:" + ApkFileUtils.getImageFormats()[transIndex].uppercase(Locale.getDefault())
                        findViewById<TextView>(R.id.tv_after_size).text = ""
                    } else {
                        findViewById<TextView>(R.id.tv_bf_size).text = "转换前格式:" + base.uppercase(Locale.getDefault())
                        findViewById<TextView>(R.id.tv_after_size).text =
                            "转换后格式:" + ApkFileUtils.getImageFormats()[transIndex].uppercase(Locale.getDefault())
                    }
                } else {
                    compressModel(doingList[0])
                }
            }
        }

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            // Setting cancelled makes compressModel, transcodeModel and showResultView return
            // early, and keeps a video job's next step from starting, which ends any running chain.
            cancelled = true
            // Only the video path uses FFmpeg, so only single mode stops it. Every FFmpeg process
            // runs through RxFFmpegInvoke, so exit() stops the strip, remux or compression.
            if (singleMode) RxFFmpegInvoke.getInstance().exit()
            exitAndCleanup()
        }

        // The files are kept on this path; only cancel or close deletes them.
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            if (singleMode) {
                // In single mode only outputPath is handed to MediaUtils.m; in list mode each
                // item's desFilePath is.
                MediaUtils.m(activity, outputPath)
            } else {
                doingList.forEach { MediaUtils.m(this@CompressResultActivity, it.desFilePath) }
            }
            // The caller receives RESULT_OK only from this button.
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Closing deletes outputs like cancel, but leaves cancelled unset and does not stop FFmpeg.
     */
    override fun onCloseRequested() {
        exitAndCleanup()
    }

    private fun exitAndCleanup() {
        // Outputs are deleted on a background thread while finish() runs at once. Items that never
        // finished have no desFilePath to remove, and a source passed through as its own output is
        // kept. The video output and the muted temporary file may be unfinished, so they go too.
        thread {
            doingList.forEach { if (it.desFilePath != it.filePath) FileUtils.deleteFile(it.desFilePath) }
            FileUtils.deleteFile(outputPath)
            FileUtils.deleteFile(muteTmp)
        }
        finish()
    }

    private fun showResultView() {
        // After a cancel the summary is never shown, even if a job finishes late; its output is
        // removed as the cancel removed the others.
        if (cancelled) {
            exitAndCleanup()
            return
        }
        val beforeSize: Long
        val afterSize: Long
        if (singleMode) {
            beforeSize = FileUtils.getFileSize(File(doingList[0].filePath))
            afterSize = FileUtils.getFileSize(File(outputPath))
        } else {
            beforeSize = doingList.sumOf { FileUtils.getFileSize(File(it.filePath)) }
            // An item without desFilePath counts at its original size. E.g. sources of 300 KB and
            // 200 KB with only the first compressed to 100 KB give before 500 KB and after 300 KB.
            afterSize = doingList.sumOf { model ->
                if (model.desFilePath.isNullOrEmpty()) FileUtils.getFileSize(File(model.filePath))
                else FileUtils.getFileSize(File(model.desFilePath))
            }
        }
        // Conversion keeps the format labels set in init instead of sizes.
        if (!toTrans) {
            findViewById<TextView>(R.id.tv_bf_size).text = "压缩前:" + FileUtils.formatSize(beforeSize)
            findViewById<TextView>(R.id.tv_after_size).text = "压缩后:" + FileUtils.formatSize(afterSize)
        }
        // The summary slides up from the bottom over 200 ms.
        QMUIViewHelper.slideIn(findViewById<NestedScrollView>(R.id.scr_finish), 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
        rotation?.cancel()
        // The muted temporary file has been read by the job that used it.
        FileUtils.deleteFile(muteTmp)
    }

    /**
     * Conversion of the single video runs on a new thread; with no audio, stripping comes first
     * and its muted file becomes the remux input.
     */
    private fun resolveOutput() {
        thread {
            val model = doingList[0]
            // An existing desFilePath is preferred over the source as input.
            val input = if (model.desFilePath.isNullOrEmpty()) model.filePath else model.desFilePath
            if (hasVoice) {
                remuxVideo(input)
            } else {
                stripAudio(input) { remuxVideo(it) }
            }
        }
    }

    private fun remuxVideo(input: String) {
        val model = doingList[0]
        // formatIndex picks the target container, and thus the output extension.
        videoFormat = ApkFileUtils.getVideoFormats()[model.formatIndex]
        outputPath = App.getContext().videoDir + "/" + FileUtils.generateName() + "." + videoFormat
        com.coder.ffmpeg.jni.a.a(input, 1)
        com.coder.ffmpeg.jni.a.a(input, 2)
        com.coder.ffmpeg.jni.a.a(input, 4)
        // Both streams are stream-copied, so only the container changes and nothing is re-encoded;
        // -y overwrites an existing file.
        val cmd = arrayOf("ffmpeg", "-y", "-i", input, "-vcodec", "copy", "-acodec", "copy", outputPath)
        com.coder.ffmpeg.jni.a.b(cmd, createFfmpegListener())
    }

    /**
     * Only completion is handled: the output is recorded and the bar filled as one step before the
     * summary.
     */
    private fun createFfmpegListener() = object : com.coder.ffmpeg.a.a() {
        override fun onComplete() {
            doingList[0].desFilePath = outputPath
            runOnUiThread { animateProgress(1, 1) { showResultView() } }
        }
    }

    private fun updateDesPath(index: Int, path: String) {
        doingList[index].desFilePath = path
    }

    private fun startCompress() {
        val model = doingList[0]
        // As in resolveOutput, an earlier output wins over the source.
        var input = if (model.desFilePath.isNullOrEmpty()) model.filePath else model.desFilePath
        videoFormat = ApkFileUtils.getVideoFormats()[model.formatIndex]
        outputPath = App.getContext().videoDir + "/VID_COMPRESS_" + FileUtils.generateName() + "." + videoFormat
        // Integer division truncates: 3999 becomes 3 and takes the copy path, while 4000 becomes 4
        // and is compressed.
        val durationSec = ApkFileUtils.getVideoDuration(input) / 1000
        // Clips shorter than four seconds are copied rather than compressed
        if (durationSec < 4) {
            thread {
                if (hasVoice) {
                    FileUtils.copyFile(input, outputPath)
                    runOnUiThread {
                        // A copy is a single step, so the bar runs 0 to 100% before the output is
                        // recorded.
                        animateProgress(1, 1) {
                            doingList[0].desFilePath = outputPath
                            showResultView()
                        }
                    }
                } else {
                    // Without audio even a short clip is stripped and then compressed rather than
                    // copied.
                    stripAudio(input) { compressVideo(it) }
                }
            }
        } else {
            if (hasVoice) {
                compressVideo(input)
            } else {
                stripAudio(input) { compressVideo(it) }
            }
        }
    }

    private fun stripAudio(input: String, listener: (String) -> Unit) {
        muteTmp = App.getContext().videoDir + "/" + FileUtils.generateName() + "." + videoFormat
        // -an drops the audio while -vcodec copy keeps the video stream unchanged.
        val cmd = "-i $input -vcodec copy -an $muteTmp"
        b.a(input).let { d.c.c(cmd, it, StripCallback(listener, muteTmp)) }
    }

    private fun compressVideo(input: String) {
        val model = doingList[0]
        // compressIndex is passed through as the level argument.
        val level = model.compressIndex
        val callback = object : h_2.a {
            override fun onStart() {}

            override fun onProgress(percent: Float) {
                runOnUiThread {
                    // Without audio, the first half of the bar was used by stripping the audio track
                    if (!hasVoice) {
                        // E.g. 60% of compression shows as 60 / 2 + 50 = 80%.
                        findViewById<TextView>(R.id.tv_percent).text = "${(percent / 2).toInt() + 50}%"
                    } else {
                        findViewById<TextView>(R.id.tv_percent).text = "${percent.toInt()}%"
                    }
                }
            }

            // Unlike onProgress this does not post to the UI thread; the output is recorded before
            // the summary reads it.
            override fun onSuccess() {
                doingList[0].desFilePath = outputPath
                showResultView()
            }

            // On failure a toast is shown and the screen closes without deleting outputPath or
            // muteTmp.
            override fun a() {
                Toast.makeText(this@CompressResultActivity, "视频压缩失败", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        // The "bit" extra defaults to 1.0.
        val quality = intent.getFloatExtra("bit", 1.0f)
        h_2.a(input, outputPath, level, quality, callback)
    }

    private fun startRotation(v: View) {
        // One turn every 2 s, repeated until showResultView cancels it.
        with(ObjectAnimator.ofFloat(v, "rotation", 0f, 359f)) {
            rotation = this
            duration = 2000
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    /**
     * Animates the label over the slice of 0–100 that step index of total owns, over 500 ms. E.g.
     * index 2 of 4 gives base 25 and increment 25, so the label runs 25 to 50. Integer division
     * can stop short of 100: index 3 of 3 gives base 66 and increment 33, ending at 99.
     */
    private fun animateProgress(index: Int, total: Int, onComplete: () -> Unit) {
        val base = (index - 1) * 100 / total
        val increment = 100 / total
        with(ObjectAnimator.ofInt(0, 10)) {
            duration = 500
            addUpdateListener {
                val v = it.animatedValue as Int
                val curr = base + increment * v / 10
                findViewById<TextView>(R.id.tv_percent).text = "$curr%"
                // onComplete runs inside the last update, so the next step or the summary starts
                // from the animator callback.
                if (v == 10) onComplete()
            }
            start()
        }
    }

    private fun compressModel(model: CompressModel) {
        if (cancelled) return
        // Target size for ImageCompressor; it defaults to 10.
        val targetSize = intent.getIntExtra("compress_index", 10)
        val origPath = model.filePath
        // Without a dot, lastIndexOf gives -1 and the whole path becomes the extension.
        val ext = origPath.substring(origPath.lastIndexOf(".") + 1)
        val format = formatFromExtension(model.filePath)
        coroutineScope.launch(Dispatchers.IO) {
            val targetPath = App.getContext().imageDir + "/" + FileUtils.generateName() + "." + ext
            // The callback records the output at the current cursor and then advances it, so
            // compressNum is already the finished count when the animation reads it.
            ImageCompressor.compressAndSave(model.filePath, format, targetSize, targetPath) { path, _ ->
                updateDesPath(compressNum, path)
                compressNum++
            }
            withContext(Dispatchers.Main) {
                animateProgress(compressNum, doingList.size) {
                    // Each item is started from the previous item's animation end, so only one
                    // image is worked on at a time.
                    if (compressNum == doingList.size) showResultView() else compressModel(doingList[compressNum])
                }
            }
        }
    }

    /**
     * Matching ignores case; every other extension is encoded as JPEG.
     */
    private fun formatFromExtension(path: String): Bitmap.CompressFormat = when {
        path.endsWith(".png", true) -> Bitmap.CompressFormat.PNG
        path.endsWith(".webp", true) -> Bitmap.CompressFormat.WEBP
        else -> Bitmap.CompressFormat.JPEG
    }

    private fun transcodeModel(model: CompressModel) {
        if (cancelled) return
        val targetFormat = model.resultFormat
        // A source already in the target format is not rewritten and only advances the cursor.
        if (model.filePath.endsWith(targetFormat, true)) {
            animateProgress(++transformIndex, doingList.size) {
                if (transformIndex == doingList.size) {
                    // Only a skipped last item gets its source recorded as desFilePath;
                    // exitAndCleanup keeps such a file because it equals filePath.
                    updateDesPath(transformIndex - 1, model.filePath)
                    showResultView()
                } else {
                    transcodeModel(doingList[transformIndex])
                }
            }
        } else {
            thread {
                val targetPath = App.getContext().imageDir + "/" + FileUtils.generateName() + "." + targetFormat
                // formatIndex 3 goes through compressKeepFormat, and progress is posted after that
                // call returns.
                if (model.formatIndex == 3) {
                    ImageCompressor.compressKeepFormat(model.filePath, targetPath) { path, _ ->
                        updateDesPath(transformIndex, path)
                        transformIndex++
                    }
                    runOnUiThread {
                        animateProgress(transformIndex, doingList.size) {
                            if (transformIndex == doingList.size) showResultView() else transcodeModel(doingList[transformIndex])
                        }
                    }
                } else {
                    // Indexes 0 and 2 both map to JPEG; any index not listed maps to PNG.
                    val compressFormat = when (model.formatIndex) {
                        4 -> Bitmap.CompressFormat.WEBP
                        2 -> Bitmap.CompressFormat.JPEG
                        1 -> Bitmap.CompressFormat.PNG
                        0 -> Bitmap.CompressFormat.JPEG
                        else -> Bitmap.CompressFormat.PNG
                    }
                    // Here the progress step is posted from inside the result callback, not after
                    // compressTo returns.
                    ImageCompressor.compressTo(model.filePath, targetPath, compressFormat) { path, _ ->
                        updateDesPath(transformIndex, path)
                        transformIndex++
                        runOnUiThread {
                            animateProgress(transformIndex, doingList.size) {
                                if (transformIndex == doingList.size) showResultView() else transcodeModel(doingList[transformIndex])
                            }
                        }
                    }
                }
            }
        }
    }
}
