/*
 * Lays out one tile per channel user, showing name, like count, raised hand, a sound wave for the
 * speaking level, and either that user's remote video or a platform label. The context must be a
 * ChannelActivity, whose currentDesk decides the platform case: a user whose mic lay f value is 1
 * counts as on the platform unless currentDesk is "camera". Full binds set every part of a tile,
 * while setVolume triggers a payload bind that only moves the sound wave. Video surfaces come from
 * the RTC engine in bindRemoteSurfaceView and are removed with stripView; an adapter built without
 * an engine leaves the video part untouched.
 */
package com.lorvenor.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.live.ChannelActivity;
import com.lorvenor.live.view.LikeImageView;
import com.lorvenor.live.view.SoundWaveImageView;
import com.lorvenor.socket.command.bean.UserInfo;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;

public class UserVideoAdapter extends RecyclerView.Adapter<UserVideoAdapter.MyViewHolder> {


    private Context context;
    private ChannelActivity mAct;
    private ArrayList<UserInfo> userList = new ArrayList<>();
    private int liveUserId = -1;
    /**
     * Tile width in pixels, starting at 120; holders read it only when created and use width*9/16
     * as the height, e.g. 320 gives 180.
     */
    private int width = 120;
    private RtcEngine mRtcEngine;
    private boolean isMore = false;
    private boolean isGroup = false;
    private boolean isLike = false;
    private boolean isUpdate = false;
    private int userId = 0;
    private int volume = 0;

    public UserVideoAdapter(Context context) {
        this.context = context;
        mAct = (ChannelActivity) context;
    }

    public UserVideoAdapter(Context context, RtcEngine engine) {
        this.context = context;
        mAct = (ChannelActivity) context;
        this.mRtcEngine = engine;
    }

    /**
     * Only ever raises the width, so a smaller value is ignored.
     */
    public void setWidth(int w) {
        if (w > width) {
            width = w;
        }
    }

    public void setVideoList(ArrayList<UserInfo> list) {
        this.userList = list;
        notifyDataSetChanged();
    }

    /**
     * Updates the first user with this numeric id whose tile is not on the platform, then notifies
     * with payload 1 so only the sound wave changes. The payload bind reads the adapter's volume
     * field, not the user's, so it uses the latest value given here. A non-numeric user id throws
     * NumberFormatException.
     */
    public void setVolume(int userId, int volume) {
        this.userId = userId;
        this.volume = volume;
        for (int i = 0; i < userList.size(); i++) {
            UserInfo info = userList.get(i);
            if (userId == Integer.parseInt(info.getUserId()) && (info.getMic().getLay().getF() != 1 || (info.getMic().getLay().getF() == 1 && mAct.currentDesk.equals("camera")))) {
                info.setVolume(volume);
                notifyItemChanged(i, 1);
                break;
            }
        }
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
        notifyDataSetChanged();
    }

