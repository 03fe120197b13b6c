/*
 * Lists screenshots from two system screenshot locations in a three-column grid, lets the user
 * select them, and deletes the selection once an ad has been shown and closed. setupViews reads
 * the launch extras, preselects any passed media and starts loading only once
 * MANAGE_EXTERNAL_STORAGE is granted. loadScreenshots queries both locations on a worker thread,
 * then sorts, fills the adapter and toggles the empty-state views on the UI thread. The loading
 * flag is shared by the sort toggle and loadScreenshots so only one load runs at a time. Pressing
 * next calls showAd, and onAdClosed leads to clearSelectedFiles, which deletes the files and
 * reloads.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.Manifest
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.PermissionUtils
import com.hjq.permissions.XXPermissions
import com.quamedex.sdjiefqo.kbdwry.App
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.MediaListAdapter
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils

import jzfd.sdjiefqo.kbdwry.R

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_clear_screenshots.*

class ClearScreenshotsActivity  : AdActivity(){

    private val adapter = MediaListAdapter()
    private lateinit var emptyView: View
    // When false the list keeps the order the queries returned; when true it is sorted with
    // ModifiedTimeComparator.
    private var sortAscending = false
    // Set before the worker thread starts and cleared on the UI thread after the second query
    // returns; while true, sort clicks and new loads are ignored.
    private var loading = false
    private var selectLimit :Int= 1

    override fun getLayoutId(): Int {
        return R.layout.activity_clear_screenshots
    }


    override fun init() {
        // setupViews must run first because it reads selectLimit, which setupAdapter passes to the
        // adapter.
        setupViews()
        setupAdapter()
    }

    private fun setupViews() {

        // Falls back to -1 when the caller sent no "count" extra.
        selectLimit = intent.getIntExtra("count",-1)
        topBar.setTitle("我的截图")
        ll_sort.setOnClickListener {
            if (loading) return@setOnClickListener
            sortAscending = !sortAscending
            if (!sortAscending) {
                img_sort_arr.setImageResource(R.mipmap.arr_top)
            } else {
                img_sort_arr.setImageResource(R.mipmap.arr_down)
            }
            loadScreenshots()
        }
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        // With nothing selected only a toast is shown; otherwise the ad is shown and deletion
        // waits for onAdClosed.
        ib_next.setOnClickListener {
                val selected = adapter.selectedMedia
                if (selected.size <= 0) {
                    Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show()
                } else {

                    showAd()
                }
        }

        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_no_permision, null)
        recycler_list_file.setLayoutManager(GridLayoutManager(context, 3))
        recycler_list_file.setAdapter(adapter)

        val selMediaList = intent.getParcelableArrayListExtra<MediaModel>("DATA")
        selMediaList?.let {        // preselect every entry
            adapter.setSelectedMedia(it)
        }


        // Without the permission the grid shows the empty view, and tapping it requests access and
        // loads on grant.
        if (XXPermissions.isGranted(this,Manifest.permission.MANAGE_EXTERNAL_STORAGE)){
            loadScreenshots()
        }else{
            adapter.setEmptyView(emptyView)
            emptyView.setOnClickListener{
                PermissionUtils.requestPermission(supportFragmentManager,this,App.getContext().getString(R.string.permission_storage),object :PermissionUtils.PermissionCallback{
                    override fun onGranted() {
                       loadScreenshots()
                    }

                },Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // post runs the deletion on a later pass of the UI thread.
        topBar.post {
            clearSelectedFiles()
        }
    }
    private fun loadScreenshots() {
        if (loading) return
        // A fresh list for each load, filled with results from path 1 first and then path 2.
        val picList: MutableList<MediaModel> = ArrayList()
        loading = true

        showDefaultTipDialog()
        thread {
            MediaUtils.loadMedia(this, null, 0, 0, App.getContext().getSystemScreenshotPath(1), null) { pics->
                picList.addAll(pics!!)
                // The second query starts inside the first one's callback, so both batches are in
                // picList before the UI update.
                MediaUtils.loadMedia(this, null, 0, 0, App.getContext().getSystemScreenshotPath(2), null) {
                    morePics->
                    runOnUiThread { dismissTipDialog()
                        loading = false
                        picList.addAll(morePics!!)
                        if (sortAscending) {
                            // With zero or one item there is nothing to sort.
                            if (picList.size > 1) {
                                picList.sortWith(ModifiedTimeComparator<MediaModel>())
                            }
                        }
                        adapter.setList(picList)
                        // An empty result shows the no-data view and hides the footer, selection
                        // bar and sort control.
                        if (picList.size == 0) {
                            ll_no_data.visibility = View.VISIBLE
                            img_footer.visibility = View.GONE
                            layout_sel_data.visibility = View.GONE
                            ll_sort.visibility = View.GONE
                        }else{
                            ll_no_data.visibility = View.GONE
                            img_footer.visibility = View.VISIBLE
                            layout_sel_data.visibility = View.VISIBLE
                            ll_sort.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    private fun setupAdapter() {
        adapter.setSelectionListener(object : MediaListAdapter.OnSelectionChangedListener {
            override fun onSelectionChanged(selectedMedia: ArrayList<MediaModel>?) {
                // Shows how many items are selected after each change.
                iv_text_select_num.text = selectedMedia!!.size.toString()
            }
        })

        adapter.setMaxSelectCount(selectLimit)
        adapter.setSingleChoice(true)

    }
    private fun clearSelectedFiles(){
        // The selection is read before the worker thread starts, and the files are deleted off the
        // UI thread.
        var selected = adapter.selectedMedia
        thread {
            for (item in selected) {
                FileUtils.deleteFile(item.path)
            }
            runOnUiThread {
                // Reloading rebuilds the list from disk, and the counter is reset to "0" to match.
                loadScreenshots()
                iv_text_select_num.text = "0"
                Toast.makeText( this, "清理成功~", Toast.LENGTH_SHORT).show()
            }
        }


    }

}
