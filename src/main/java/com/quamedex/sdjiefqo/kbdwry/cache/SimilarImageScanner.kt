package com.quamedex.sdjiefqo.kbdwry.cache

import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.model.MediaModel
import com.quamedex.sdjiefqo.kbdwry.App
import com.quamedex.sdjiefqo.kbdwry.entity.ClearResembleModel

import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

object SimilarImageScanner {
    private var scanning = false
    private var done = false;
    private val resultLiveData = MutableLiveData<Boolean>()
    val models = ArrayList<ClearResembleModel>()
    private fun getPixels(bitmap: Bitmap): IntArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels
    }

    /**
     * Share of positions with exactly equal ARGB values, rounded to two decimals. E.g. 3 equal
     * pixels out of 4 give 0.75, and 504 out of 1000 gives 0.50.
     */
    private fun computeSimilarity(bitmap1: Bitmap, bitmap2: Bitmap): Double {
        val pixels1 = getPixels(bitmap1)
        val pixels2 = getPixels(bitmap2)

        var samePixelCount = 0
        val totalPixels = pixels1.size.coerceAtMost(pixels2.size)

        if (totalPixels == 0) return 0.0

        // Only indices present in both arrays are compared, so images of different sizes are
        // compared over the shorter pixel array.
        for (i in pixels1.indices) {
            if (i < pixels1.size && i < pixels2.size) {
                if (pixels1[i] == pixels2[i]) {
                    samePixelCount++
                }
            }
        }

        val similarityScore = samePixelCount.toDouble() / totalPixels

        // Fixed locale so the decimal separator can always be parsed back
        return "%.2f".format(Locale.US, similarityScore).toDouble()
    }

    fun getResultLiveData(): MutableLiveData<Boolean> {
        return resultLiveData
    }

    /**
     * A repeat call never rescans. Once a scan has finished it only prunes deleted files from the
     * cached groups, and while one is running it returns without calling event.
     */
    fun scanSimilar(event: (ArrayList<ClearResembleModel>) -> Unit) {
        if (scanning) {
            if (done) {
                thread {
                    removeMissingFiles(event)
                }
            }
            return
        }

        MediaUtils.i(App.getContext()) {
            scanning = true;
            models.clear()
            thread {
                // sizes holds images already placed in a group, so they never start a new one.
                // sizes2 is the pool of candidates still to compare.
                val sizes = ArrayList<MediaModel>()
                val sizes2 = ArrayList<MediaModel>()
                sizes2.addAll(it)
                for (mediaModel in it) {
                    if (sizes.contains(mediaModel)) {
                        continue
                    }
                    val model = ClearResembleModel()
                    val b01 = ImageCompressor.decodeBitmap(mediaModel.path)
                    var flag = true
                    if (b01 != null) {
                        for (mediaModel2 in sizes2) {
                            if (mediaModel.path == mediaModel2.path) {
                                continue
                            }
                            val b02 = ImageCompressor.decodeBitmap(mediaModel2.path)
                            if (b02 == null) {
                                continue
                            }

                            val similarity = computeSimilarity(b01, b02)

                            // After rounding, a score must reach 0.51 to count, because 0.50 is
                            // not greater than 0.5.
                            if (similarity > 0.5) {
                                // The seed image joins its own group only on the first match, so
                                // groups always hold at least two paths.
                                if (flag) {
                                    flag = false
                                    model.imgs.add(mediaModel.path)
                                    sizes.add(mediaModel)
                                }
                                model.imgs.add(mediaModel2.path)
                                sizes.add(mediaModel2)
                            }
                        }

                        // Later seeds no longer compare against this image, so each pair is
                        // decoded and scored once from this side.
                        sizes2.remove(mediaModel)
                        if (model.imgs.isNotEmpty()) {
                            models.add(model)
                        }
                    }
                }
                done = true
                // postValue because this runs on the worker thread. event is also invoked off the
                // main thread.
                resultLiveData.postValue(done)
                event(models)
            }
        }
    }

    /**
     * Removes paths no longer on disk and drops groups left empty. A group reduced to one path is
     * kept.
     */
    @Synchronized
    fun removeMissingFiles(event: (ArrayList<ClearResembleModel>) -> Unit) {
        val list = ArrayList<ClearResembleModel>()
        models.forEach { item ->
            val mMissingList = ArrayList<String>()
            item.imgs.forEach { path ->
                if (!File(path).exists()) {
                    mMissingList.add(path)
                }
            }
            if (mMissingList.isNotEmpty()) {
                item.imgs.removeAll(mMissingList)
            }
            if (item.imgs.isEmpty()) {
                list.add(item)
            }
        }
        if (!list.isNullOrEmpty()) {
            models.removeAll(list)
        }
        event(models)
    }
}
