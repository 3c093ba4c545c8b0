/*
 * Shows chat messages in a RecyclerView, where each row holds both a left and a right layout and
 * only one is made visible. Rows whose sender id equals the logged-in user's id, read once in the
 * constructor, use the right side with a sending spinner, and all others use the left. setMsgList
 * swaps in a new list and redraws every row.
 */
package com.lorvenor.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.live.bean.ChatMsgBean;
import com.lorvenor.live.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.LinkedList;

public class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgAdapter.MsgViewHolder> {
    LinkedList<ChatMsgBean> list = new LinkedList<>();
    private Context context;
    /**
     * Read once at construction; a later login change is not picked up until a new adapter is
     * built.
     */
    private String userId = "0";

    public ChatMsgAdapter(Context context) {
        this.context = context;
        userId = SP.INSTANCE.getUser().getId();
    }

    /**
     * Holds the caller's list itself, not a copy, so later edits to it appear only after another
     * notify call.
     */
    public void setMsgList(LinkedList<ChatMsgBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView tv_msg_time;//消息时间
        RelativeLayout rl_left;
        ImageView iv_user_img_left;
        TextView tv_user_name_left;
        TextView tv_msg_content_left;
        RelativeLayout rl_right;
        ImageView iv_user_img_right;
        TextView tv_user_name_right;
        TextView tv_msg_content_right;
        ProgressBar pb_progress_right;


        public MsgViewHolder(View itemView) {
            super(itemView);
            tv_msg_time = itemView.findViewById(R.id.tv_msg_time);
            rl_left = itemView.findViewById(com.lorvenor.beidou_android.fuxihd.R.id.rl_left);
            iv_user_img_left = itemView.findViewById(R.id.iv_user_img_left);
            tv_user_name_left = itemView.findViewById(R.id.tv_user_name_left);
            tv_msg_content_left = itemView.findViewById(R.id.tv_msg_content_left);

            rl_right = itemView.findViewById(R.id.rl_right);
            iv_user_img_right = itemView.findViewById(R.id.iv_user_img_right);
            tv_user_name_right = itemView.findViewById(R.id.tv_user_name_right);
            tv_msg_content_right = itemView.findViewById(R.id.tv_msg_content_right);
            pb_progress_right = itemView.findViewById(R.id.pb_progress_right);
        }
    }


    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve.
        View itemView = LayoutInflater.from(context
        ).inflate(R.layout.item_msg, parent, false);
        return new MsgViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MsgViewHolder holder, int position) {
        ChatMsgBean bean = list.get(position);

        // sendTime is integer-divided by 1000 before formatting, so e.g. 1699 becomes 1 and the
        // remainder is dropped.
        String timeText = TimeUtils.getTime(bean.getSendTime() / 1000);
        holder.tv_msg_time.setText(timeText);

        // Both layouts get a visibility on every bind because holders are reused; skipping one
        // could leave a recycled row showing both sides. A null sender id falls to the left side.
        if (userId.equals(bean.getUserId())) {
            holder.rl_right.setVisibility(View.VISIBLE);
            holder.rl_left.setVisibility(View.GONE);
            holderRight(holder, bean);
        } else {
            holder.rl_right.setVisibility(View.GONE);
            holder.rl_left.setVisibility(View.VISIBLE);
            holderLeft(holder, bean);
        }

    }


    private void holderLeft(MsgViewHolder holder, ChatMsgBean bean) {
        // The avatar is cropped to a circle, with the default header image shown when loading
        // fails.
        Glide.with(context).load(bean.getAvatar()).apply(RequestOptions.circleCropTransform()).
                error(R.mipmap.ic_def_header).into(holder.iv_user_img_left);
        holder.tv_user_name_left.setText(bean.getNickname());
        holder.tv_msg_content_left.setText(bean.getContent());
    }

    private void holderRight(MsgViewHolder holder, ChatMsgBean bean) {
        Glide.with(context).load(bean.getAvatar()).apply(RequestOptions.circleCropTransform()).
                error(R.mipmap.ic_def_header).into(holder.iv_user_img_right);
        holder.tv_user_name_right.setText(bean.getNickname());
        holder.tv_msg_content_right.setText(bean.getContent());
        //显示进度框 未读等状态
        if (bean.getMsgState() == 0) {//未发送，在转菊花
            holder.pb_progress_right.setVisibility(View.VISIBLE);
        } else {
            holder.pb_progress_right.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
