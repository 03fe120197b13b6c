/*
 * Groups images whose pixels mostly match and keeps the groups in the shared models list.
 * scanSimilar runs a background pass that decodes each image through ImageCompressor and compares
 * it with the others via computeSimilarity. Matches above 0.5 are collected into
 * ClearResembleModel groups, and then done is posted to resultLiveData and event is called. A
 * later call after a finished scan does not rescan; it runs removeMissingFiles, which prunes
 * deleted paths and emptied groups before calling event. The scanning flag is never cleared in
 * this object.
 */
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
    /**
     * Set when grouping ends; it lets later calls refresh the saved groups instead of returning
     * with no callback.
     */
    private var done = false;
    private val resultLiveData = MutableLiveData<Boolean>()
    /**
     * Each group holds its seed image path first, then every path matched to it.
     */
    val models = ArrayList<ClearResembleModel>()
    private fun getPixels(bitmap: Bitmap): IntArray {
        // Row-major pixel values, width times height entries; the stride equals the width, so rows
        // are packed with no gap.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels
    }

    private fun computeSimilarity(bitmap1: Bitmap, bitmap2: Bitmap): Double {
        val pixels1 = getPixels(bitmap1)
        val pixels2 = getPixels(bitmap2)

        var samePixelCount = 0
        // Pixels are paired by flat index, so bitmaps of different sizes are compared only over
        // the shorter array, and a 10x10 against a 20x5 lines up by index, not by position.
        val totalPixels = pixels1.size.coerceAtMost(pixels2.size)

        if (totalPixels == 0) return 0.0

        for (i in pixels1.indices) {
            if (i < pixels1.size && i < pixels2.size) {
                if (pixels1[i] == pixels2[i]) {
                    samePixelCount++
                }
            }
        }

        // For example, 63 equal pixels out of 100 give 0.63, while 504 of 1000 give 0.504, which
        // rounds to 0.50 and then fails the > 0.5 test in scanSimilar.
        val similarityScore = samePixelCount.toDouble() / totalPixels

        // Fixed locale so the decimal separator can always be parsed back
        return "%.2f".format(Locale.US, similarityScore).toDouble()
    }

    fun getResultLiveData(): MutableLiveData<Boolean> {
        return resultLiveData
    }

    fun scanSimilar(event: (ArrayList<ClearResembleModel>) -> Unit) {
        // While a scan is running but not done, the call returns without calling event.
        if (scanning) {
            if (done) {
                // A finished scan is not repeated; the saved groups are only checked against the
                // file system, on a new thread.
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
                // grouped holds images already placed in a group, so they never start a new one.
                // candidates is the pool still to compare.
                val grouped = ArrayList<MediaModel>()
                val candidates = ArrayList<MediaModel>()
                candidates.addAll(it)
                // Each image becomes a seed unless an earlier seed already grouped it, and it is
                // compared with every other remaining candidate.
                for (mediaModel in it) {
                    if (grouped.contains(mediaModel)) {
                        continue
                    }
                    val model = ClearResembleModel()
                    // An image that fails to decode never becomes a seed; as a candidate it is
                    // skipped.
                    val bitmap = ImageCompressor.decodeBitmap(mediaModel.path)
                    var firstMatch = true
                    if (bitmap != null) {
                        for (other in candidates) {
                            if (mediaModel.path == other.path) {
                                continue
                            }
                            val otherBitmap = ImageCompressor.decodeBitmap(other.path)
                            if (otherBitmap == null) {
                                continue
                            }

                            val similarity = computeSimilarity(bitmap, otherBitmap)

                            if (similarity > 0.5) {
                                // The seed path is added only on its first match, so a seed with
                                // no match above 0.5 creates no group.
                                if (firstMatch) {
                                    firstMatch = false
                                    model.imgs.add(mediaModel.path)
                                    grouped.add(mediaModel)
                                }
                                model.imgs.add(other.path)
                                grouped.add(other)
                            }
                        }

                        // Removing the seed stops later seeds from comparing back against it.
                        candidates.remove(mediaModel)
                        if (model.imgs.isNotEmpty()) {
                            models.add(model)
                        }
                    }
                }
                done = true
                // postValue is used because this runs on the worker thread; event is called on
                // that same thread.
                resultLiveData.postValue(done)
                event(models)
            }
        }
    }

    @Synchronized
    fun removeMissingFiles(event: (ArrayList<ClearResembleModel>) -> Unit) {
        val emptyGroups = ArrayList<ClearResembleModel>()
        models.forEach { item ->
            val missing = ArrayList<String>()
            item.imgs.forEach { path ->
                if (!File(path).exists()) {
                    missing.add(path)
                }
            }
            if (missing.isNotEmpty()) {
                item.imgs.removeAll(missing)
            }
            // A group left with no paths is dropped; a group with one remaining path is kept.
            if (item.imgs.isEmpty()) {
                emptyGroups.add(item)
            }
        }
        if (emptyGroups.isNotEmpty()) {
            models.removeAll(emptyGroups)
        }
        event(models)
    }
}
