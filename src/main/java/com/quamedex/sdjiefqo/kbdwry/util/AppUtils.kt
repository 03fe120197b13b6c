package com.quamedex.sdjiefqo.kbdwry.util

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.hjq.permissions.XXPermissions
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils

object AppUtils {

    /**
     * Shared storage as [total, used, percent used] texts, e.g. ["64.00GB", "20.50GB", "32%"].
     */
    @JvmStatic
    fun getStorageInfo(context: Context?): Array<String> {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        val total = stat.totalBytes
        val used = total - stat.availableBytes
        val percent = if (total > 0) used * 100 / total else 0
        return arrayOf(FileUtils.formatSize(total), FileUtils.formatSize(used), "$percent%")
    }

    /**
     * Whether the media of [type] (1 images, 2 videos) can be read: all-files access, or the media permission of
     * that type.
     */
    @JvmStatic
    fun checkPermission(context: Context?, type: Int): Boolean {
        val media = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> Manifest.permission.READ_EXTERNAL_STORAGE
            type == 2 -> Manifest.permission.READ_MEDIA_VIDEO
            else -> Manifest.permission.READ_MEDIA_IMAGES
        }
        return XXPermissions.isGranted(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE) ||
                XXPermissions.isGranted(context, media)
    }
}
