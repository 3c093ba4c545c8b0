/*
 * Shows a grid of video tiles, one per user passed to setGroupCamera, sized from a width the
 * caller measures. setGroupCamera copies the users and keeps the RTC engine and the width in
 * fields that each Tile reads while binding, and exitGroup empties the list. Each bind sizes its
 * tile as one 16:9 cell of that width, then attaches a new render surface and points the engine's
 * local or remote video at it.
 */
package com.lorvenor.live.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.live.ChannelActivity;
import com.lorvenor.socket.command.bean.UserInfo;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;

/**
 * The "group" podium: everyone's video in a grid over the board area, the own camera (uid 0)
 * among them.
 */
public class GroupCaremaFragment extends Fragment {
    private RecyclerView rvGroup;
    private final ArrayList<UserInfo> users = new ArrayList<>();
    private RtcEngine engine;
    private int width;
    /**
     * Reads the shared users list directly, so each change to it needs notifyDataSetChanged, as
     * setGroupCamera and exitGroup call it.
     */
    private final RecyclerView.Adapter<Tile> adapter = new RecyclerView.Adapter<Tile>() {
        @NonNull
        @Override
        public Tile onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Tile(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Tile holder, int position) {
            holder.bind(users.get(position));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, and it starts with two columns until
        // setGroupCamera sets the count.
        rvGroup = (RecyclerView) inflater.inflate(R.layout.fragment_group_camera, container, false);
        rvGroup.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rvGroup.setAdapter(adapter);
        return rvGroup;
    }

    /** Shows these users' video, in columns that fit the given width. */
    public void setGroupCamera(ArrayList<UserInfo> users, RtcEngine engine, int width) {
        this.engine = engine;
        this.width = width;
        this.users.clear();
        this.users.addAll(users);
        // Before the view exists the users are only stored, and the adapter attached in
        // onCreateView reads them.
        if (rvGroup == null) return;
        ((GridLayoutManager) rvGroup.getLayoutManager()).setSpanCount(columns());
        adapter.notifyDataSetChanged();
    }

    /** Takes the grid down. */
    public void exitGroup() {
        users.clear();
        if (rvGroup != null) adapter.notifyDataSetChanged();
    }

    private int columns() {
        // Up to 4 users give 2 columns, 5 to 9 give 3, and more give 4, so 6 users make a 3x2
        // grid.
        return users.size() <= 4 ? 2 : users.size() <= 9 ? 3 : 4;
    }

    class Tile extends RecyclerView.ViewHolder {
        final FrameLayout video;
        final TextView name;

        Tile(View itemView) {
            super(itemView);
            video = itemView.findViewById(R.id.fl_video_container);
            name = itemView.findViewById(R.id.tv_name);
        }

        void bind(UserInfo user) {
            // With width 1200 and 5 users there are 3 columns, so a tile is 400 wide and 225 high.
            // A width of 0 or less leaves the tile full-width at its layout height.
            int tileWidth = width > 0 ? width / columns() : ViewGroup.LayoutParams.MATCH_PARENT;
            ViewGroup.LayoutParams p = itemView.getLayoutParams();
            p.width = tileWidth;
            p.height = width > 0 ? tileWidth * 9 / 16 : p.height;
            itemView.setLayoutParams(p);
            name.setText(user.getNickname());
            // Holders are recycled, so the previous user's surface is removed first.
            video.removeAllViews();
            // Only a camera status of 3 gets a surface; any other status leaves only the name.
            if (engine == null || user.getMic().getCameraStatus() != 3) return;
            SurfaceView surface = RtcEngine.CreateRendererView(itemView.getContext());
            video.addView(surface);
            // The own user is rendered locally with uid 0. Anyone else is rendered by userId,
            // which must parse as an int or parseInt throws.
            boolean me = ((ChannelActivity) requireActivity()).userId.equals(user.getUserId());
            if (me) {
                engine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
            } else {
                engine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, Integer.parseInt(user.getUserId())));
            }
        }
    }
}
