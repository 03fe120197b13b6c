/*
 * Lets the user pick files from a media grid, mirrors the picks in a horizontal strip, and packs
 * them into a zip archive in the app's save directory. initViews loads media only once
 * MANAGE_EXTERNAL_STORAGE is granted. loadMediaFiles fetches the list on a background thread and
 * fills the grid on the UI thread. Picks flow from mediaAdapter's listener into selectAdapter, and
 * deletions in the strip flow back. The Next button calls showAd; onAdClosed then asks for a name,
 * and compression runs on a single-thread executor that reports back through topBar.post.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.Manifest
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.PermissionUtils
import com.doris.media.picker.model.MediaModel
import com.hzy.libp7zip.P7ZipApi
import com.quamedex.sdjiefqo.kbdwry.App
import com.quamedex.sdjiefqo.kbdwry.R
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.MediaListAdapter
import com.quamedex.sdjiefqo.kbdwry.adapter.SelectListAdapter
import com.quamedex.sdjiefqo.kbdwry.cache.CommandBuilder
import com.quamedex.sdjiefqo.kbdwry.view.InputDialog
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_zip.*
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.concurrent.thread

class ZipActivity : AdActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_zip
    }

    private lateinit var mExecutor: ExecutorService
    private val mediaAdapter: MediaListAdapter = MediaListAdapter()
    private val selectAdapter: SelectListAdapter = SelectListAdapter()
    /**
     * initViews overwrites this with the "count" extra, which falls back to -1 when absent, before
     * bindListeners passes it to setMaxSelectCount.
     */
    private var maxSelectCount: Int = 1
    /**
     * When false, the list keeps the order MediaUtils returns; when true, it is sorted by
     * ascending lastModifed.
     */
    private var sortReversed = false

    /**
     * loadMediaIfPermitted sets this, and only the UI-thread callback in loadMediaFiles clears it,
     * so sort taps and repeat loads are ignored while a load is in flight.
     */
    private var loading = false

    private lateinit var emptyView: View

    private fun initViews() {
        maxSelectCount = intent.getIntExtra("count", -1)
        topBar.setTitle("选择文件")
        img_tips.setImageResource(R.mipmap.icon_tips_zip)
        mediaAdapter.setSingleChoice(true)

        // A single thread runs queued compress commands one after another; onDestroy shuts it
        // down.
        mExecutor = Executors.newSingleThreadExecutor()

        ll_sort.setOnClickListener {
            if (!loading) {
                sortReversed = !sortReversed
                if (!sortReversed) {
                    img_sort_arr.setImageResource(R.mipmap.arr_top)
                } else {
                    img_sort_arr.setImageResource(R.mipmap.arr_down)
                }
                loadMediaIfPermitted()
            }
        }

        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // At least one file must be in the strip; the ad flow then ends in onAdClosed, which opens
        // the name dialog.
        ib_next.setOnClickListener { _ ->
            if (selectAdapter.data.size <= 0) {
                Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showAd()
        }

        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_no_permision, null)

        recycler_list_file.layoutManager = GridLayoutManager(activity, 3)
        recycler_list_file.adapter = mediaAdapter

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        iv_select_pic_list.layoutManager = manager
        iv_select_pic_list.adapter = selectAdapter

        // Media passed in under "DATA" starts out selected in the grid.
        intent.getParcelableArrayListExtra<MediaModel>("DATA")?.let {
            mediaAdapter.setSelectedMedia(it)
        }

        // Without the permission, the empty view becomes a tap target that requests it, and
        // loading starts only from onGranted.
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            loadMediaIfPermitted()
        } else {
            mediaAdapter.setEmptyView(emptyView)
            emptyView.setOnClickListener {
                PermissionUtils.requestPermission(supportFragmentManager, this@ZipActivity, App.getContext().getString(R.string.permission_storage), object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        loadMediaIfPermitted()
                    }

                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }
        }
    }

    private fun loadMediaFiles() {
        showNonCancelableTipDialog("加载中...")

        thread {
            // The result list is sorted and handed to the adapter inside runOnUiThread, so views
            // are touched only on the main thread.
            MediaUtils.loadMedia(this) {runOnUiThread {
                dismissTipDialog()
                loading = false
                if (sortReversed) {
                    if (it.size > 1)
                        // Example: lastModifed values 30, 10, 20 become 10, 20, 30, so the oldest
                        // file comes first.
                        it.sortWith(Comparator { o1, o2 -> compareValues(o1.lastModifed, o2.lastModifed) })
                }
                if (it.size == 0) {
                    ll_no_data.visibility = View.VISIBLE
                }
                mediaAdapter.setList(it)
                mediaAdapter.setEmptyView(emptyView)
            }}
        }
    }

    /**
     * Checking and setting the flag here keeps a second tap or a permission callback from starting
     * an overlapping load.
     */
    private fun loadMediaIfPermitted() {
        if (loading) return
        loading = true
        loadMediaFiles()
    }

    private fun bindListeners() {
        // Each selection change in the grid replaces the strip's contents and updates the count
        // label.
        mediaAdapter.setSelectionListener(object : MediaListAdapter.OnSelectionChangedListener {
            override fun onSelectionChanged(selectedMedia: ArrayList<MediaModel>) {
                iv_text_select_num.text = selectedMedia.size.toString()
                selectAdapter.setList(selectedMedia)
                selectAdapter.notifyDataSetChanged()
            }
        })
        mediaAdapter.setMaxSelectCount(maxSelectCount)

        selectAdapter.addChildClickViewIds(R.id.iv_select_delete)
        selectAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.iv_select_delete) {
                    // Removing from the strip's own list and then handing that list back to
                    // mediaAdapter keeps the grid's selection in step with the strip.
                    val list = adapter.data as ArrayList<MediaModel>
                    list.removeAt(position)
                    selectAdapter.setList(list)
                    selectAdapter.notifyDataSetChanged()
                    mediaAdapter.setSelectedMedia(list)
                    mediaAdapter.notifyDataSetChanged()
                    iv_text_select_num.text = "${list.size}"
                }
            }
        })
    }

    override fun init() {
        initViews()
        bindListeners()
    }

    override fun onDestroy() {
        mExecutor.shutdown()
        super.onDestroy()
    }


    override fun onAdClosed() {
        super.onAdClosed()
        // Posting defers the dialog until the UI thread's current work, including the ad-close
        // callback, has finished.
        topBar.post {
            showInputDialog()
        }
    }


    private fun compressFiles(executor: ExecutorService,srcFile: String,zipPath:String,zipFileName:String,zipSuffix:String) {
        showNonCancelableTipDialog("压缩中...")
        // The output path is joined by hand, e.g. saveDir "/s", name "a" and suffix "zip" give
        // "/s/a.zip".
        val command = CommandBuilder.buildCommand(srcFile, zipPath+"/"+zipFileName+"."+zipSuffix, zipSuffix)
        executeCompressCommand(executor, command,zipSuffix,zipFileName,zipPath)
    }

    private fun executeCompressCommand(executor: ExecutorService, command: String,zipSuffix:String,zipFileName:String,zipPath:String) {
        executor.submit {
            // This blocks the executor thread; a result of 0 counts as success and closes the
            // activity, while any other value leaves it open with an error toast.
            val result = P7ZipApi.executeCommand(command)
            topBar.post {
                if (result!=0){
                    Toast.makeText(this,"压缩文件中有不支持压缩文件",Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(this,"压缩成功",Toast.LENGTH_SHORT).show()
                    finish()
                }
                // The progress dialog is dismissed on both outcomes.
                dismissTipDialog()
            }
        }
    }

    private fun showInputDialog() {
        val inputDialog = InputDialog(this, "输入文件名称", "输入文件名称", "")
        inputDialog.setListener(object : InputDialog.Listener {
            override fun onSure(txt: String) {
                val app = App.getContext()
                val saveDir = app.getSavePath()

                // the archive is written as "<name>.zip", so that is the file to check
                if (File(saveDir, "$txt.zip").exists()) {
                    Toast.makeText(this@ZipActivity, "已存在相同名称文件~", Toast.LENGTH_SHORT).show()
                } else {
                    val list = selectAdapter.data
                    var srcFile = ""
                    for (i in list.indices) {
                        val mediaModel= list[i]
                        // Each path is appended after the literal "' '", so paths /a and /b give
                        // "' '/a' '/b"; CommandBuilder receives the string in that form.
                        srcFile = "$srcFile' '${mediaModel.path}"
                    }
                    // The suffix is always "zip", which matches the name checked for an existing
                    // file above.
                    compressFiles(mExecutor, srcFile, saveDir, txt, "zip")

                    // The dialog is dismissed only when the name is free, so after the
                    // duplicate-name toast the user can type another name.
                    inputDialog.dismiss()

                }
            }
        })
        inputDialog.show()
    }

}