    /**
     * isUpdate becomes true only when isMore flips, which makes the following binds rebuild
     * existing video surfaces. When isMore is false the list ends empty, so no tiles show.
     */
    public void setVideoList(ArrayList<UserInfo> list, boolean isMore, boolean isLike) {
        this.isLike = isLike;
        this.isUpdate = this.isMore != isMore;
        this.isMore = isMore;
        userList.clear();
        if (this.isMore) {
            userList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The live user's tile gets the platform label instead of video, and shows a raised hand even
     * in platform mode.
     */
    public void setLiveUserId(int liveUserId) {
        this.liveUserId = liveUserId;
        notifyDataSetChanged();
    }

    public int getLiveUserId() {
        return liveUserId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context
        ).inflate(R.layout.item_user_video, parent, false);
        return new MyViewHolder(itemView);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_layout;
        LinearLayout ll_like_layout;
        TextView tv_like;
        TextView rv_platform;
        FrameLayout fl_video_container;
        TextView tv_name;
        ImageView iv_voice_state;
        ImageView iv_my_hand_up;
        LikeImageView iv_like_show;
        SoundWaveImageView iv_sound;
        /**
         * Like count last bound to this holder; the like animation plays only when the newly bound
         * count is larger.
         */
        int lastLike = 0;

        public MyViewHolder(View itemView) {
            super(itemView);
            rl_layout = itemView.findViewById(R.id.rl_layout);
            ViewGroup.LayoutParams layoutParams = rl_layout.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width * 9 / 16;
            rl_layout.setLayoutParams(layoutParams);
            ll_like_layout = itemView.findViewById(R.id.ll_like_layout);
            tv_like = itemView.findViewById(R.id.tv_like);
            rv_platform = itemView.findViewById(R.id.rv_platform);
            fl_video_container = itemView.findViewById(R.id.fl_video_container);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_voice_state = itemView.findViewById(R.id.iv_voice_state);
            iv_my_hand_up = itemView.findViewById(R.id.iv_my_hand_up);
            iv_like_show = itemView.findViewById(R.id.iv_like_show);
            iv_sound = itemView.findViewById(R.id.iv_sound);
        }
    }


    /**
     * Returns at once when the surface is null or has no parent; otherwise the parent is cast to
     * FrameLayout, so any other parent type throws ClassCastException.
     */
    public static void stripView(SurfaceView surface) {
        if (surface == null) {
            return;
        }
        ViewParent videoSurfaceParent = surface.getParent();
        if (videoSurfaceParent == null) {
            return;
        }
        FrameLayout videoContainerParent = (FrameLayout) videoSurfaceParent;
        videoContainerParent.removeView(surface);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind; any payload only updates the wave's level, and
        // only while the wave is visible.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            UserInfo info = userList.get(position);
            if (info != null) {
                if (holder.iv_sound.getVisibility() == View.VISIBLE) {
                    holder.iv_sound.setProgress(volume);
                }
            }
        }

    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UserInfo info = userList.get(position);
        int uid = Integer.parseInt(info.getUserId());
        //点赞数动画
        if (isLike && (info.getMic().getLay().getF() != 1 || (info.getMic().getLay().getF() == 1 && mAct.currentDesk.equals("camera")))) {
            if (holder.lastLike < info.getMic().getLike()) {
                holder.iv_like_show.start();
            }
        }
        //名字
        holder.tv_name.setText(info.getNickname());
        //点赞数
        holder.lastLike = info.getMic().getLike();
        holder.tv_like.setText("" + info.getMic().getLike());
        //举手状态
        if (info.getMic().getHandUp() == 1 && ((info.getMic().getLay().getF() == 1 && uid == liveUserId) || info.getMic().getLay().getF() == 0)) {
            holder.iv_my_hand_up.setVisibility(View.VISIBLE);
        } else {
            holder.iv_my_hand_up.setVisibility(View.INVISIBLE);
        }
        //麦克
        if (info.getMic().getMuteStatus() == 3 && !("micOff".equals(info.getMic().getOperateType())) && !("mute".equals(info.getMic().getOperateType()))
                && (info.getMic().getLay().getF() != 1 || mAct.currentDesk.equals("camera"))) {
            holder.iv_sound.setVisibility(View.VISIBLE);
        } else {
            holder.iv_sound.setVisibility(View.GONE);
        }
        if (mRtcEngine != null) {
            // Platform tiles drop any surface and show the label; stripView returns at once when
            // the container has no child.
            if (info.getMic().getLay().getF() == 1 && !mAct.currentDesk.equals("camera")) {
                stripView((SurfaceView) holder.fl_video_container.getChildAt(0));
                holder.rv_platform.setVisibility(View.VISIBLE);
                holder.rv_platform.setText(R.string.student_platform);
            } else {
                // Any of these cases hides the video; only the live user and group mode then show
                // the label, and other tiles are left with an empty container.
                if (isGroup || uid == liveUserId || info.getMic().getCameraStatus() != 3 || "micOff".equals(info.getMic().getOperateType()) || "cameraOff".equals(info.getMic().getOperateType())) {
                    holder.rv_platform.setVisibility(View.GONE);
                    if (holder.fl_video_container.getChildCount() > 0) {
                        stripView((SurfaceView) holder.fl_video_container.getChildAt(0));
                    }
                    if (uid == liveUserId || isGroup) {
                        holder.rv_platform.setVisibility(View.VISIBLE);
                        holder.rv_platform.setText(R.string.student_platform);
                    }
                } else {
                    // Only a non-group, non-live user with camera status 3 and no off operation
                    // gets a video surface.
                    bindRemoteSurfaceView(holder.fl_video_container, uid);
                    if (holder.rv_platform.getVisibility() != View.GONE) {
                        holder.rv_platform.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    private void bindRemoteSurfaceView(FrameLayout fl_video_container, int uid) {
        // Reuses the existing surface when the container already shows this uid and isUpdate is
        // false; the tag is unboxed from the Integer stored below.
        if (fl_video_container.getChildCount() > 0 && (int) fl_video_container.getTag() == uid && !isUpdate) {
            return;
        }
        stripView((SurfaceView) fl_video_container.getChildAt(0));
        // The new surface is set as a media overlay so it draws above the window's other surface
        // views, then bound to this uid's stream in hidden render mode, which crops the video to
        // fill the tile.
        SurfaceView surface = RtcEngine.CreateRendererView(context);
        surface.setZOrderMediaOverlay(true);
        fl_video_container.addView(surface);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        surface.setTag(uid);
        // The container tag is the value the reuse check above compares.
        fl_video_container.setTag(uid);
    }


    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the numeric user ids; a non-numeric id throws NumberFormatException.
        return Long.parseLong(userList.get(position).getUserId());
    }


}
