/*
 * Hosts one Agora render SurfaceView in a FrameLayout and binds it to either the local camera or a
 * remote user's stream. initRemoteVideo removes any existing child, creates a new renderer, and
 * attaches it through the engine. closeCamera switches between removing that view and building a
 * new one. stripView detaches a surface from its FrameLayout parent. The inflated layout is
 * cached, so recreating the view reuses it.
 */
package com.lorvenor.live.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.BaseFragment;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class VideoFragment extends BaseFragment {
    private View view;
    private FrameLayout mRemoteContainer;
    private SurfaceView mRemoteView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once and reused on later calls, but initView runs each time
        // and looks up the container again.
        if (null == view)
            view = inflater.inflate(R.layout.fragment_video, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRemoteContainer = view.findViewById(R.id.fl_remote_container);
    }

    public void initRemoteVideo(RtcEngine mRtcEngine, int mUid) {
        // Only the first child is removed, and the cast assumes that child is a SurfaceView.
        if (mRemoteContainer.getChildCount() > 0) {
            stripView((SurfaceView) mRemoteContainer.getChildAt(0));
        }
        // Each call makes a new renderer view. The fragment must be attached, because
        // getActivity() is used for the context.
        mRemoteView = RtcEngine.CreateRendererView(getActivity().getBaseContext());
        mRemoteContainer.addView(mRemoteView);
        // uid 为 0 时显示本地画面
        if (mUid == 0)
            mRtcEngine.setupLocalVideo(
                    new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_FIT, mUid));
        else
            mRtcEngine.setupRemoteVideo(
                    new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_FIT, mUid));
    }

    public void removeRemoteVideo() {
        stripView(mRemoteView);
    }

    public void closeCamera(RtcEngine mRtcEngine, boolean ban, int mUid) {
        // When ban is true the view is removed. Otherwise a new renderer is built and bound to
        // mUid.
        if (ban) {
            removeRemoteVideo();
        } else {
            initRemoteVideo(mRtcEngine, mUid);
        }
    }

    /**
     * Nothing happens if the surface is null or has no parent. The parent must be a FrameLayout,
     * or the cast throws.
     */
    public static void stripView(SurfaceView surface) {
        if (null == surface) return;
        ViewParent vp = surface.getParent();
        if (null != vp) {
            FrameLayout parent = (FrameLayout) vp;
            parent.removeView(surface);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is detached before its reference is cleared.
        removeRemoteVideo();
        mRemoteView = null;
    }
}
