/*
 * Lists large media files so the user can pick some and delete them. setupViews wires the sort
 * row, the back and next buttons and item taps. It then calls scanFiles at once if
 * MANAGE_EXTERNAL_STORAGE is held, or after the permission is granted from the empty view.
 * scanFiles keeps items over 1.5 MiB, and filterLargeFiles appends items over 10 MiB from a second
 * callback, optionally sorts, and hands the list to the adapter on the UI thread. After an ad
 * closes, the selected files are deleted on a worker thread and the scan runs again.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.Manifest
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.PermissionUtils
import com.doris.media.picker.model.MediaModel
import com.quamedex.sdjiefqo.kbdwry.App
import com.quamedex.sdjiefqo.kbdwry.R
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.BigSizeFileAdapter
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import com.hjq.permissions.XXPermissions

import kotlin.concurrent.thread

// 大文件清理
class ClearBigFileActivity : AdActivity() {
    private var sorting = false
    /**
     * When false, items keep the order the callbacks deliver them in; when true, items are sorted
     * by lastModifed ascending.
     */
    private var sortAscending: Boolean = false

    private val adapter = BigSizeFileAdapter()
    private lateinit var emptyView: View

    override fun init() {
        setupViews()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_clear_big_file
    }

    private fun setupViews() {
        // Set title
        val topBar: QMUITopBarLayout = findViewById(R.id.topBar)
        topBar.setTitle("选择文件")

        val ll_sort: LinearLayout = findViewById(R.id.ll_sort)
        ll_sort.setOnClickListener(object  : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!sorting) {
                    // The first tap turns false into true, so the icon becomes arr_down and the
                    // rescan sorts the list; the next tap restores arr_top and unsorted order.
                    sortAscending = !sortAscending
                    if (!sortAscending) {
                        val img_sort_arr: ImageView = findViewById(R.id.img_sort_arr)
                        img_sort_arr.setImageResource(R.mipmap.arr_top)
                    } else {
                        val img_sort_arr: ImageView = findViewById(R.id.img_sort_arr)
                        img_sort_arr.setImageResource(R.mipmap.arr_down)
                    }
                    scanFiles()
                }
            }
        })

        // Set up back button click listener
        topBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        val ib_next: QMUIAlphaImageButton = findViewById(R.id.ib_next)
        ib_next.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var selectedFiles = adapter.getSelectedFiles()
                // Nothing is deleted here; a non-empty selection only triggers showAd, and
                // onAdClosed deletes whatever is selected at that later point.
                if (selectedFiles.size <= 0) {
                    Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show()
                    return
                }
                showAd()
            }
        })

        // Set up RecyclerView
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_no_permision, null)

        val fileList : RecyclerView = findViewById(R.id.recycler_list_file)
        fileList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        fileList.adapter = adapter
        adapter.setCheckAll(true)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The toggle uses the activity's adapter field, not the callback parameter of the
                // same name, and the counter is then rebuilt from the whole selection, so three
                // selected items show "3".
                this@ClearBigFileActivity.adapter.toggleSelection(position)
                var iv_text_select_num : TextView = findViewById(R.id.iv_text_select_num)
                val selectedFiles = this@ClearBigFileActivity.adapter.getSelectedFiles()
                iv_text_select_num.setText("" + selectedFiles.size)
            }
        })

        // Without the permission, the scan is deferred: the adapter shows emptyView, and tapping
        // it requests the permission and scans only in onGranted.
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            scanFiles()
        } else {
            adapter.setEmptyView(emptyView)
            emptyView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    PermissionUtils.requestPermission(supportFragmentManager, this@ClearBigFileActivity,
                        App.getContext().getString(R.string.permission_storage),
                        object : PermissionUtils.PermissionCallback {
                            override fun onGranted() {
                                scanFiles()
                            }
                        },
                        Manifest.permission.MANAGE_EXTERNAL_STORAGE
                    )
                }
            })
        }
    }

    private fun scanFiles() {
        showDefaultTipDialog()
        // The gathering runs on a new thread so the UI thread stays free; the dialog shown above
        // is dismissed in filterLargeFiles once results reach the UI thread.
        thread { // 扫描超过1.5M的文件
            var largeFiles : ArrayList<MediaModel> = arrayListOf()
            MediaUtils.i(this@ClearBigFileActivity
            ) { media: ArrayList<MediaModel> ->
                for (model in media) {
                    // The threshold is 1.5 × 1024 × 1024 = 1,572,864 bytes, compared as a double,
                    // so a 2,000,000-byte item is kept and a 1,500,000-byte item is dropped.
                    if (model.size > 1.5 * 1024 * 1024) {
                        largeFiles.add(model)
                    }
                }

                // The partly filled list is passed on rather than shown, because the second pass
                // still appends to it.
                filterLargeFiles(largeFiles)
            }
        }
    }

    private fun filterLargeFiles(largeFiles : ArrayList<MediaModel>) {
        MediaUtils.k(this@ClearBigFileActivity
        ) { videoList ->
            val largeVideos = mutableListOf<MediaModel>()
            for (model in videoList) {
                // 10 × 1024 × 1024 = 10,485,760 bytes; only items strictly above it are appended.
                if (model.size > 10 * 1024 * 1024) { // 大于10M的视频文件
                    largeVideos.add(model)
                }
            }

            // From here on, list changes and view updates run on the UI thread, which also closes
            // the dialog opened in scanFiles.
            runOnUiThread {
                dismissTipDialog()

                if (largeVideos.size > 0) {
                    largeFiles.addAll(largeVideos)
                }

                // 显示大文件清理列表
                if (largeFiles.size == 0) {
                    // The no-data view is shown only when both passes found nothing, and it is
                    // hidden otherwise so a later non-empty scan clears it.
                    val ll_no_data: LinearLayout = findViewById(R.id.ll_no_data)
                    ll_no_data.setVisibility(View.VISIBLE)
                } else {
                    val ll_no_data: LinearLayout = findViewById(R.id.ll_no_data)
                    ll_no_data.setVisibility(View.GONE)
                }

                // Sorting is only applied when the toggle is on. The list is copied, sorted and
                // refilled so that largeFiles stays the instance passed to the adapter.
                if (sortAscending && largeFiles.size > 1) {
                    var sortedFiles = largeFiles.toMutableList()
                    sortedFiles.sortWith(ModifiedTimeComparator())
                    largeFiles.clear()
                    largeFiles.addAll(sortedFiles)
                }

                // An empty list still replaces the previous contents, so deleted files disappear
                // after a rescan.
                adapter.setList(largeFiles)
            }
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()
        val topBar: QMUITopBarLayout = findViewById(R.id.topBar)
        // The selection is read on the UI thread through post, then each path is deleted on a
        // worker thread so file I/O stays off the UI thread.
        topBar.post(object : Runnable{
            override fun run() {
                var selectedFiles = adapter.getSelectedFiles()
                thread {
                    selectedFiles.forEach { item ->
                        FileUtils.deleteFile(item.path)
                    }

                    // Back on the UI thread, a fresh scan rebuilds the list without the deleted
                    // files, and the counter is reset to 0 to match.
                    runOnUiThread(object: Runnable{
                        override fun run() {
                            scanFiles()

                            var iv_text_select_num : TextView = findViewById(R.id.iv_text_select_num)
                            iv_text_select_num.setText("0")

                            Toast.makeText(this@ClearBigFileActivity, "清理成功~", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
        })
    }
}
