/*
 * A screen that shows similar images found by SimilarImageScanner, lets the user select some, and
 * after a confirmation passes the selected paths to MediaUtils and refreshes the list. Results
 * arrive in two ways. The scanner's LiveData, once it reports true, causes
 * SimilarImageScanner.models to be read. The loadData callback runs after storage permission is
 * granted. Both paths hide the loading view and give the adapter a fresh ArrayList copy. The
 * delete flow starts from onAdClosed, and each confirmed run increments a counter kept in the
 * "RecordCount" preferences.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.PermissionUtils
import com.quamedex.sdjiefqo.kbdwry.App
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.ClearResembleAdapter
import com.quamedex.sdjiefqo.kbdwry.cache.SimilarImageScanner
import com.quamedex.sdjiefqo.kbdwry.cache.SpUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import jzfd.sdjiefqo.kbdwry.R
import kotlinx.android.synthetic.main.activity_clear_resemble.*
import kotlinx.coroutines.launch
import org.jetbrains.anko.textColor

@SuppressLint("SetTextI18n")
class ClearResembleActivity : AdActivity(), ClearResembleAdapter.Listener {

    private lateinit var mAdapter: ClearResembleAdapter
    private lateinit var mSpUtils: SpUtils

    /**
     * Shown by the adapter whenever the list it is given has no items.
     */
    private fun createEmptyView(): View {
        return TextView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            textSize = 20f
            text = "暂无相似图片"
            textColor = Color.LTGRAY
            gravity = Gravity.CENTER
            paint.isFakeBoldText = true
        }
    }


    /**
     * The scan callback is moved onto the UI thread before it touches any views, because the
     * callback's thread isn't given here.
     */
    private fun loadData() = SimilarImageScanner.scanSimilar {
        runOnUiThread {
            loading_view.hide()
            mAdapter.setList(ArrayList(it))
            mAdapter.setEmptyView(createEmptyView())
        }
    }

    private fun toDel() {
        // With nothing selected it returns quietly, so a confirmation asking about 0 images never
        // appears.
        if (mAdapter.getSelectedCount() == 0) return

        QMUIDialog.MessageDialogBuilder(activity)
            .setMessage("确定删除选中的${mAdapter.getSelectedCount()}张图片？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                lifecycleScope.launch {
                    showDefaultTipDialog()
                    mAdapter.selectedPaths.forEach { MediaUtils.c(activity, it) }
                    // Counts confirmed runs, not images: the first run reads the default 0 and
                    // stores 1.
                    mSpUtils.putInt("clearResembleCount", mSpUtils.getInt("clearResembleCount", 0) + 1)
                    // The tip dialog stays up until this callback supplies the refreshed list.
                    SimilarImageScanner.removeMissingFiles {
                        dismissTipDialog()
                        mAdapter.setList(ArrayList(it))
                    }
                }
            }
            .show()
    }

    override fun getLayoutId(): Int = R.layout.activity_clear_resemble

    override fun onAdClosed() {
        super.onAdClosed()
        // Posting defers the dialog to a later pass of the main thread's message queue.
        topBar.post { toDel() }
    }

    /**
     * Called by the adapter with the current number of selected items.
     */
    override fun onCountChanged(count: Int) {
        iv_text_select_num.text = "$count"
    }

    /**
     * Previews are ignored on this screen.
     */
    override fun onItemPreview(position: Int, value: Int) {
    }

    override fun init() {
        topBar.setTitle("相似照片")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                loadData()
            }
        }

        mSpUtils = SpUtils(activity, "RecordCount")


        mAdapter = ClearResembleAdapter(this)
        recycler_img.layoutManager = LinearLayoutManager(activity)
        (recycler_img.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_img.adapter = mAdapter

        // The next button reruns onAdClosed, which opens the delete confirmation.
        ib_next.setOnClickListener { onAdClosed() }
        // Observed with this activity as lifecycle owner, and only a true value fills the list.
        SimilarImageScanner.getResultLiveData().observe(this) {
            if (it) {
                loading_view.hide()
                mAdapter.setEmptyView(createEmptyView())
                mAdapter.setList(ArrayList(SimilarImageScanner.models))
            }
        }
        loading_view.setPermissionBtnColor(Color.WHITE)
        loading_view.setPermissionBtnBorderColor(Color.WHITE)
        // Only onGranted is handled, so a refusal leaves the loading view as it was.
        loading_view.setBtnClickListener {
            PermissionUtils.requestPermission(
                supportFragmentManager,
                this, App.getContext().getString(R.string.permission_storage),
                object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        loadData()
                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }
}
