/*
 * Offers a set of tool buttons under a feed ad and routes each tap through an ad step before
 * opening the tool. A tap only records the button id in clickedViewId and calls showAd. The
 * AdFragment override dispatchPendingAction later reads that id and either starts a screen
 * directly or launches one through mPickMediaLauncher. When a launched screen returns RESULT_OK,
 * the result callback reads the same id again to choose the follow-up screen for the returned
 * media, then clears it. The launcher must be registered in onAttach before any launch can happen.
 */
package com.quamedex.sdjiefqo.kbdwry.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.doris.media.picker.model.MediaModel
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
import jzfd.sdjiefqo.kbdwry.R
import kotlinx.android.synthetic.main.fragment_tool.*
import org.jetbrains.anko.support.v4.startActivity

class ToolFragment : AdFragment() {

    /**
     * One launcher is shared by every tool that needs a result, so its callback can only tell
     * which tool launched it through clickedViewId.
     */
    private lateinit var mPickMediaLauncher: ActivityResultLauncher<Intent>
    /**
     * Holds the id of the last tool button tapped; -1 means none is pending. The click handlers,
     * dispatchPendingAction and the result callback all share it.
     */
    private var clickedViewId: Int = -1
    override fun getLayoutId() = R.layout.fragment_tool

    override fun initViews() {
        // The feed ad goes into fl_feed, the same view whose queue dispatchPendingAction posts to.
        showFeedAd(fl_feed)
        ib_format_video.setOnClickListener {
            // Only the id is stored here; the tool itself is opened later by dispatchPendingAction,
            // so the id must be set before showAd.
            clickedViewId = it.id
            showAd()
        }
        ib_format_pic.setOnClickListener {
            clickedViewId = it.id
            showAd()
        }
        ib_img_compress.setOnClickListener {
            clickedViewId = it.id
            showAd()
        }
        ib_video_compress.setOnClickListener {
            clickedViewId = it.id
            showAd()
        }
        ib_clear_shoot.setOnClickListener {
            clickedViewId = it.id
            showAd()
        }
        ib_apks.setOnClickListener {
            clickedViewId = it.id
            showAd()
        }
        ib_temp.setOnClickListener {
            clickedViewId = it.id
            showAd()
        }
        ib_zip.setOnClickListener {
            clickedViewId = it.id
            showAd()
        }
        ib_album.setOnClickListener {
            clickedViewId = it.id
            showAd()
        }
        ib_similar.setOnClickListener {
            clickedViewId = it.id
            showAd()
        }
    }

    // Opens the tool that was clicked before the ad was shown
    override fun dispatchPendingAction() {
        super.dispatchPendingAction()
        // Posting to fl_feed defers the switch onto the main-thread queue, so it runs after the
        // current call has finished.
        fl_feed.post {
            when (clickedViewId) {
                // Video format conversion asks the picker for one item with data_type 2, and the
                // callback then passes the first item's path to TransformVideoActivity.
                R.id.ib_format_video -> {
                    val intent = Intent(context, SelectMediaActivity::class.java)
                    intent.putExtra("data_type", 2)
                    intent.putExtra("count", 1)
                    intent.putExtra("to_trans", true)
                    intent.putExtra("icon_res_id", R.mipmap.icon_tips_format_video)
                    mPickMediaLauncher.launch(intent)
                }
                // Both picture tools open the same picker intent, so only clickedViewId tells the
                // callback whether to go to TransformPicActivity or CompressPicActivity.
                R.id.ib_format_pic, R.id.ib_img_compress -> {
                    val intent = Intent(context, SelectMediaActivity::class.java)
                    intent.putExtra("count", 50)
                    mPickMediaLauncher.launch(intent)
                }
                // This is the same request as the format video one, but without to_trans and with
                // a different tips icon.
                R.id.ib_video_compress -> {
                    val intent = Intent(context, SelectMediaActivity::class.java)
                    intent.putExtra("data_type", 2)
                    intent.putExtra("count", 1)
                    intent.putExtra("icon_res_id", R.mipmap.icon_tips_compress_video)
                    mPickMediaLauncher.launch(intent)
                }
                // The cleaning tools here and ib_similar need no result, so they start directly
                // and clickedViewId stays set until a later tap replaces it.
                R.id.ib_clear_shoot -> {
                    startActivity<ClearScreenshotsActivity>()
                }
                R.id.ib_apks -> {
                    startActivity<ClearApksActivity>()
                }
                R.id.ib_temp -> {
                    startActivity<ClearBigFileActivity>()
                }
                // ZipActivity and the album picker below go through the launcher, but the callback
                // has no branch for them, so an OK result only resets clickedViewId.
                R.id.ib_zip -> {
                    val intent = Intent(context, ZipActivity::class.java)
                    mPickMediaLauncher.launch(intent)
                }
                R.id.ib_album -> {
                    val intent = Intent(context, SelectMediaActivity::class.java)
                    intent.putExtra("clear_type", 1)
                    intent.putExtra("icon_res_id", R.mipmap.icon_tips_clear_pic)
                    mPickMediaLauncher.launch(intent)
                }
                R.id.ib_similar -> {
                    startActivity<ClearResembleActivity>()
                }
                else -> {
                }
            }

        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The launcher is registered in onAttach, before the fragment is created, which
        // registerForActivityResult requires. It must exist before dispatchPendingAction can launch
        // anything.
        mPickMediaLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The picked items arrive under the "data" extra, and listData is null when the
                // result carries no intent.
                val listData =
                    result.data?.getParcelableArrayListExtra<MediaModel>("data")
                // For example, after a tap on ib_img_compress and a picture selection, the id
                // matches here and the whole list goes to CompressPicActivity.
                when (clickedViewId) {
                    R.id.ib_format_video -> {
                        startActivity<TransformVideoActivity>("img" to listData!![0].path)
                    }
                    R.id.ib_format_pic -> {
                        startActivity<TransformPicActivity>("data" to listData)
                    }
                    R.id.ib_video_compress -> {
                        startActivity<CompressVideoActivity>("img" to listData!![0].path)
                    }
                    R.id.ib_img_compress -> {
                        startActivity<CompressPicActivity>("data" to listData)
                    }
                    else -> {
                    }
                }
                // The reset happens only on RESULT_OK, so a cancelled result leaves the id as it
                // was.
                clickedViewId = -1
            }
        }
    }
}
