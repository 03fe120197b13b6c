package com.quamedex.sdjiefqo.kbdwry.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Encodes images with Bitmap.compress. quality is the number the callers pass (0..100, e.g. compressNum × slider
 * step); PNG ignores it.
 */
object ImageCompressor {

    interface SaveListener {
        fun onCompressed(srcPath: String?, dstPath: String?)
    }

    /** A copy small enough to compare pixels (longest side at most 256 px); null when the file is not an image. */
    fun decodeBitmap(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 256) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /** Bytes the image would take encoded as [format] at [quality]; 0 when it cannot be decoded. */
    fun getCompressedSize(path: String, format: Bitmap.CompressFormat, quality: Int): Long {
        val bitmap = BitmapFactory.decodeFile(path) ?: return 0
        val out = ByteArrayOutputStream()
        bitmap.compress(format, quality.coerceIn(0, 100), out)
        return out.size().toLong()
    }

    fun compressToFile(path: String, format: Bitmap.CompressFormat, quality: Int, savePath: String, listener: SaveListener) {
        encode(path, format, quality, savePath)
        listener.onCompressed(path, savePath)
    }

    /** Encodes into [targetPath], then calls [done] with that path and its size. */
    fun compressAndSave(path: String, format: Bitmap.CompressFormat, quality: Int, targetPath: String, done: (String, Long) -> Unit) {
        done(targetPath, encode(path, format, quality, targetPath))
    }

    /** Re-encodes in the source's own format (from its extension) into [targetPath]. */
    fun compressKeepFormat(path: String, targetPath: String, done: (String, Long) -> Unit) {
        val format = when {
            path.endsWith(".png", true) -> Bitmap.CompressFormat.PNG
            path.endsWith(".webp", true) -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
        done(targetPath, encode(path, format, 100, targetPath))
    }

    /** Converts into [format] at full quality. */
    fun compressTo(path: String, targetPath: String, format: Bitmap.CompressFormat, done: (String, Long) -> Unit) {
        done(targetPath, encode(path, format, 100, targetPath))
    }

    private fun encode(path: String, format: Bitmap.CompressFormat, quality: Int, targetPath: String): Long {
        val bitmap = BitmapFactory.decodeFile(path) ?: return 0
        FileOutputStream(targetPath).use { bitmap.compress(format, quality.coerceIn(0, 100), it) }
        return File(targetPath).length()
    }
}
