/*
 * Groups the views that render one seat slot with the CIDSeatLayNtf that describes it, so they can
 * be passed around as one object.
 */
package com.lorvenor.socket.command.bean

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorvenor.live.view.LikeImageView
import com.lorvenor.live.view.SoundWaveImageView
import com.lorvenor.socket.command.ntf.CIDSeatLayNtf

/**
 * All fields default to null, so an instance can start empty and be filled in later.
 */
data class SeatLayBean(
        var rl_layout_view: RelativeLayout? = null,
        var video_container: FrameLayout? = null,
        var tv_name: TextView? = null,
        var iv_hand_up: ImageView? = null,
        var liv_like: LikeImageView? = null,
        var iv_seat_sound: SoundWaveImageView? = null,
        var seatLay: CIDSeatLayNtf? = null)
