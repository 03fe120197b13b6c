/*
 * Plays the video whose path comes in the "img" intent extra, with ads turned off, a play/pause
 * button, a seek bar and a time label. The controller's state callback sets the button icon and
 * starts or stops a main-thread refresh loop on handler. While that loop runs, it copies the
 * player's current position into the seek bar every 50 ms. State 8 sets the bar's maximum from the
 * duration, and letting go of the bar seeks the player to the bar's progress.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.SeekBar

import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.xiao.nicevideoplayer.NiceVideoFilterPlayer
import com.xiao.nicevideoplayer.NoneVideoPlayerController
import com.xiao.nicevideoplayer.c

import jzfd.sdjiefqo.kbdwry.R
import kotlinx.android.synthetic.main.activity_play_video.*

/**
 * 播放视频
 */
class PlayVideoActivity : AdActivity() {
    override fun getLayoutId(): Int = R.layout.activity_play_video

    // Set in init before the controller is attached, because the controller's state callback uses
    // it and reading a lateinit before assignment throws.
    private lateinit var handler: Handler


    override fun isAdEnabled(): Boolean=false
    /**
     * 播放器的控制器
     */
    private fun createPlayerController() = object : NoneVideoPlayerController(this) {
        override fun f(playerState: Int) {
            // For states 3 and 5, removing message 0 before sending it keeps at most one refresh
            // loop queued; states -1, 7, 4 and 6 stop the loop by removing it.
            when (playerState) {
                -1, 7 -> {
                    qib_play.setImageResource(R.drawable.ic_player_start)
                    this@PlayVideoActivity.handler.removeMessages(0)
                    a()
                }
                2 -> k()
                3, 5 -> {
                    qib_play.setImageResource(R.drawable.ic_player_pause)
                    this@PlayVideoActivity.handler.removeMessages(0)
                    this@PlayVideoActivity.handler.sendEmptyMessage(0)
                }
                4, 6 -> {
                    qib_play.setImageResource(R.drawable.ic_player_start)
                    this@PlayVideoActivity.handler.removeMessages(0)
                }
                8 -> {
                    // Both this maximum and the handler's progress come from the player's Long
                    // values converted with toInt, so the bar and seekTo use the same units.
                    seek_play_video.max = video_filter_player.duration.toInt()
                }
            }
        }

        override fun l() {
            // Builds the "position/duration" text by formatting each value with c.a.
            tv_time.text = (c.a(mNiceVideoPlayer.currentPosition) + "/"
                    + c.a(mNiceVideoPlayer.duration))
        }
    }

    override fun init() {
        topbar.addLeftImageButton(R.mipmap.icon_close_white, R.id.top_bar_left_image)
                .setOnClickListener { finish() }
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Keep refreshing the seek bar while the player is playing or buffering
                if (!video_filter_player.isPlaying && !video_filter_player.d())
                    return
                // Reposts after a few frames rather than at once, so the bar keeps following playback
                // without spinning the main thread, until the check above stops the loop.
                sendEmptyMessageDelayed(0, 50)
                // The next refresh is queued before the progress is set, so the loop continues
                // even if this assignment triggers listeners.
                seek_play_video.progress = video_filter_player.currentPosition.toInt()
            }
        }
        val path = intent.getStringExtra("img")

        video_filter_player.controller = createPlayerController()
        video_filter_player.setUpStart(path)
        seek_play_video.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // Seeks only when the drag ends, because onProgressChanged is left empty.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                video_filter_player.seekTo(seek_play_video.progress)
            }
        })
        qib_play.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (video_filter_player.isPlaying) {
                    video_filter_player.pause()
                    qib_play.setImageResource(R.drawable.ic_player_start)
                } else {
                    video_filter_player.c()
                    // Switches to the pause icon right away, without waiting for a state callback.
                    qib_play.setImageResource(R.drawable.ic_player_pause)
                }
            }
        })

    }

    override fun onDestroy() {
        video_filter_player.M()
        // Drops any queued refresh so handleMessage does not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
