/*
 * Lists APK files found in shared storage, lets the user select some, and deletes the selected
 * ones once an ad closes. When all-files access is granted, scanApks calls scanDirectory on a
 * worker thread, then sorts apkPaths by modification time on the UI thread and passes it to the
 * adapter. The sort row flips sortAscending and re-sorts the adapter's own list. The loading flag
 * is shared by scanning and sorting, so neither starts during a scan. Deletion starts from
 * onAdClosed, not from the next button.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.Manifest
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.doris.media.picker.utils.PermissionUtils
import com.quamedex.sdjiefqo.kbdwry.App
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.ApksAdapter
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

import com.hjq.permissions.XXPermissions

import jzfd.sdjiefqo.kbdwry.R
import kotlinx.android.synthetic.main.activity_clear_apks.*

import java.io.File
import kotlin.concurrent.thread

class ClearApksActivity : AdActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_clear_apks
    }

    /**
     * Filled by scanDirectory on the worker thread, and read on the UI thread only after that walk
     * has finished.
     */
    val apkPaths = ArrayList<String>()
    private lateinit var emptyView: View
    private var adapter = ApksAdapter()
    /**
     * false means newest first; both the sort after a scan and sortByModifiedTime read it.
     */
    private var sortAscending = false
    /**
     * True for the whole scan; it blocks a second scan and any re-sort until the scan's UI
     * callback clears it.
     */
    private var loading = false

    override fun init() {
        initViews()
    }

    private fun initViews() {
        topBar.setTitle("选择安装包")
        findViewById<LinearLayout>(R.id.ll_sort).setOnClickListener {
            // Clicks during a scan are ignored, so the arrow icon and sortAscending keep matching
            // the list on screen.
            if (!loading) {
                sortAscending = !sortAscending
                if (!sortAscending) {
                    findViewById<ImageView>(R.id.img_sort_arr).setImageResource(R.mipmap.arr_top) // 上
                } else {
                    findViewById<ImageView>(R.id.img_sort_arr).setImageResource(R.mipmap.arr_down) // 下
                }
                sortByModifiedTime()
            }
        }
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUIAlphaImageButton>(R.id.ib_next).setOnClickListener {
            // Nothing is deleted here; with a selection, showAd is called, and deletion runs later
            // from onAdClosed.
            if (adapter.getSelectedPaths().size <= 0) {
                Toast.makeText(context, "请选择需删除的安装包~", Toast.LENGTH_SHORT).show()
            } else {
                showAd()
            }
        }
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_no_permision, null)
        findViewById<RecyclerView>(R.id.recycler_list_file).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_list_file).adapter = adapter
        adapter.setCheckAll(true)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.toggleSelection(position)
            // The count label is recomputed from the adapter's selection after every toggle.
            findViewById<TextView>(R.id.iv_text_select_num).text = adapter.getSelectedPaths().size.toString()
        }
        // With all-files access already granted, the scan starts at once; otherwise tapping the
        // empty view asks for the permission and scans once it is granted.
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            scanApks()
        } else {
            adapter.setEmptyView(emptyView)
            emptyView.setOnClickListener {
                PermissionUtils.requestPermission(supportFragmentManager, this, App.getContext().getString(R.string.permission_storage), object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        scanApks()
                    }

                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }
        }
    }

    private fun scanApks() {
        if (loading) return
        // Cleared before each walk, so paths from an earlier scan are not listed twice.
        apkPaths.clear()
        loading = true
        showDefaultTipDialog()
        val externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        // The parent of the public Movies folder is the shared storage root, so the walk covers
        // the whole shared tree.
        val path = externalStoragePublicDirectory.parent
        thread {
            scanDirectory(path)
            runOnUiThread {
                dismissTipDialog()
                // The list follows the sort state: oldest first when ascending, else newest first.
                apkPaths.sortWith(if (sortAscending) AscendingModifiedComparator() else AscendingModifiedComparator().reversed())
                loading = false
                if (apkPaths.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                }
                // The adapter is given the apkPaths list itself.
                adapter.setList(apkPaths)
            }
        }
    }

    private fun sortByModifiedTime() {
        // Sorts the adapter's own list in place; empty and single-item lists are left unchanged.
        var list = adapter.data
        if (list.size > 1) {
            list.sortWith(object : Comparator<String> {
                override fun compare(o1: String, o2: String): Int {
                    // sortAscending is read on each comparison, and ascending puts older files
                    // first. A missing file reports lastModified 0, so it sorts as the oldest.
                    return if (sortAscending) {
                        File(o1).lastModified().compareTo(File(o2).lastModified())
                    } else {
                        File(o2).lastModified().compareTo(File(o1).lastModified())
                    }
                }
            })
            adapter.setList(list)
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posted to topBar, so deletion starts on the UI thread after the ad callback returns.
        topBar.post { deleteSelectedApks() }
    }

    private fun deleteSelectedApks() {
        // Selection and list are captured on the UI thread before the worker starts, so the
        // filtering uses the state from when the ad closed.
        val selected = adapter.getSelectedPaths()
        val apkPaths = adapter.data
        val newList = ArrayList<String>()
        thread {
            for (path in selected) {
                FileUtils.deleteFile(path)
            }
            runOnUiThread {
                // The list is rebuilt from the selection, not from delete results. A path is kept
                // only if it equals no selected path, so 5 listed with 2 selected leaves 3.
                for (path in apkPaths) {
                    var deleted = false
                    for (deletePath in selected) {
                        if (path.equals(deletePath)) {
                            deleted = true
                        }
                    }
                    if (!deleted) {
                        newList.add(path)
                    }
                }
                // Only the empty case touches the no-data panel here.
                if (newList.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                }
                adapter.setList(newList)
                findViewById<TextView>(R.id.iv_text_select_num).text = "0"
                Toast.makeText(this, "清理成功~", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun scanDirectory(path: String) {
        val file = File(path)

        if (file.isDirectory) {
            // A directory whose listing returns null ends that branch.
            val files = file.listFiles() ?: return

            for (child in files) {
                // Hidden entries (names starting with a dot) and any entry named exactly Android
                // are skipped, with everything below them.
                if (!child.name.startsWith(".") && !child.name.equals("Android")) {
                    scanDirectory(child.absolutePath)
                }
            }
        } else if (path.endsWith(".apk", ignoreCase = true)) {
            apkPaths.add(path)
        }
    }

}
