/*
 * Home screen that shows device storage figures and sends each tool button either to a media
 * picker, whose result opens a processing screen, or straight to a cleanup screen. A tap records
 * the button id in two fields. The image and video compress buttons check a permission first and
 * either dispatch at once or call the base class's requestPermission, while both format buttons
 * always call requestPermission. dispatchPendingAction opens the picker with extras chosen by
 * pendingActionId and then clears that id. The launcher registered in onAttach reads the returned
 * list and picks the next screen by clickedViewId.
 */
package com.quamedex.sdjiefqo.kbdwry.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.doris.media.picker.model.MediaModel
import com.quamedex.sdjiefqo.kbdwry.util.AppUtils
import com.quamedex.sdjiefqo.kbdwry.activity.ClearApksActivity
import com.quamedex.sdjiefqo.kbdwry.activity.ClearBigFileActivity
import com.quamedex.sdjiefqo.kbdwry.activity.ClearResembleActivity
import com.quamedex.sdjiefqo.kbdwry.activity.ClearScreenshotsActivity
import com.quamedex.sdjiefqo.kbdwry.activity.CompressPicActivity
import com.quamedex.sdjiefqo.kbdwry.activity.CompressVideoActivity
import com.quamedex.sdjiefqo.kbdwry.activity.SelectMediaActivity
import com.quamedex.sdjiefqo.kbdwry.activity.TransformPicActivity
import com.quamedex.sdjiefqo.kbdwry.activity.TransformVideoActivity
import com.quamedex.sdjiefqo.kbdwry.activity.ZipActivity
import com.quamedex.sdjiefqo.kbdwry.ad.AdFragment
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import jzfd.sdjiefqo.kbdwry.R
import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : AdFragment(), View.OnClickListener {


    override fun initViews() {
        // Entries are placed by index: 1 goes to the used-size view, 0 to the size view and 2 to
        // the percent view, so the array needs at least three entries.
        val storageInfo = AppUtils.getStorageInfo(context)
        requireView().findViewById<TextView>(R.id.tv_used_size).text = storageInfo[1]
        requireView().findViewById<TextView>(R.id.tv_size).text = storageInfo[0]
        requireView().findViewById<TextView>(R.id.tv_percent).text = storageInfo[2]

        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_img_compress).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_video_compress).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_format_pic).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_format_video).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_zip).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_album).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_similar).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_clear_shoot).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_apks).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_temp).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }


    /**
     * Not reset after dispatch, so the result callback still knows which button started the picker
     * after pendingActionId has gone back to -1.
     */
    private var clickedViewId: Int = -1
    override fun onClick(v: View?) {
        // Throws if the listener is ever called with a null view.
        clickedViewId = v!!.id

        // Set before the permission check so the id is already stored when dispatchPendingAction
        // runs, whether it is called here or after a permission request.
        pendingActionId = clickedViewId
        // Buttons are matched by comparing view objects with a fresh lookup, not by comparing ids.
        if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_img_compress)) {
            // The image branch passes 1 and the video branch passes 2 to the same check.
            if (AppUtils.checkPermission(context, 1)) {
                dispatchPendingAction()
            } else {
                requestPermission()
            }
        } else if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_format_pic)) {
            // Unlike compress, this branch never checks the permission first.
            requestPermission()
        } else if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_video_compress)) {
            if (AppUtils.checkPermission(context, 2)) {
                dispatchPendingAction()
            } else {
                requestPermission()
            }
        } else if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_format_video)) {
            requestPermission()
        } else if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_zip)) {
            // The result callback has no branch for this button, so whatever the picker returns is
            // ignored.
            val intent = Intent(context, ZipActivity::class.java)
            mPickMediaLauncher.launch(intent)
        } else if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_album)) {
            val intent = Intent(context, SelectMediaActivity::class.java)
            intent.putExtra("clear_type", 1)
            intent.putExtra("icon_res_id", R.mipmap.icon_tips_clear_pic)
            mPickMediaLauncher.launch(intent)
        } else if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_similar)) {
            // These four open directly, with no permission step and no result.
            startActivity<ClearResembleActivity>()
        } else if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_clear_shoot)) {
            startActivity<ClearScreenshotsActivity>()
        } else if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_apks)) {
            startActivity<ClearApksActivity>()
        } else if (v == requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_temp)) {
            startActivity<ClearBigFileActivity>()
        }
    }


    /**
     * -1 means no action is waiting.
     */
    private var pendingActionId: Int = -1

    override fun dispatchPendingAction() {
        super.dispatchPendingAction()

        // The launch is posted to img1's message queue rather than run inline, so it happens on a
        // later main-thread pass.
        requireView().findViewById<ImageView>(R.id.img1).post {
            // Any other id, such as -1, launches nothing.
            when (pendingActionId) {
                R.id.ib_img_compress -> {
                    val intent = Intent(context, SelectMediaActivity::class.java)
                    // Image tools allow up to 50 items, while the video branches below set count
                    // to 1 and data_type to 2.
                    intent.putExtra("count", 50)
                    mPickMediaLauncher.launch(intent)
                }

                R.id.ib_format_pic -> {
                    val intent = Intent(context, SelectMediaActivity::class.java)
                    intent.putExtra("count", 50)
                    mPickMediaLauncher.launch(intent)
                }

                R.id.ib_video_compress -> {
                    val intent = Intent(context, SelectMediaActivity::class.java)
                    intent.putExtra("data_type", 2)
                    intent.putExtra("count", 1)
                    intent.putExtra("icon_res_id", R.mipmap.icon_tips_compress_video)
                    mPickMediaLauncher.launch(intent)
                }

                R.id.ib_format_video -> {
                    val intent = Intent(context, SelectMediaActivity::class.java)
                    intent.putExtra("data_type", 2)
                    intent.putExtra("count", 1)
                    // This is the only extra that differs from the video compress branch apart
                    // from the icon.
                    intent.putExtra("to_trans", true)
                    intent.putExtra("icon_res_id", R.mipmap.icon_tips_format_video)
                    mPickMediaLauncher.launch(intent)
                }
            }

            // Clearing the id stops a second dispatch from launching the picker again.
            pendingActionId = -1

        }


    }


    /**
     * Assigned in onAttach, so a click before attach would throw.
     */
    private lateinit var mPickMediaLauncher: ActivityResultLauncher<Intent>

    //在onAttach中注册结果回调
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here satisfies the rule that result callers must be registered before the
        // fragment is created.
        mPickMediaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // This is null when no intent came back or it has no data extra. The compress and
                // format picture screens then receive a null list.
                val list: ArrayList<MediaModel>? = it.data?.getParcelableArrayListExtra("data")
                when (clickedViewId) {
                    R.id.ib_img_compress -> {
                        startActivity<CompressPicActivity>("data" to list)
                    }

                    R.id.ib_format_pic -> {
                        startActivity<TransformPicActivity>("data" to list)
                    }

                    R.id.ib_video_compress -> {
                        // Throws if the list is null or empty. Only the first item's path is
                        // passed, which fits the count of 1 requested for video.
                        startActivity<CompressVideoActivity>("img" to list!![0].path)
                    }

                    R.id.ib_format_video -> {
                        startActivity<TransformVideoActivity>("img" to list!![0].path)
                    }
                }
            }

        }
    }
}
