/*
 * Lets the user pick images, videos or audio from storage, chosen by the "data_type" extra, and
 * either returns the picked items to the caller or, when opened with "clear_type" 1, deletes them.
 * loadMedia guards against overlapping loads with the loading flag and sends dataType to one of
 * three loaders. Each loader queries MediaUtils on a worker thread and fills mediaAdapter on the
 * UI thread. Selections in the grid are mirrored into the horizontal selectAdapter strip through a
 * listener, and removals from the strip are pushed back into the grid. Deletion and the
 * multi-select toggle both go through showAd; onAdClosed then carries out whichever action
 * actionType recorded and resets it.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.Manifest
import android.content.Intent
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
import com.quamedex.sdjiefqo.kbdwry.App
import com.quamedex.sdjiefqo.kbdwry.R
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.MediaListAdapter
import com.quamedex.sdjiefqo.kbdwry.adapter.SelectListAdapter
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper

import kotlinx.android.synthetic.main.activity_select_file.*

import kotlin.concurrent.thread

class SelectMediaActivity : AdActivity() {

    /**
     * Inflated with no parent in initViews and attached as mediaAdapter's empty view, both when
     * permission is missing at start and after every load.
     */
    private lateinit var emptyView: View

    /**
     * Flipped by the sort row; when true each loader sorts the result in place by lastModifed with
     * sortBy, and when false the list keeps the order it arrived in.
     */
    private var sortDesc = false

    /**
     * Set in loadMedia and cleared only inside a loader's UI callback, so a load request or a sort
     * tap made while a load is running is ignored.
     */
    private var loading = false
    /**
     * Flipped in onAdClosed each time actionType is 2; false means the selection strip has not
     * been slid in.
     */
    private var multiSelectMode = false

    private var clearType = -1 // 1代表清理文件页面跳转

    private var actionType = -1 // 1代表清理文件，2代表切换多选

    /**
     * Grid of all loaded items; selectAdapter below is the strip of chosen ones, kept in step by
     * the handlers in bindListeners.
     */
    private var mediaAdapter = MediaListAdapter()
    private var selectAdapter = SelectListAdapter()

    /**
     * 2 selects the video loader and 3 the audio loader; any other value selects images and also
     * sets the title and the cleanup mode.
     */
    private var dataType = 1
    private var maxCount = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_select_file
    }

    /**
     * initViews must run first, because it reads dataType and maxCount from the intent before
     * bindListeners passes them to mediaAdapter.
     */
    override fun init() {
        initViews()
        bindListeners()
    }

    private fun initViews() {
        dataType = intent.getIntExtra("data_type", 1)
        // Defaults to -1 when "count" is absent, so the multi-select button is hidden only when
        // the caller passes exactly 1.
        maxCount = intent.getIntExtra("count", -1)
        var iconResId = intent.getIntExtra("icon_res_id", R.mipmap.icon_tips_compress_pic)
        img_tips.setImageResource(iconResId)

        if (dataType == 2) {
            topBar.setTitle("选择视频")
        } else if (dataType == 3) {
            topBar.setTitle("选择音频")
        } else {
           topBar.setTitle("选择图片")
            // Read only in the image branch, so for video and audio clearType stays -1 and ib_next
            // always returns a result.
            clearType = intent.getIntExtra("clear_type", -1)
            if (clearType == 1) {
                ib_next.setImageResource(R.mipmap.icon_btn_del)
            }

        }

        if (maxCount == 1) {
            ib_slt_more.visibility = View.GONE
        }

        ll_sort.setOnClickListener {
            // Skipped during a load so the arrow icon and sortDesc cannot change while a query is
            // running.
            if (!loading) {
                sortDesc = !sortDesc

                if (!sortDesc) {
                    img_sort_arr.setImageResource(R.mipmap.arr_top)
                } else {
                    img_sort_arr.setImageResource(R.mipmap.arr_down)
                }

                loadMedia()
            }
        }

        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        ib_next.setOnClickListener {

            // Cast to ArrayList because putParcelableArrayListExtra accepts only that type.
            val selectList = selectAdapter.data as ArrayList<MediaModel>

            if (selectList.size <= 0) {
                Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Nothing is deleted here; actionType 1 records the request and onAdClosed performs
            // the deletion once the ad closes.
            if (clearType == 1) {
                actionType = 1
                showAd()
            } else {
                //返回选中的文件列表
                val intent = Intent()
                // The result goes under "data", while the preselection at 131 is read from "DATA".
                intent.putParcelableArrayListExtra("data", selectList)
                setResult(RESULT_OK, intent)

                finish()
            }
        }
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_no_permision, null)

        recycler_list_file.setLayoutManager(GridLayoutManager(activity, 3))
        recycler_list_file.setAdapter(mediaAdapter)
        val selectLayoutManager = LinearLayoutManager(this)
        selectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        iv_select_pic_list.setLayoutManager(selectLayoutManager)
        iv_select_pic_list.setAdapter(selectAdapter)

        // An absent "DATA" extra yields null, which skips preselection.
        val preselected = intent.getParcelableArrayListExtra<MediaModel>("DATA")
        if (preselected != null) {
            // Every entry of the incoming list is pre-selected.
            mediaAdapter.setSelectedMedia(preselected)
        }

        // Loading starts at once only if MANAGE_EXTERNAL_STORAGE is granted; otherwise the grid
        // shows the empty view, and tapping it requests the permission, with onGranted starting
        // the load. No denial handling is overridden here.
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            loadMedia()
        } else {
            mediaAdapter.setEmptyView(emptyView)

            emptyView.setOnClickListener {
                PermissionUtils.requestPermission(
                    supportFragmentManager,
                    this@SelectMediaActivity,
                    App.getContext().getString(R.string.permission_storage),
                    object : PermissionUtils.PermissionCallback {
                        override fun onGranted() {
                            loadMedia()
                        }
                    },
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
            }
        }

        ib_slt_more.setOnClickListener {

            // The toggle is deferred, like deletion, until onAdClosed.
            actionType = 2

            showAd()

        }
    }

    private fun loadMedia() {

        if (loading) {
            return
        }

        // Set before dispatch; the chosen loader clears it when its callback runs.
        loading = true

        when (dataType) {
            2 -> loadVideos()
            3 -> loadAudio()
            else -> loadImages()
        }
    }

    private fun loadAudio() {

        // The dialog is non-cancelable and stays up until the callback dismisses it.
        showNonCancelableTipDialog("加载中...")
        thread {
            // The query runs on a new thread; its result is applied inside runOnUiThread because
            // views and adapters may only be changed on the UI thread.
            MediaUtils.g(this) { mediaList ->

                runOnUiThread {
                    dismissTipDialog()

                    loading = false

                    if (sortDesc) {
                        mediaList.sortBy { it.lastModifed }
                    }

                    mediaAdapter.setList(mediaList)
                    // Re-attached so that an empty result shows the empty view.
                    mediaAdapter.setEmptyView(emptyView)
                }
            }
        }
    }

    private fun loadVideos() {

        showNonCancelableTipDialog("加载中...")
        thread {
            // Same flow as loadAudio, with a different MediaUtils call.
            MediaUtils.k(this) { mediaList ->

                runOnUiThread {
                    dismissTipDialog()

                    loading = false

                    if (sortDesc) {
                        mediaList.sortBy { it.lastModifed }
                    }

                    mediaAdapter.setList(mediaList)
                    mediaAdapter.setEmptyView(emptyView)
                }

            }
        }
    }

    private fun loadImages() {

        showNonCancelableTipDialog("加载中...")
        thread {
            // Same flow as loadAudio, with a different MediaUtils call.
            MediaUtils.i(this) { mediaList ->

                runOnUiThread {
                    dismissTipDialog()

                    loading = false

                    if (sortDesc) {
                        mediaList.sortBy { it.lastModifed }
                    }

                    mediaAdapter.setList(mediaList)
                    mediaAdapter.setEmptyView(emptyView)
                }
            }
        }
    }

    private fun bindListeners() {

        mediaAdapter.setSelectionListener(object : MediaListAdapter.OnSelectionChangedListener {
            override fun onSelectionChanged(selectedMediaList: ArrayList<MediaModel>?) {
                // The counter and the strip are both set from the list the grid reports; the !!
                // throws if that list is null.
                iv_text_select_num.text = selectedMediaList!!.size.toString()
                selectAdapter.setList(selectedMediaList)
                selectAdapter.notifyDataSetChanged()
            }

        })

        mediaAdapter.setMaxSelectCount(maxCount)
        mediaAdapter.setMediaType(dataType)

        // Registering this id is what lets onItemChildClick fire for the delete icon.
        selectAdapter.addChildClickViewIds(R.id.iv_select_delete)
        selectAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val id = view.id
                if (id == R.id.iv_select_delete) {
                    val data = adapter.data as ArrayList<MediaModel>
                    // position indexes the strip's own list; the shortened list is then pushed
                    // into mediaAdapter so the grid's selection and the counter match the strip.
                    data.removeAt(position)
                    selectAdapter.setList(data)
                    selectAdapter.notifyDataSetChanged()
                    mediaAdapter.setSelectedMedia(data)
                    mediaAdapter.notifyDataSetChanged()
                    iv_text_select_num.text = data.size.toString()
                }
            }
        })
    }

    private fun animateSelectList(show:Boolean){

        if (show){

            // Slides over 200 ms, in from the bottom or back out toward it.
            QMUIViewHelper.slideIn(iv_select_pic_list,200,null,true,QMUIDirection.BOTTOM_TO_TOP)
        }else{

            QMUIViewHelper.slideOut(iv_select_pic_list,200,null,true,QMUIDirection.TOP_TO_BOTTOM)
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()

        // post queues the work on the UI thread's message queue, so it runs after onAdClosed
        // returns.
        topBar.post {

            if (actionType == 1){

                // A copy of the selection is captured before the worker thread starts; the selection
                // is cleared only after every file has been deleted, and the reload then reflects
                // the removals.
                val list = ArrayList(selectAdapter.data)

                thread {

                    // Files are deleted one at a time off the UI thread, using each item's path.
                    for (item in list){
                        FileUtils.deleteFile(item.path)
                    }

                    runOnUiThread{

                        // The reload is skipped if a load is already running; the selection is
                        // still cleared either way.
                        loadMedia()
                        selectAdapter.setList(arrayListOf())
                        mediaAdapter.setSelectedMedia(arrayListOf())
                        iv_text_select_num.text = "0"

                        Toast.makeText(this, "清理成功~", Toast.LENGTH_SHORT).show()

                    }

                }

            }else if(actionType == 2){

                // Entering multi-select swaps the icon and slides the strip in; leaving it trims
                // the selection and hides the strip.
                if (!multiSelectMode){
                    ib_slt_more.setImageResource(R.mipmap.btn_slt_more_checked)

                    animateSelectList(true)
                }else{
                    mediaAdapter.trimToFirstSelected()
                    selectAdapter.setList(mediaAdapter.getSelectedMedia())
                    // Leaving multi-select keeps at most one selection.
                    iv_text_select_num.text = mediaAdapter.getSelectedMedia().size.toString()
                    mediaAdapter.notifyDataSetChanged()
                    ib_slt_more.setImageResource(R.mipmap.btn_slt_more)
                    animateSelectList(false)
                }
                // The flag is flipped after the branch, and the new value is passed to
                // setSingleChoice.
                multiSelectMode = !multiSelectMode

                mediaAdapter.setSingleChoice(multiSelectMode)
            }

            // Reset so that a later ad close with no pending action does nothing.
            actionType = -1

        }
    }
}
