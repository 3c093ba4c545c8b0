package com.lorvenor.live.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pools;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.BaseFragment;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.dialog.CooperAlertDialog;
import com.lorvenor.beidou_android.dialog.ResponderDialog;
import com.lorvenor.beidou_android.dsbridge.GoJsConstant;
import com.lorvenor.beidou_android.dsbridge.JsApi;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.beidou_android.utils.ToastUtils;
import com.lorvenor.beidou_android.view.PWebView;
import com.lorvenor.live.ChannelActivity;
import com.lorvenor.live.adapter.ProgramFragmentPagerAdapter;
import com.lorvenor.live.adapter.UserVideoAdapter;
import com.lorvenor.live.bean.ChatMsgBean;
import com.lorvenor.live.listener.CourseConfigListener;
import com.lorvenor.live.utils.ColorUtils;
import com.lorvenor.live.utils.DensityUtil;
import com.lorvenor.live.utils.ObjectUtils;
import com.lorvenor.live.utils.TimeUtils;
import com.lorvenor.live.view.BlockParentRelativeLayout;
import com.lorvenor.live.view.LikeImageView;
import com.lorvenor.live.view.SoundWaveImageView;
import com.lorvenor.live.view.whiteboard.ColorView;
import com.lorvenor.live.view.whiteboard.adapter.ColorAdapter;
import com.lorvenor.live.view.whiteboard.shape.DrawShape;
import com.lorvenor.live.view.whiteboard.shape.Type;
import com.lorvenor.socket.command.CommandFactory;
import com.lorvenor.socket.command.base.BaseCommand;
import com.lorvenor.socket.command.bean.ChatMsg;
import com.lorvenor.socket.command.bean.DeskTypeBean;
import com.lorvenor.socket.command.bean.GrantDraw;
import com.lorvenor.socket.command.bean.LayBean;
import com.lorvenor.socket.command.bean.LikeBean;
import com.lorvenor.socket.command.bean.OperateBean;
import com.lorvenor.socket.command.bean.PPTInfo;
import com.lorvenor.socket.command.bean.PageInfo;
import com.lorvenor.socket.command.bean.SeatLayBean;
import com.lorvenor.socket.command.bean.TrailBean;
import com.lorvenor.socket.command.bean.UserInfo;
import com.lorvenor.socket.command.ntf.AnswerOpsNtf;
import com.lorvenor.socket.command.ntf.CIDPodiumLayNtf;
import com.lorvenor.socket.command.ntf.CIDSeatLayNtf;
import com.lorvenor.socket.command.ntf.LaserPenNtf;
import com.lorvenor.socket.command.ntf.WhiteBoardPageOpsNtf;
import com.lorvenor.socket.command.ntf.WhiteboardElementNtf;
import com.lorvenor.socket.command.req.SnapshotRsp;
import com.lorvenor.socket.common.EventMsg;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements CourseConfigListener so the hosting ChannelActivity can push socket events into it,
 * and acts as the single click listener for every button that initView registers. Many methods
 * dereference mActivity, so the fragment only works inside a ChannelActivity.
 */
public class ChannelLiveFragment extends BaseFragment implements CourseConfigListener, View.OnClickListener {

    /**
     * Both permissions are always requested together, so onRequestPermissionsResult can read index
     * 0 as the audio grant and index 1 as the camera grant.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
    /**
     * Request code passed by checkSelfPermission and matched in onRequestPermissionsResult;
     * results carrying any other code are ignored.
     */
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * Cached root view: onCreateView inflates and initialises only while this is null, so a view
     * that is created again reuses the same hierarchy and does not register listeners twice.
     */
    private View mRootView = null;

    /**
     * Read from the launching intent in initData; each id is -1 when its extra is absent.
     */
    private long mClassId;
    private long mLessonId;
    /**
     * Role string from the intent, appended to the answer-sheet URL in initAnswer; mName becomes
     * the class title in initView.
     */
    private String mRole;
    private String mName;
    private String mCover;

    /**
     * Set at the start of init, before initData reads the activity's shared command object, so it
     * must not be used before onCreateView has run.
     */
    private ChannelActivity mActivity;

    private boolean permissionState = true;

    /**
     * Shared command object taken from the activity. The mic and camera toggles overwrite its
     * type, sequence number and JSON body on every use before serialising it, so earlier contents
     * do not carry over.
     */
    private BaseCommand baseCommand;

    LinearLayout rl_title;
    TextView tv_class_title;
    LinearLayout ll_more_layout, ll_min_live;
    ImageView iv_more_arrow;
    TextView tv_pack_up;
    FrameLayout fl_group;
    private FrameLayout fl_video;
    ImageView iv_desk_bg;
    private RecyclerView rv_video_list;
    LinearLayout ll_draw_tool;
    private RelativeLayout fl_chat_layout;
    /**
     * Drawing permission granted by the teacher through setGrantDraw. changeDrawTool shows the
     * tool bar and allows own drawing only when this and its argument are both true.
     */
    private boolean isGrantDraw = false;
    private TabLayout tl_tabs;
    private ViewPager vp_contents;
    /**
     * The fragments and titles lists run in parallel and are handed to the pager adapter. initData
     * adds the chat entry to both, and initView reads titles.get(0), so initData must have added
     * it first.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ChatRoomFragment chatRoomFragment = new ChatRoomFragment();
    QuestionFragment questionFragment = new QuestionFragment();
    /**
     * Mic-list users other than this user and the teacher, keyed by user id. The LinkedHashMap
     * keeps arrival order, so the video grid built from it by ObjectUtils.map2List shows users in
     * the order they joined the list.
     */
    LinkedHashMap<String, UserInfo> userInfoMap = new LinkedHashMap<>();
    /**
     * Rebuilt from userInfoMap plus this user each time a group podium starts.
     */
    LinkedHashMap<String, UserInfo> groupMap = new LinkedHashMap<>();
    /**
     * Both widths come from the posted layout in initLayout: userVideoWidth is the side column
     * width given to the grid adapter and groupVideoWidth is the board width given to the group
     * camera fragment. Both stay 0 until that post runs.
     */
    int userVideoWidth = 0;
    int groupVideoWidth = 0;
    /**
     * True while the group podium is shown. meVideoState keeps the own side tile empty while it is
     * set, and setPodium clears it and restores the side tiles before switching to any new podium.
     */
    private boolean isGroup = false;
    /**
     * Board size in pixels from initLayout. setSeatLay and initPodiumLay multiply normalised lay
     * fractions by these values, so anything laid out before the post runs gets zero sizes and
     * positions.
     */
    private int whiteboardWidth = 0;
    private int whiteboardHeight = 0;
    /**
     * timeDownHandler runs the countdown shown in tv_time; timeUpHandler counts class time and
     * hides the status tip. Both are created with the fragment and emptied in onDestroy.
     */
    private TimeHandler timeDownHandler = new TimeHandler();
    private TimeUpHandler timeUpHandler = new TimeUpHandler();
    /**
     * Seconds left in the countdown, decremented once per tick by TimeHandler.
     */
    private long startTime = 0;
    private int personNum = 0;
    private boolean isVolume = false;
    /**
     * True while the user grid is expanded with "more". Like updates refresh the adapter only
     * then, and per-user volume reaches the grid only then.
     */
    private boolean isMore = false;
    /**
     * False between onPause and onResume. changeMute and bindMeVideo skip switching capture on
     * while it is false, and onResume replays the wanted state from mMuted and mCallEnd.
     */
    private boolean appStatus = true;

    /**
     * Permissions are checked before init, so a missing grant starts the system request while the
     * rest of the screen is still built.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused, and init runs only with it.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_live_main, container, false);
            initPermission();
            init();
        }
        return mRootView;
    }

    /**
     * The order matters: initData needs mActivity for the command object and fills titles,
     * initView finds views and reads titles, initLayout posts a measurement, initFragment adds the
     * children that the posted layout later sizes, changeLayoutShow relies on the views and on the
     * default podiumType "desk", and initChatLayout needs ll_chat_container.
     */
    private void init() {
        mActivity = (ChannelActivity) getActivity();
        initData();
        initView();
        initLayout();
        initFragment();
        changeLayoutShow(R.id.iv_desk_bg);
        initChatLayout();
    }

    /**
     * Kept as a field because handler message 1 reuses its APPEARING duration to fade the oldest
     * chat line in step with the new one.
     */
    private LayoutTransition transition;

    /**
     * Floating chat lines fade in. When a line appears and the container already counts four or
     * more children, message 1 fades the oldest line out at the same time and message 2 removes it
     * when the fade ends. Example: three lines shown, a fourth arrives, the count is 4 at start,
     * so child 0 fades out, and at the end child 0 is removed, leaving three.
     */
    private void initChatLayout() {
        transition = new LayoutTransition();
        //自定义动画
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);
        // The target is null here because LayoutTransition applies a copy of the animator to each
        // appearing child.
        alphaIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The appearing line is already counted.
                if (ll_chat_container.getChildCount() >= 4) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (ll_chat_container.getChildCount() >= 4) {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        transition.setAnimator(LayoutTransition.APPEARING, alphaIn);

        //消失动画
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 0f);
        // Removed lines animate alpha from 0 to 0, so they stay invisible for the normal
        // disappearing duration instead of showing again while the layout closes the gap.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder((Object) null, propertyValuesHolder);
        animator.setDuration(transition.getDuration(LayoutTransition.DISAPPEARING));
        transition.setAnimator(LayoutTransition.DISAPPEARING, animator);
        // From here on every addView and removeView on the chat container runs these animations.
        ll_chat_container.setLayoutTransition(transition);
    }

    private void initLayout() {
        //按屏幕尺寸计算各区域大小
        fl_content_main.post(() -> {
            // Runs inside a post so the views have been measured. getSize returns an array whose
            // index 0 is the title height (0 keeps the current one), 1 and 2 the board width and
            // height, and 3 the side column width.
            int mainWidth = fl_content_main.getMeasuredWidth();
            int mainHeight = fl_content_main.getMeasuredHeight();
            int[] size = DensityUtil.getSize(getActivity(), mainWidth, mainHeight, rl_title.getMeasuredHeight());
            ViewGroup.LayoutParams boardParams = fl_content_main.getLayoutParams();
            ViewGroup.LayoutParams liveParams = ll_min_live.getLayoutParams();
            ViewGroup.LayoutParams teacherParams = rl_layout_teacher.getLayoutParams();
            ViewGroup.LayoutParams meParams = rl_layout_me.getLayoutParams();
            if (size[0] != 0) {
                ViewGroup.LayoutParams titleParams = rl_title.getLayoutParams();
                titleParams.height = size[0];
                rl_title.setLayoutParams(titleParams);
            }

            boardParams.width = size[1];
            boardParams.height = size[2];
            liveParams.width = size[3];
            teacherParams.width = size[3];
            // Side video tiles are 16:9 of the column width: a column of 320 px gives 320 * 9 / 16
            // = 180 px of height, and the own tile copies the teacher tile's size.
            teacherParams.height = size[3] * 9 / 16;
            // From this point seat windows and slide frames can be scaled; the three board
            // children get the same full-board rectangle at origin 0,0.
            whiteboardWidth = size[1];
            whiteboardHeight = size[2];
            whiteBoardFragment.setMeasured(0, 0, whiteboardWidth, whiteboardHeight);
            shareWhiteBoardFragment.setMeasured(0, 0, whiteboardWidth, whiteboardHeight);
            pptFragment.setInitSize(whiteboardWidth, whiteboardHeight);
            meParams.width = teacherParams.width;
            meParams.height = teacherParams.height;
            // The outer content area is sized to hold the board plus the side column across and
            // the board plus the title bar down, anchored bottom-centre in its FrameLayout parent.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(boardParams.width + size[3], boardParams.height + size[0]);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            rl_layout_teacher.setLayoutParams(teacherParams);
            rl_layout_me.setLayoutParams(meParams);
            fl_content_main.setLayoutParams(boardParams);
            rl_all_content.setLayoutParams(params);
            ll_min_live.setLayoutParams(liveParams);
            userVideoWidth = size[3];
            groupVideoWidth = size[1];
        });
    }

    private void initData() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Extras are read only while the activity is alive; when it is finishing nothing is
            // read and titles stays empty.
            mClassId = getActivity().getIntent().getLongExtra("extra_subject_id", -1L);
            mLessonId = getActivity().getIntent().getLongExtra("extra_lesson_id", -1L);
            mRole = getActivity().getIntent().getStringExtra("extra_subject_role");
            mName = getActivity().getIntent().getStringExtra("extra_subject_name");
            mCover = getActivity().getIntent().getStringExtra("extra_subject_backdrop");
            baseCommand = mActivity.getBaseCommand();

            // The single pager tab is the chat page; a fresh ChatRoomFragment replaces the field's
            // initial instance before it is added.
            titles.add("聊天");
            chatRoomFragment = new ChatRoomFragment();
            fragments.add(chatRoomFragment);
        }
    }

    private void initPermission() {
        // The && stops after the first missing permission, but checkSelfPermission requests the
        // whole REQUESTED_PERMISSIONS array then, so one request still covers both.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) {
            permissionState = true;
        }
    }

    private VideoFragment videoFragment;
    private WhiteBoardFragment whiteBoardFragment;
    private PptFragment pptFragment;
    private WhiteBoardFragment shareWhiteBoardFragment;
    private GroupCaremaFragment groupCaremaFragment;

    /**
     * The five children are created and added in one transaction to their containers under fixed
     * tags.
     */
    private void initFragment() {
        groupCaremaFragment = new GroupCaremaFragment();
        videoFragment = new VideoFragment();
        whiteBoardFragment = new WhiteBoardFragment();
        pptFragment = new PptFragment();
        shareWhiteBoardFragment = new WhiteBoardFragment();
        FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
        beginTransaction.add(R.id.fl_group, groupCaremaFragment, "fragment_group");
        beginTransaction.add(R.id.fl_video, videoFragment, "fragment_video");
        beginTransaction.add(R.id.fl_board, whiteBoardFragment, "fragment_whiteboard");
        beginTransaction.add(R.id.fl_share_board, shareWhiteBoardFragment, "fragment_share_whiteboard");
        beginTransaction.add(R.id.fl_ppt, pptFragment, "fragment_ppt");
        beginTransaction.commitAllowingStateLoss();
        // Runs the commit at once, so the children are attached before init goes on and before the
        // posted layout calls setMeasured on them. Their boardView fields can still be null until
        // their own views exist, which is why later code checks them.
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Shows the activity's RTM host and port when the activity's showRTM flag is set;
     * initDeskBySnapshot updates it.
     */
    private TextView tv_show_rtm;

    /**
     * Looks up every view used later and wires the click targets to onClick. Views not found here
     * stay null, so all later methods depend on this running once at creation.
     */
    private void initView() {
        tv_show_rtm = mRootView.findViewById(R.id.tv_show_rtm);
        fl_small_video = mRootView.findViewById(R.id.fl_small_video);
        iv_pick_up_topic = mRootView.findViewById(R.id.iv_pick_up_topic);
        web_view_ti = mRootView.findViewById(R.id.web_view_ti);
        ll_state_tip = mRootView.findViewById(R.id.ll_state_tip);
        tv_online_num = mRootView.findViewById(R.id.tv_online_num);
        tv_time_long = mRootView.findViewById(R.id.tv_time_long);
        tv_time = mRootView.findViewById(R.id.tv_time);
        rl_layout_teacher = mRootView.findViewById(R.id.rl_layout_teacher);
        fl_video_container_teacher = mRootView.findViewById(R.id.fl_video_container_teacher);
        rv_platform_teacher = mRootView.findViewById(R.id.rv_platform_teacher);
        tv_name_teacher = mRootView.findViewById(R.id.tv_name_teacher);
        iv_voice_state_teacher = mRootView.findViewById(R.id.iv_voice_state_teacher);
        iv_teacher_sound = mRootView.findViewById(R.id.iv_teacher_sound);
        rl_layout_me = mRootView.findViewById(R.id.rl_layout_me);
        fl_video_container_me = mRootView.findViewById(R.id.fl_video_container_me);
        rv_platform_me = mRootView.findViewById(R.id.rv_platform_me);
        tv_name_me = mRootView.findViewById(R.id.tv_name_me);
        iv_voice_state_me = mRootView.findViewById(R.id.iv_voice_state_me);

        tv_like_me = mRootView.findViewById(R.id.tv_like_me);
        iv_me_sound = mRootView.findViewById(R.id.iv_me_sound);

        ll_min_live = mRootView.findViewById(R.id.ll_min_live);
        rl_all_content = mRootView.findViewById(R.id.rl_all_content);
        fl_video = mRootView.findViewById(R.id.fl_video);
        fl_board = mRootView.findViewById(R.id.fl_board);
        fl_share_board = mRootView.findViewById(R.id.fl_share_board);
        fl_ppt = mRootView.findViewById(R.id.fl_ppt);
        rl_title = mRootView.findViewById(R.id.rl_title);
        fl_content_main = mRootView.findViewById(R.id.fl_content_main);
        // Tapping the board area toggles the status tip with class time and online count (see
        // onClick).
        fl_content_main.setOnClickListener(this);
        tv_class_title = mRootView.findViewById(R.id.tv_class_title);
        tv_class_title.setText(mName);
        ll_more_layout = mRootView.findViewById(R.id.ll_more_layout);
        ll_more_layout.setOnClickListener(this);
        iv_more_arrow = mRootView.findViewById(R.id.iv_more_arrow);
        tv_pack_up = mRootView.findViewById(R.id.tv_pack_up);
        fl_group = mRootView.findViewById(R.id.fl_group);
        iv_desk_bg = mRootView.findViewById(R.id.iv_desk_bg);
        rv_video_list = mRootView.findViewById(R.id.rv_video_list);
        rv_video_list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        ll_draw_tool = mRootView.findViewById(R.id.ll_draw_tool);
        cv_s_color = mRootView.findViewById(R.id.cv_s_color);
        fl_chat_layout = mRootView.findViewById(R.id.fl_chat_layout);

        //左上角退出按钮
        ImageButton btn_back = mRootView.findViewById(R.id.btn_back);
        //鼠标指针
        btn_pointer = mRootView.findViewById(R.id.btn_pointer);
        //画笔
        btn_pen = mRootView.findViewById(R.id.btn_pen);
        //橡皮
        btn_eraser = mRootView.findViewById(R.id.btn_eraser);
        //线条
        btn_line = mRootView.findViewById(R.id.btn_line);
        //圆形
        btn_round = mRootView.findViewById(R.id.btn_round);
        //长方形
        btn_rect = mRootView.findViewById(R.id.btn_rect);
        //颜色选择
        btn_colour = mRootView.findViewById(R.id.btn_colour);
        //撤回
        ImageButton btn_undo = mRootView.findViewById(R.id.btn_undo);
        //消息
        ImageButton btn_message = mRootView.findViewById(R.id.btn_message);
        //关闭聊天
        ImageButton btn_close = mRootView.findViewById(com.lorvenor.beidou_android.fuxihd.R.id.btn_close);

        //摄像头
        btn_camera = mRootView.findViewById(R.id.btn_camera);
        // Camera and mic buttons start selected, which is the "off" look, matching mCallEnd and
        // mMuted starting true.
        btn_camera.setOnClickListener(this);
        btn_camera.setSelected(true);
        //麦克风
        btn_mic = mRootView.findViewById(R.id.btn_mic);
        btn_mic.setOnClickListener(this);
        btn_mic.setSelected(true);
        //前置后置转换
        ImageButton btn_flip = mRootView.findViewById(R.id.btn_flip);
        btn_flip.setOnClickListener(this);
        tv_red_dot = mRootView.findViewById(R.id.tv_red_dot);

        //退出与鼠标指针
        btn_back.setOnClickListener(this);
        btn_pointer.setOnClickListener(this);
        //选中画笔
        btn_pen.setOnClickListener(this);
        // The pen is the default tool, in line with the initial draw type that the board views
        // use.
        btn_pen.setSelected(true);

        //橡皮擦
        btn_eraser.setOnClickListener(this);
        //线条
        btn_line.setOnClickListener(this);
        //圆形
        btn_round.setOnClickListener(this);
        //长方形
        btn_rect.setOnClickListener(this);
        //颜色
        btn_colour.setOnClickListener(this);
        //撤回
        btn_undo.setOnClickListener(this);
        //消息聊天
        btn_message.setOnClickListener(this);
        //关闭聊天
        btn_close.setOnClickListener(this);
        iv_pick_up_topic.setOnClickListener(this);


        tl_tabs = mRootView.findViewById(R.id.tl_tabs);
        vp_contents = mRootView.findViewById(R.id.vp_contents);
        ll_chat_container = mRootView.findViewById(R.id.ll_chat_container);
        // The pager uses the activity's fragment manager rather than this fragment's child
        // manager; the tab list is then taken from titles.
        vp_contents.setAdapter(new ProgramFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragments, titles));
        tl_tabs.addTab(tl_tabs.newTab().setText(titles.get(0)));
        tl_tabs.setupWithViewPager(vp_contents);


        ibtn_hand_up = mRootView.findViewById(R.id.ibtn_hand_up);
        tv_hand_up = mRootView.findViewById(R.id.tv_hand_up);
        iv_my_hand_up = mRootView.findViewById(R.id.iv_my_hand_up);
    }

    @Override
    public void onClick(View v) {
        //按钮点击的事件集合
        if (v.getId() != R.id.btn_colour) {
            // Any click except the colour button closes the colour popup first, so the colour
            // button can toggle its own popup without it being closed beforehand.
            dismissPop();
        }
        switch (v.getId()) {
            case R.id.fl_content_main:
                // Showing the tip sets showTime to 3. TimeUpHandler lowers it once per second
                // while the tip is visible and hides the tip at 0, so the tip stays about three
                // seconds; tapping again hides it at once.
                if (ll_state_tip.getVisibility() == View.VISIBLE) {
                    ll_state_tip.setVisibility(View.GONE);
                    showTime = 0;
                } else {
                    ll_state_tip.setVisibility(View.VISIBLE);
                    tv_time_long.setText(TimeUtils.formatLongToHourTimeStr(mActivity.duration));
                    showTime = 3;
                }
                break;
            case R.id.btn_camera:
                // cameraStatus and muteStatus hold the last server values from changeMute. Camera
                // status 4 or below 2 refuses the toggle; before any mic update both fields are
                // -1, so the first taps are refused with a toast.
                if (cameraStatus == 4 || cameraStatus < 2) {
                    ToastUtils.INSTANCE.showSingleToast(R.string.camera_forbidden);
                } else {
                    onCameraClicked();
                }
                break;
            case R.id.btn_mic:
                // Only mic status 2 and above lets the user toggle the mic locally.
                if (muteStatus < 2) {
                    ToastUtils.INSTANCE.showSingleToast(R.string.mic_forbidden);
                } else {
                    onLocalAudioMuteClicked();
                }
                break;
            case R.id.btn_pointer://鼠标
                // The pointer passes type 99 to all three boards through setShapeType, just as the
                // shape buttons pass their Type constants.
                setShapeType(99);
                setBtnSelectState(v.getId());
                break;
            case R.id.btn_pen://铅笔，画笔
                setShapeType(Type.CURVE);
                setBtnSelectState(v.getId());
                initPenSize(btn_pen);
                break;
            case R.id.ll_more_layout://更多
                // Toggles the expanded grid and its label. like is reset so the adapter treats
                // this refresh as a plain list change and not a like update.
                isMore = !isMore;
                iv_more_arrow.setSelected(isMore);
                if (isMore) {
                    tv_pack_up.setText(R.string.pack_up);
                } else {
                    tv_pack_up.setText(R.string.tip_mor);
                }
                like = false;
                updateAdapter();
                break;
            case R.id.btn_eraser://橡皮
                setShapeType(Type.WIPE);
                setBtnSelectState(v.getId());
                break;
            case R.id.btn_line://线条
                setShapeType(Type.LINE);
                setBtnSelectState(v.getId());
                initPenSize(btn_line);
                break;
            case R.id.btn_round://圆
                setShapeType(Type.OVAL);
                setBtnSelectState(v.getId());
                initPenSize(btn_round);
                break;
            case R.id.btn_rect://矩形
                setShapeType(Type.RECTANGLE);
                setBtnSelectState(v.getId());
                initPenSize(btn_rect);
                break;
            case R.id.btn_colour://颜色选择
                initColorSelect();
                break;
            case R.id.btn_undo://撤回
                // Undo goes to the board that matches the activity's currentDesk: "ppt" to the
                // slide board, "board" to the whiteboard, and any other value to the shared board
                // used for snap and topic.
                if (mActivity.currentDesk.equals("ppt")) {
                    pptFragment.setWhiteBoardReCall();
                } else if (mActivity.currentDesk.equals("board")) {
                    whiteBoardFragment.setWhiteBoardReCall();
                } else {
                    shareWhiteBoardFragment.setWhiteBoardReCall();
                }
                break;
            case R.id.btn_message://打开聊天
                tv_red_dot.setVisibility(View.INVISIBLE);
                dismissPop();
                //聊天内容切换动画
                mShowAction.setDuration(300);
                // The panel is made visible right after the slide-up starts; setChatOn tells the
                // chat fragment it is now on screen, so later messages go straight to it in
                // receiveChatMsg.
                fl_chat_layout.startAnimation(mShowAction);
                fl_chat_layout.setVisibility(View.VISIBLE);
                chatRoomFragment.setChatOn();
                break;
            case com.lorvenor.beidou_android.fuxihd.R.id.btn_close://关闭聊天窗
                hiddenChat();
                break;
            case R.id.btn_flip://切换摄像头
                // Camera flipping checks the camera status on myInfo directly, not the
                // cameraStatus field, and refuses below 2.
                if (mActivity.myInfo.getMic().getCameraStatus() < 2) {
                    ToastUtils.INSTANCE.showSingleToast(R.string.camera_off);
                } else {
                    mRtcEngine.switchCamera();
                }
                break;
            case R.id.iv_pick_up_topic:
                web_view_ti.setVisibility(View.VISIBLE);
                iv_pick_up_topic.setVisibility(View.GONE);
                break;
            case R.id.btn_back://退出直播间
                mActivity.goBack(false);
                break;
        }
    }

    /**
     * Applies the draw type to all three boards so the chosen tool still holds after a podium
     * switch; boards whose view is not created yet are skipped.
     */
    public void setShapeType(int curType) {
        if (whiteBoardFragment.boardView != null) {
            whiteBoardFragment.boardView.setDrawType(curType);
        }
        if (pptFragment.boardView != null) {
            pptFragment.boardView.setDrawType(curType);
        }
        if (shareWhiteBoardFragment.boardView != null) {
            shareWhiteBoardFragment.boardView.setDrawType(curType);
        }
    }

    ColorView cv_s_color;

    /**
     * 设置绘图工具按钮选中状态
     *
     * @param viewId 要选中按钮的id
     */
    private void setBtnSelectState(int viewId) {
        //设置指针是否选中
        btn_pointer.setSelected(R.id.btn_pointer == viewId);
        //设置画笔是否选中
        btn_pen.setSelected(R.id.btn_pen == viewId);
        //设置橡皮擦
        btn_eraser.setSelected(R.id.btn_eraser == viewId);
        //线条
        btn_line.setSelected(R.id.btn_line == viewId);
        //圆形
        btn_round.setSelected(R.id.btn_round == viewId);
        //长方形
        btn_rect.setSelected(R.id.btn_rect == viewId);
    }

    /**
     * Slide-in from one own height below to the resting place, reused for each opening;
     * mHiddenAction is the reverse.
     */
    TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0.0f);
    TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1f);

    /**
     * The panel is set GONE right after the slide-down starts. receiveChatMsg checks this
     * visibility to decide between floating lines and the chat list.
     */
    public void hiddenChat() {
        //聊天内容切换动画
        mHiddenAction.setDuration(300);
        fl_chat_layout.startAnimation(mHiddenAction);
        fl_chat_layout.setVisibility(View.GONE);
    }

    /**
     * Built once in initColorSelect and reused, so the adapter and its click listener are set up
     * only once.
     */
    PopupWindow colorWindow;

    /**
     * Builds the colour grid popup the first time (9 columns over ColorUtils.COLORS) and toggles
     * it after that. A picked colour stores its index in ChannelActivity.defaultPaintColor, which
     * initDeskBySnapshot uses to restore the paint colour.
     */
    private void initColorSelect() {
        if (colorWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_color_selector, null);
            colorWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RecyclerView rv_color_list = view.findViewById(R.id.rv_color_container);
            rv_color_list.setLayoutManager(new GridLayoutManager(getActivity(), 9));
            ColorAdapter adapter = new ColorAdapter(getActivity(), ColorUtils.COLORS, colorWindow, cv_s_color);
            adapter.setOnItemClickListener(pos -> ChannelActivity.defaultPaintColor = pos);
            rv_color_list.setAdapter(adapter);
            DensityUtil.calculatePopWindowPos(btn_colour, view);
        }
        if (colorWindow.isShowing()) {
            colorWindow.dismiss();
        } else {
            colorWindow.setOutsideTouchable(true);
            // Offset for the drop-down, with integer division first: button 60 px, content 300 px
            // gives moveX -240, so the x offset is -240 / 3 * 2 = -160 from the button's start
            // edge.
            int moveX = btn_colour.getWidth() - colorWindow.getContentView().getMeasuredWidth();
            PopupWindowCompat.showAsDropDown(colorWindow, btn_colour, moveX / 3 * 2, 10, Gravity.START);
        }

    }

    /**
     * Used before every click other than the colour button, so the colour popup never stays open
     * across other actions.
     */
    private void dismissPop() {
        if (colorWindow != null && colorWindow.isShowing()) {
            colorWindow.dismiss();
        }
    }

    /**
     * Builds the pen size popup once and shows it under whichever drawing button was pressed. A
     * popup already showing is dismissed and shown again at the new anchor, so repeated taps move
     * it and do not toggle it.
     */
    private void initPenSize(final View view) {
        if (paintSizeWindow == null) {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_paint_size_selector, null);
            paintSizeWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //细笔
            tv_size_4 = popupView.findViewById(R.id.tv_size_4);
            // Each size sets both a stroke width and a size as a fraction of 720 (thin 2 and
            // 1/720, medium 6 and 3/720, thick 10 and 5/720), then marks the chosen entry.
            popupView.findViewById(R.id.ll_size_4).setOnClickListener(v -> {
                DrawShape.mPaintWidth = 2;
                DrawShape.mPaintSize = 1 / 720f;
                selectPenSize(R.id.tv_size_4);
            });
            //中笔
            tv_size_6 = popupView.findViewById(R.id.tv_size_6);
            popupView.findViewById(R.id.ll_size_6).setOnClickListener(v -> {
                DrawShape.mPaintWidth = 6;
                DrawShape.mPaintSize = 3 / 720f;
                selectPenSize(R.id.tv_size_6);
            });
            //粗笔
            tv_size_10 = popupView.findViewById(R.id.tv_size_10);
            popupView.findViewById(R.id.ll_size_10).setOnClickListener(v -> {
                DrawShape.mPaintWidth = 10;
                DrawShape.mPaintSize = 5 / 720f;
                selectPenSize(R.id.tv_size_10);
            });
            // The starting mark reflects DrawShape.mPaintWidth only when the popup is built; later
            // marks come from selectPenSize. A width outside 2, 6 and 10 leaves no entry marked.
            if (DrawShape.mPaintWidth == 2) {
                tv_size_4.setSelected(true);
            } else if (DrawShape.mPaintWidth == 6) {
                tv_size_6.setSelected(true);
            } else if (DrawShape.mPaintWidth == 10) {
                tv_size_10.setSelected(true);
            }
            DensityUtil.calculatePopWindowPos(view, popupView);
        }
        if (paintSizeWindow != null && paintSizeWindow.isShowing()) {
            paintSizeWindow.dismiss();
        }
        paintSizeWindow.setOutsideTouchable(true);
        // The x offset centres the popup under the anchor: button 60 px, content 200 px gives (60
        // - 200) / 2 = -70.
        int moveX = view.getWidth() - paintSizeWindow.getContentView().getMeasuredWidth();
        PopupWindowCompat.showAsDropDown(paintSizeWindow, view, moveX / 2, 10, Gravity.START);
    }

    ImageView tv_size_4, tv_size_6, tv_size_10;
    PopupWindow paintSizeWindow;

    /**
     * Marks exactly the entry whose id matches and clears the other two.
     */
    private void selectPenSize(int viewId) {
        //细笔
        tv_size_4.setSelected(R.id.tv_size_4 == viewId);
        //中笔
        tv_size_6.setSelected(R.id.tv_size_6 == viewId);
        //粗笔
        tv_size_10.setSelected(R.id.tv_size_10 == viewId);
    }

    public void onNewIntent(Intent intent) {
        long extra_subject_id = intent.getExtras().getLong("extra_subject_id");
        int compare = Long.compare(extra_subject_id, mClassId);
    }

    /**
     * Saved by courseConfig so onRequestPermissionsResult can repeat the join with the same values
     * once permissions are granted.
     */
    private String appId, token, channelName;

    /**
     * Called with the login reply's RTC settings. Each call stores them and creates and joins the
     * engine again; the permission callback only repeats it while mRtcEngine is still null.
     */
    @Override
    public void courseConfig(String appId, String token, String channelName) {
        this.appId = appId;
        this.token = token;
        this.channelName = channelName;
        initEngineAndJoinChannel();
    }

    /**
     * Only switches the visible podium to the board, through the activity's handler so it runs on
     * that handler's thread.
     */
    @Override
    public void whiteboardOpts(String whiteboardOpts) {
        mActivity.mhandler.post(() -> {
            changeLayoutShow(R.id.fl_board);
        });
    }

    /**
     * Routes a drawn element to the board for its podium type; snap and topic share one board, and
     * other types are dropped. It runs on the calling thread.
     */
    @Override
    public void whiteboardElementNtf(WhiteboardElementNtf whiteboardElementNtf) {
        switch (whiteboardElementNtf.getPodiumType()) {
            case "snap":
            case "topic":
                shareWhiteBoardFragment.refreshElement(whiteboardElementNtf);
                break;
            case "board":
                whiteBoardFragment.refreshElement(whiteboardElementNtf);
                break;
            case "ppt":
                pptFragment.refreshElement(whiteboardElementNtf);
                break;
        }
    }

    /**
     * Same routing as whiteboardElementNtf, but only moves the last-draw time forward on the
     * matching board.
     */
    public void updateWhiteboardElement(WhiteboardElementNtf whiteboardElementNtf) {
        switch (whiteboardElementNtf.getPodiumType()) {
            case "snap":
            case "topic":
                shareWhiteBoardFragment.updateLastDrawAt(whiteboardElementNtf.getLastDrawAt());
                break;
            case "board":
                whiteBoardFragment.updateLastDrawAt(whiteboardElementNtf.getLastDrawAt());
                break;
            case "ppt":
                pptFragment.updateLastDrawAt(whiteboardElementNtf.getLastDrawAt());
                break;
        }
    }

    @Override
    public void laserPenNtf(LaserPenNtf laserPenNtf) {
        // Each board is first told whether it is the laser target, so the laser shows on at most
        // one board; the target then gets the pointer position below.
        shareWhiteBoardFragment.laserShow(laserPenNtf.getPodiumType().equals("topic") || laserPenNtf.getPodiumType().equals("snap"));
        whiteBoardFragment.laserShow(laserPenNtf.getPodiumType().equals("board"));
        pptFragment.laserShow(laserPenNtf.getPodiumType().equals("ppt"));
        if (laserPenNtf.getPodiumType().equals("ppt")) {
            pptFragment.showLaserPen(laserPenNtf);
        } else if (laserPenNtf.getPodiumType().equals("board")) {
            whiteBoardFragment.showLaserPen(laserPenNtf);
        } else if (laserPenNtf.getPodiumType().equals("topic") || laserPenNtf.getPodiumType().equals("snap")) {
            shareWhiteBoardFragment.showLaserPen(laserPenNtf);
        }
    }

    /**
     * All three boards share one element id counter value so new elements get ids that follow the
     * latest known one.
     */
    public void setElementId(int elementId) {
        whiteBoardFragment.setElementId(elementId);
        pptFragment.setElementId(elementId);
        shareWhiteBoardFragment.setElementId(elementId);
    }

    /**
     * Slide open runs on the UI thread: the slide container is made visible before the slides
     * load.
     */
    @Override
    public void pptOpsNtf(PPTInfo pptInfo) {
        mActivity.runOnUiThread(() -> {
            changeLayoutShow(R.id.fl_ppt);
            pptFragment.initPpt(pptInfo.getUrl(), pptInfo.getPage(), pptInfo.getTotalPages());
        });
    }

    /**
     * Passed straight to the slide fragment on the calling thread.
     */
    @Override
    public void updatePptNtf(String page) {
        pptFragment.updatePpt(page);
    }

    @Override
    public void updateMicList(List<UserInfo> userInfos) {
        // Until courseConfig has created the engine, mic-list updates are dropped, not queued; the
        // next snapshot rebuilds the state.
        if (mRtcEngine == null) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            manageUserInfo(userInfos);
        });
    }

    /**
     * Last received chat bean; the posted block below uses its own local copy instead.
     */
    ChatMsgBean chatMsgBean;

    @Override
    public void receiveChatMsg(ChatMsg chatMsg) {
        // The message is converted and stored through the activity's chatMsgUtils before any UI
        // work, so it is kept even when the UI branch only shows a floating line.
        chatMsgBean = mActivity.changeMsgBean(chatMsg);
        mActivity.chatMsgUtils.insertMsg(chatMsgBean);
        // A local copy is captured because the field can be replaced by the next message before
        // the posted block runs.
        ChatMsgBean msgBean = chatMsgBean;
        mActivity.mhandler.post(() -> {
            // With the chat panel closed, the message lights the red dot, joins
            // ChannelActivity.msgList and goes to handler message 0 as a floating line; with it
            // open, it is handed to the chat fragment and the dot is cleared.
            if (fl_chat_layout.getVisibility() != View.VISIBLE) {
                tv_red_dot.setVisibility(View.VISIBLE);
                ChannelActivity.msgList.add(msgBean);
                handler.obtainMessage(0, msgBean).sendToTarget();
            } else {
                tv_red_dot.setVisibility(View.INVISIBLE);
                chatRoomFragment.receiveMsg(msgBean);
            }
        });
    }

    /**
     * Re-enables chat input in the chat fragment on the UI thread.
     */
    public void chatOn() {
        mActivity.runOnUiThread(() -> chatRoomFragment.setChatOn());
    }

    /**
     * Desk podium found in the snapshot when the activity runs two boards; teacherVideoState shows
     * it again when the live teacher leaves the mic.
     */
    private DeskTypeBean deskBean;

    /**
     * Rebuilds the whole screen from a snapshot: paint colour, mic list, seat windows, then
     * podiums. The UI block is queued with runOnUiThread, which runs it at once only when called
     * on the UI thread.
     */
    @Override
    public void initDeskBySnapshot(SnapshotRsp snapshotRsp) {
        //恢复默认画笔颜色
        DrawShape.mPaintColor = ColorUtils.COLORS[ChannelActivity.defaultPaintColor];
        // Other users are dropped so the snapshot's mic list fully replaces them; manageUserInfo
        // adds them back.
        userInfoMap.clear();
        List<UserInfo> userInfos = snapshotRsp.getMicList();
        isSnapshot = true;
        mActivity.runOnUiThread(() -> {
            if (mActivity.showRTM) {
                tv_show_rtm.setVisibility(View.VISIBLE);
                tv_show_rtm.setText(SP.INSTANCE.getRtm().getHost() + ":" + SP.INSTANCE.getRtm().getPort());
            } else {
                tv_show_rtm.setVisibility(View.GONE);
            }
            // Existing seat windows are thrown away so manageUserInfo rebuilds them from the
            // snapshot's lay values.
            if (fl_small_video != null && fl_small_video.getVisibility() == View.VISIBLE) {
                smallVideoMap.clear();
                fl_small_video.removeAllViews();
            }
            // The colour swatch shows the restored default colour set at the top of this method.
            cv_s_color.setColor(ColorUtils.COLORS[ChannelActivity.defaultPaintColor]);
            manageUserInfo(userInfos);
        });
        isSnapshot = false;
        // With two boards, a board podium that is not the main one is restored first, and the main
        // podium is applied last below, so its container ends visible and its type ends in
        // podiumType. Example: podiums board and desk, main ppt: setPodium(board) runs, deskBean
        // is kept, then setPodium(ppt) shows the slides.
        if (mActivity.doubleWB) {
            for (DeskTypeBean b : snapshotRsp.getPodiums()
            ) {
                if (b.getPodiumType().equals("board") && !snapshotRsp.getPodium().getPodiumType().equals("board")) {
                    setPodium(b);
                }
                if (b.getPodiumType().equals("desk")) {
                    deskBean = b;
                }
            }
        }
        // Applied after the secondary board so the main podium wins the visible container.
        setPodium(snapshotRsp.getPodium());
    }

    //更新在线人数 若用户状态提示框可见时更新的ui
    public void setPersonNum(int personNum) {
        // The count is always stored; the text is only set now if the tip is visible, and
        // otherwise TimeUpHandler writes it on each tick while the tip is shown.
        this.personNum = personNum;
        if (ll_state_tip.getVisibility() == View.VISIBLE) {
            mActivity.runOnUiThread(() -> {
                tv_online_num.setText(this.personNum + "");
            });

        }
    }

    //自己视频状态
    private void meVideoState(UserInfo userInfo) {
        //到讲台 且不是摄像机
        if (userInfo.getMic().getLay().getF() == 1 && !mActivity.currentDesk.equals("camera")) {
            //移除视图
            removeMeVideo();
            //显示平台
            rv_platform_me.setVisibility(View.VISIBLE);
            // Lay f == 1 puts this user in a seat window over the board unless the camera podium
            // is up: the side tile is emptied and labelled, a window is created if missing, and
            // its renderer follows camera status 3.
            rv_platform_me.setText(R.string.student_platform);
            if (!smallVideoMap.containsKey(userInfo.getUserId())) {
                setSeatLay(new CIDSeatLayNtf("on", userInfo.getUserId(), userInfo.getMic().getLay(), "", ""));
            }
            //打开或关闭摄像头
            changeSeatLayCamera(userInfo.getUserId(), userInfo.getMic().getCameraStatus() == 3);
        } else {
            //不到讲台
            setSeatLay(new CIDSeatLayNtf("off", userInfo.getUserId(), userInfo.getMic().getLay(), "", ""));
            // Off a seat window, the side tile shows local video only outside group mode, when
            // this user is not the one shown full size, and with camera status 3 or more.
            // liveUserId is compared to the parsed user id, so the id must be numeric.
            if (!isGroup && liveUserId != Integer.parseInt(userInfo.getUserId()) && userInfo.getMic().getCameraStatus() >= 3) {
                //设置自己视频
                bindMeVideo();
            } else {
                removeMeVideo();
                // Without video, the label shows only in group mode or while this user is live,
                // where the image is shown elsewhere.
                if (!isGroup && liveUserId != Integer.parseInt(userInfo.getUserId())) {
                    rv_platform_me.setVisibility(View.GONE);
                } else {
                    rv_platform_me.setVisibility(View.VISIBLE);
                    rv_platform_me.setText(R.string.student_platform);
                }
            }
        }
    }

    private void teacherVideoState(UserInfo userInfo) {
        // micOn 0 means the teacher left the mic: tile, seat window and label are cleared, and if
        // the teacher was the live user the saved desk background returns.
        if (userInfo.getMic().getMicOn() == 0) {
            removeTeacherVideo();
            setSeatLay(new CIDSeatLayNtf("off", userInfo.getUserId(), userInfo.getMic().getLay(), "", ""));
            rv_platform_teacher.setVisibility(View.GONE);
            if (liveUserId == Integer.parseInt(userInfo.getUserId())) {
                setDeskBackground(deskBean);
            }
            return;
        }
        // Same seat-window rule as for this user: lay f == 1 outside the camera podium moves the
        // teacher into a window.
        if (userInfo.getMic().getLay().getF() == 1 && !mActivity.currentDesk.equals("camera")) {
            removeTeacherVideo();
            //显示平台
            rv_platform_teacher.setVisibility(View.VISIBLE);
            rv_platform_teacher.setText(R.string.teacher_platform);
            if (!smallVideoMap.containsKey(userInfo.getUserId())) {
                setSeatLay(new CIDSeatLayNtf("on", userInfo.getUserId(), userInfo.getMic().getLay(), "", ""));
            }
            //打开或关闭摄像头
            changeSeatLayCamera(userInfo.getUserId(), userInfo.getMic().getCameraStatus() == 3);
        } else {
            //不到讲台
            setSeatLay(new CIDSeatLayNtf("off", userInfo.getUserId(), userInfo.getMic().getLay(), "", ""));
            // The side tile shows the teacher's video only when the teacher is not the live user
            // and camera status is at least 3; while live, the tile instead carries the platform
            // label.
            if (liveUserId != Integer.parseInt(userInfo.getUserId()) && userInfo.getMic().getCameraStatus() >= 3) {
                //设置老师视频
                bindTeacherVideo(Integer.parseInt(userInfo.getUserId()));
            } else {
                removeTeacherVideo();
                if (liveUserId == Integer.parseInt(userInfo.getUserId())) {
                    rv_platform_teacher.setVisibility(View.VISIBLE);
                    rv_platform_teacher.setText(R.string.teacher_platform);
                } else {
                    rv_platform_teacher.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Set when manageUserInfo processes any other user, so the grid adapter is refreshed once
     * after the whole list and not once per entry.
     */
    private boolean isUpdateList = false;

    /**
     * Applies this user's mic-list entry. Hand-up and hand-off operations only move the hand
     * markers and return. Any other operation also clears markers when handUp is 0, then applies
     * mute and camera state, name, likes, tile video and the side sound indicator.
     */
    private void updateMeInfo(UserInfo userInfo) {
        // The full-size profile stays while this user is the one shown full size.
        if (meCameraBig && liveUserId != Integer.parseInt(mActivity.userId)) {
            setVideoStudentConfiguration();
        }
        // myInfo is replaced by the newest entry, so fields read later, such as lay and camera
        // status, come from this update.
        mActivity.myInfo = userInfo;
        mActivity.chatOn = userInfo.getChatOn();
        if ("handUp".equals(userInfo.getMic().getOperateType()) || "handOff".equals(userInfo.getMic().getOperateType())) {
            //举手操作只更新举手标识
            switch (userInfo.getMic().getOperateType()) {
                case "handUp":
                    // The visibility check makes repeated hand-up events a no-op. The marker goes
                    // into this user's seat window if there is one, otherwise onto iv_my_hand_up.
                    if (tv_hand_up.getVisibility() != View.VISIBLE) {
                        tv_hand_up.setVisibility(View.VISIBLE);
                        if (smallVideoMap.containsKey(userInfo.getUserId())) {
                            SeatLayBean bean = smallVideoMap.get(userInfo.getUserId());
                            bean.getIv_hand_up().setVisibility(View.VISIBLE);
                            if (iv_my_hand_up.getVisibility() == View.VISIBLE) {
                                iv_my_hand_up.setVisibility(View.GONE);
                            }
                        } else {
                            iv_my_hand_up.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case "handOff":
                    if (tv_hand_up.getVisibility() != View.INVISIBLE) {
                        tv_hand_up.setVisibility(View.INVISIBLE);
                        if (smallVideoMap.containsKey(userInfo.getUserId())) {
                            SeatLayBean bean = smallVideoMap.get(userInfo.getUserId());
                            bean.getIv_hand_up().setVisibility(View.GONE);
                            if (iv_my_hand_up.getVisibility() == View.VISIBLE) {
                                iv_my_hand_up.setVisibility(View.GONE);
                            }
                        } else {
                            iv_my_hand_up.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        } else {
            // A non-hand operation with handUp 0 clears any hand marker left over, using the same
            // window-or-tile rule.
            if (userInfo.getMic().getHandUp() == 0) {
                if (tv_hand_up.getVisibility() != View.INVISIBLE) {
                    tv_hand_up.setVisibility(View.INVISIBLE);
                    if (smallVideoMap.containsKey(userInfo.getUserId())) {
                        SeatLayBean bean = smallVideoMap.get(userInfo.getUserId());
                        bean.getIv_hand_up().setVisibility(View.GONE);
                        if (iv_my_hand_up.getVisibility() == View.VISIBLE) {
                            iv_my_hand_up.setVisibility(View.GONE);
                        }
                    } else {
                        iv_my_hand_up.setVisibility(View.GONE);
                    }
                }
            }
            // Applies server mute and camera state to the engine and buttons before meVideoState
            // decides what the side tile shows.
            changeMute(userInfo);
            tv_name_me.setText(userInfo.getNickname());
            tv_like_me.setText(userInfo.getMic().getLike() + "");
            meVideoState(userInfo);
            // The side sound indicator shows only when this user has no seat window and mute
            // status is 3 or more; with a window, the window's own indicator is used.
            if (!smallVideoMap.containsKey(userInfo.getMic().getUserId())) {
                if (userInfo.getMic().getMuteStatus() >= 3) {
                    iv_me_sound.setVisibility(View.VISIBLE);
                } else {
                    iv_me_sound.setVisibility(View.GONE);
                }
            } else {
                iv_me_sound.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the teacher's newest entry and updates name, tile video and sound indicator.
     */
    private void updateTeacherInfo(UserInfo userInfo) {
        //老师
        mActivity.teacherInfo = userInfo;
        tv_name_teacher.setText(userInfo.getNickname());
        //设置老师视频
        teacherVideoState(userInfo);
        if (!smallVideoMap.containsKey(userInfo.getMic().getUserId())) {
            // The teacher's side indicator also requires micOn other than 0, so a teacher off the
            // mic shows no sound.
            if (userInfo.getMic().getMuteStatus() >= 3 && userInfo.getMic().getMicOn() != 0) {
                iv_teacher_sound.setVisibility(View.VISIBLE);
            } else {
                iv_teacher_sound.setVisibility(View.GONE);
            }
        } else {
            iv_teacher_sound.setVisibility(View.GONE);
        }
    }

    /**
     * Applies another user's entry. "micOff" or micOn 0 removes the user and closes any seat
     * window. micOn 1 stores the entry, while other micOn values keep whatever entry was stored.
     * Lay f == 1 then opens, moves or closes the seat window and updates its camera and hand
     * marker.
     */
    private void updateOtherInfo(UserInfo userInfo) {
        if (userInfo.getMic().getOperateType().equals("micOff") ||
                userInfo.getMic().getMicOn() == 0) {
            //状态为目标已从麦序名单删除，不显示任何麦旁标识
            userInfoMap.remove(userInfo.getUserId());
            if (smallVideoMap.containsKey(userInfo.getUserId())) {
                setSeatLay(new CIDSeatLayNtf("off", userInfo.getUserId(), userInfo.getMic().getLay(), "", ""));
            }
        } else {
            if (userInfo.getMic().getMicOn() == 1) {
                //其他用户更新
                userInfoMap.put(userInfo.getUserId(), userInfo);
            }
            if (userInfo.getMic().getLay().getF() == 1) {
                // With the camera podium up no seat windows are kept, so the user's window is
                // closed.
                if (mActivity.currentDesk.equals("camera")) {//摄像机讲台时下讲台
                    setSeatLay(new CIDSeatLayNtf("off", userInfo.getUserId(), userInfo.getMic().getLay(), "", ""));
                } else {
                    // setSeatLay "on" needs this user in userInfoMap. Example: micOn 2 for a user
                    // never stored creates the window and removes it again at once, and a later
                    // entry with micOn 1 creates it for good.
                    if (!smallVideoMap.containsKey(userInfo.getUserId())) {
                        //上讲台
                        setSeatLay(new CIDSeatLayNtf("on", userInfo.getUserId(), userInfo.getMic().getLay(), "", ""));
                    }
                    //其它开关摄像头
                    changeSeatLayCamera(userInfo.getUserId(), userInfo.getMic().getCameraStatus() == 3);
                    // Hand operations only toggle the marker in the user's window; users without a
                    // window get no marker here.
                    if (userInfo.getMic().getOperateType().equals("handUp") || userInfo.getMic().getOperateType().equals("handOff")) {
                        switch (userInfo.getMic().getOperateType()) {
                            case "handUp":
                                if (smallVideoMap.containsKey(userInfo.getUserId())) {
                                    SeatLayBean bean = smallVideoMap.get(userInfo.getUserId());
                                    bean.getIv_hand_up().setVisibility(View.VISIBLE);
                                }
                                break;
                            case "handOff":
                                if (smallVideoMap.containsKey(userInfo.getUserId())) {
                                    SeatLayBean bean = smallVideoMap.get(userInfo.getUserId());
                                    bean.getIv_hand_up().setVisibility(View.GONE);
                                }
                                break;
                        }
                    } else {
                        // Other operations with handUp 0 clear a marker still showing in the
                        // window.
                        if (userInfo.getMic().getHandUp() == 0) {
                            if (smallVideoMap.containsKey(userInfo.getUserId()) && smallVideoMap.get(userInfo.getUserId()).getIv_hand_up().getVisibility() == View.VISIBLE) {
                                SeatLayBean bean = smallVideoMap.get(userInfo.getUserId());
                                bean.getIv_hand_up().setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes each mic-list entry by user id to this user, the teacher or everyone else, then
     * updates seat-window sound icons and the full-size video's camera state. Entries with role
     * "2" skip the per-user routing but still get the two later steps.
     */
    public void manageUserInfo(List<UserInfo> userInfos) {
        for (UserInfo item : userInfos
        ) {
            //摄像头,麦,声音,举手,点赞数量
            if (!item.getRole().equals("2")) {
                if (item.getUserId().equals(mActivity.userId)) {
                    //自己
                    updateMeInfo(item);
                } else if (item.getUserId().equals(mActivity.teacherId)) {
                    updateTeacherInfo(item);
                } else {
                    isUpdateList = true;
                    updateOtherInfo(item);
                }
            }
            //讲台小窗的声音图标
            if (smallVideoMap.containsKey(item.getUserId())) {
                // Only explicit "mute" and "unmute" operations change a seat window's sound icon;
                // other operations leave it as it was.
                if (item.getMic().getOperateType().equals("mute")) {
                    SeatLayBean bean = smallVideoMap.get(item.getUserId());
                    bean.getIv_seat_sound().setVisibility(View.GONE);
                } else if (item.getMic().getOperateType().equals("unmute")) {
                    SeatLayBean bean = smallVideoMap.get(item.getUserId());
                    bean.getIv_seat_sound().setVisibility(View.VISIBLE);
                }
            }
            //当前直播用户的摄像头状态
            if (liveUserId != -1 && liveUserId == Integer.parseInt(item.getUserId())) {
                if (mActivity.userId.equals(item.getUserId())) {
                    videoFragment.closeCamera(mRtcEngine, item.getMic().getCameraStatus() < 3, 0);
                } else {
                    videoFragment.closeCamera(mRtcEngine, item.getMic().getCameraStatus() < 3, liveUserId);
                }
            }
        }
        // like is reset so this refresh is a list change and not a like animation.
        if (isUpdateList) {
            isUpdateList = false;
            like = false;
            updateAdapter();
        }
    }

    /**
     * Seat windows drawn over the board, keyed by user id. Every put goes with adding the window
     * view to fl_small_video and every remove with removing it, so the map and the container's
     * children stay in step.
     */
    private LinkedHashMap<String, SeatLayBean> smallVideoMap = new LinkedHashMap<>();

    @Override
    public void setPodium(DeskTypeBean podium) {
        // The field is set here, on the calling thread, before the UI block is posted, because
        // changeLayoutShow reads the field and runs inside that block.
        this.podiumType = podium.getPodiumType();
        // Before switching, any full-size user is cleared and all tiles are re-evaluated, and
        // group mode is left with the side tiles and grid restored, so each podium starts from the
        // same base.
        mActivity.runOnUiThread(() -> {

            if (liveUserId != -1) {
                liveUserId = -1;
                userVideoAdapter.setLiveUserId(liveUserId);
                updateUserCamera();
            }
            if (isGroup) {
                isGroup = false;
                groupCaremaFragment.exitGroup();
                updateMeInfo(mActivity.myInfo);
                updateTeacherInfo(mActivity.teacherInfo);
                userVideoAdapter.setGroup(false);
            }
            // Each case shows one container through changeLayoutShow. "snap" shows video and the
            // shared board together, "video" and "film" both use the full-size video, and unknown
            // types switch nothing.
            switch (podium.getPodiumType()) {
                case "desk":
                    setDeskBackground(podium);
                    break;
                case "camera":
                    setDeskUserCamera(podium);
                    break;
                case "board":
                    setWhiteBoard(podium);
                    break;
                case "snap":
                    setVideo(podium);
                    setShareWhiteBoard(podium);
                    break;
                case "topic":
                    setShareWhiteBoard(podium);
                    break;
                case "ppt":
                    setPpt(podium);
                    break;
                case "video":
                    setVideo(podium);
                    break;
                case "film":
                    setVideo(podium);
                    break;
                case "group":
                    setGroupVideo(podium);
                    break;
            }
        });
    }

    /**
     * Opens or closes the renderer inside a user's seat window; users without a window are
     * ignored.
     */
    public void changeSeatLayCamera(String userId, boolean open) {
        if (smallVideoMap.containsKey(userId)) {
            SeatLayBean bean = smallVideoMap.get(userId);
            if (open) {
                // A window that already holds a renderer is left alone, so repeated "open" updates
                // do not stack views.
                if (bean.getVideo_container().getChildCount() > 0) {
                    return;
                }
                SurfaceView preView = RtcEngine.CreateRendererView(getActivity());
                preView.setZOrderOnTop(true);
                preView.setZOrderMediaOverlay(true);
                bean.getVideo_container().addView(preView);
                // This user is rendered locally with uid 0 in fit mode; others by their numeric
                // uid in hidden mode, with the uid kept as the view's tag.
                if (mActivity.myInfo.getUserId().equals(userId)) {
                    mRtcEngine.setupLocalVideo(new VideoCanvas(preView, VideoCanvas.RENDER_MODE_FIT, 0));
                } else {
                    int uid = Integer.parseInt(userId);
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(preView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    preView.setTag(uid);
                }
            } else {
                bean.getVideo_container().removeAllViews();
            }
        }
    }

    /**
     * Opens, moves or closes a user's seat window from a lay given in fractions of the board.
     */
    @Override
    public void setSeatLay(CIDSeatLayNtf cidSeatLayNtf) {
        try {
            // Example: board 1200 x 675 and lay x 0.5, y 0.2, w 0.25, h 0.25 give left 600, top
            // 135, width 300 and height 168, because 168.75 is truncated.
            int top = (int) (cidSeatLayNtf.getLay().getY() * whiteboardHeight);
            int left = (int) (cidSeatLayNtf.getLay().getX() * whiteboardWidth);
            int width = (int) (cidSeatLayNtf.getLay().getW() * whiteboardWidth);
            int height = (int) (cidSeatLayNtf.getLay().getH() * whiteboardHeight);

            // Any exception, for example a "mov" or "off" for a user missing from a map, is caught
            // at the end and logged, abandoning the rest of that update.
            switch (cidSeatLayNtf.getOperateType()) {
                case "on":
                    if (fl_small_video.getVisibility() == View.GONE) {
                        fl_small_video.setVisibility(View.VISIBLE);
                    }
                    // A new window is inflated, placed by margins and added as the last child, so
                    // it is drawn on top. The window is recorded before the per-user setup below
                    // looks it up.
                    if (!smallVideoMap.containsKey(cidSeatLayNtf.getTargetUid())) {
                        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_platform_video, null);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                        params.topMargin = top;
                        params.leftMargin = left;
                        params.setMargins(params.leftMargin, params.topMargin, 0, 0);
                        view.setLayoutParams(params);
                        FrameLayout video_container = view.findViewById(R.id.fl_video_container);
                        TextView tv_name = view.findViewById(R.id.tv_name);
                        ImageView iv_hand_up = view.findViewById(R.id.iv_my_hand_up);
                        LikeImageView iv_my_like = view.findViewById(R.id.iv_like_show);
                        SoundWaveImageView iv_seat_sound = view.findViewById(R.id.iv_seat_sound);
                        fl_small_video.addView(view, params);
                        smallVideoMap.put(cidSeatLayNtf.getTargetUid(), new SeatLayBean(view, video_container, tv_name, iv_hand_up, iv_my_like, iv_seat_sound, cidSeatLayNtf));
                        // For this user the lay is saved on myInfo, the side tile is emptied and
                        // labelled, and a local renderer is attached only with camera status 3.
                        if (cidSeatLayNtf.getTargetUid().equals(mActivity.userId)) {
                            mActivity.myInfo.getMic().setLay(cidSeatLayNtf.getLay());
                            meOnPlatform();
                            SeatLayBean bean = smallVideoMap.get(mActivity.userId);
                            bean.getTv_name().setText(mActivity.myInfo.getNickname());
                            SurfaceView preView = RtcEngine.CreateRendererView(getActivity());
                            preView.setZOrderOnTop(true);
                            preView.setZOrderMediaOverlay(true);
                            if (mActivity.myInfo.getMic().getCameraStatus() == 3) {
                                bean.getVideo_container().addView(preView);
                                mRtcEngine.setupLocalVideo(new VideoCanvas(preView, VideoCanvas.RENDER_MODE_FIT, 0));
                            }
                            iv_me_sound.setVisibility(View.GONE);
                        } else if (cidSeatLayNtf.getTargetUid().equals(mActivity.teacherId)) {
                            mActivity.teacherInfo.getMic().setLay(cidSeatLayNtf.getLay());
                            teacherOnPlatform();
                            SeatLayBean bean = smallVideoMap.get(mActivity.teacherId);
                            bean.getTv_name().setText(mActivity.myInfo.getNickname());
                            bean.getTv_name().setText(mActivity.teacherInfo.getNickname());
                            SurfaceView preView = RtcEngine.CreateRendererView(getActivity());
                            preView.setZOrderOnTop(true);
                            preView.setZOrderMediaOverlay(true);
                            if (mActivity.teacherInfo.getMic().getCameraStatus() == 3) {
                                bean.getVideo_container().addView(preView);
                                int uid = Integer.parseInt(mActivity.teacherId);
                                mRtcEngine.setupRemoteVideo(new VideoCanvas(preView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                                preView.setTag(uid);
                            }
                            iv_teacher_sound.setVisibility(View.GONE);
                        } else {
                            SeatLayBean bean = smallVideoMap.get(cidSeatLayNtf.getTargetUid());
                            int uid = Integer.parseInt(cidSeatLayNtf.getTargetUid());
                            // Other users must already be in userInfoMap. If not, the window just
                            // created is removed and nothing else happens.
                            UserInfo userInfo = userInfoMap.get(cidSeatLayNtf.getTargetUid());
                            if (userInfo == null) {
                                // Not on the mic list yet: the window goes again; the list's update
                                // builds it.
                                fl_small_video.removeView(smallVideoMap.remove(cidSeatLayNtf.getTargetUid()).getRl_layout_view());
                                break;
                            }
                            userInfoMap.get(cidSeatLayNtf.getTargetUid()).getMic().setLay(cidSeatLayNtf.getLay());
                            // The grid list is rebuilt after the lay is saved, so the grid sees
                            // the user's new lay.
                            ArrayList<UserInfo> userInfos = ObjectUtils.map2List(userInfoMap);
                            userVideoAdapter.setVideoList(userInfos);
                            bean.getTv_name().setText(userInfo.getNickname());
                            SurfaceView preView = RtcEngine.CreateRendererView(getActivity());
                            preView.setZOrderOnTop(true);
                            preView.setZOrderMediaOverlay(true);
                            if (userInfo.getMic().getCameraStatus() == 3) {
                                bean.getVideo_container().addView(preView);
                                mRtcEngine.setupRemoteVideo(new VideoCanvas(preView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                                preView.setTag(uid);
                            }
                        }
                    } else {
                        // An existing window is resized and moved to the new lay and brought to
                        // the top by removing it and adding it back as the last child.
                        SeatLayBean bean = smallVideoMap.get(cidSeatLayNtf.getTargetUid());
                        RelativeLayout view = bean.getRl_layout_view();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        params.topMargin = top;
                        params.leftMargin = left;
                        params.setMargins(params.leftMargin, params.topMargin, 0, 0);
                        view.setLayoutParams(params);
                        if (view != fl_small_video.getChildAt(fl_small_video.getChildCount() - 1)) {
                            //移到最上层
                            fl_small_video.removeView(view);
                            fl_small_video.addView(view, fl_small_video.getChildCount());
                        }
                        // The new lay is also stored on the owning user's info, so later passes
                        // through manageUserInfo and updateUserCamera use it.
                        if (cidSeatLayNtf.getTargetUid().equals(mActivity.userId)) {
                            mActivity.myInfo.getMic().setLay(cidSeatLayNtf.getLay());
                        } else if (cidSeatLayNtf.getTargetUid().equals(mActivity.teacherId)) {
                            mActivity.teacherInfo.getMic().setLay(cidSeatLayNtf.getLay());
                        } else {
                            userInfoMap.get(cidSeatLayNtf.getTargetUid()).getMic().setLay(cidSeatLayNtf.getLay());
                        }
                    }
                    break;
                // A move updates size, position and stacking the same way as an existing "on", but
                // uses bringToFront. It assumes the window exists; otherwise the catch below ends
                // the update.
                case "mov":
                    RelativeLayout view = smallVideoMap.get(cidSeatLayNtf.getTargetUid()).getRl_layout_view();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    params.topMargin = top;
                    params.leftMargin = left;
                    params.setMargins(params.leftMargin, params.topMargin, 0, 0);
                    view.setLayoutParams(params);
                    if (view != fl_small_video.getChildAt(fl_small_video.getChildCount() - 1)) {
                        view.bringToFront();
                    }
                    if (cidSeatLayNtf.getTargetUid().equals(mActivity.userId)) {
                        mActivity.myInfo.getMic().setLay(cidSeatLayNtf.getLay());
                    } else if (cidSeatLayNtf.getTargetUid().equals(mActivity.teacherId)) {
                        mActivity.teacherInfo.getMic().setLay(cidSeatLayNtf.getLay());
                    } else {
                        userInfoMap.get(cidSeatLayNtf.getTargetUid()).getMic().setLay(cidSeatLayNtf.getLay());
                    }
                    break;
                // Closing removes the window and hands the user back to the side column: this user
                // and the teacher get a fresh renderer in their tile and their sound icon if mute
                // status is 3; other users get their lay saved and the grid refreshed.
                case "off":
                    if (smallVideoMap.containsKey(cidSeatLayNtf.getTargetUid())) {
                        SeatLayBean bean = smallVideoMap.remove(cidSeatLayNtf.getTargetUid());
                        fl_small_video.removeView(bean.getRl_layout_view());
                        if (cidSeatLayNtf.getTargetUid().equals(mActivity.userId)) {
                            mActivity.myInfo.getMic().setLay(cidSeatLayNtf.getLay());
                            // The old renderer is dropped so bindMeVideo creates a new one instead
                            // of reusing a view that was stripped; the teacher path does the same
                            // with mRemoteView.
                            mLocalView = null;
                            bindMeVideo();
                            if (mActivity.myInfo.getMic().getMuteStatus() == 3) {
                                iv_me_sound.setVisibility(View.VISIBLE);
                            }
                        } else if (cidSeatLayNtf.getTargetUid().equals(mActivity.teacherId)) {
                            mActivity.teacherInfo.getMic().setLay(cidSeatLayNtf.getLay());
                            mRemoteView = null;
                            bindTeacherVideo(Integer.parseInt(mActivity.teacherId));
                            if (mActivity.teacherInfo.getMic().getMuteStatus() == 3) {
                                iv_teacher_sound.setVisibility(View.VISIBLE);
                            }
                        } else {
                            userInfoMap.get(cidSeatLayNtf.getTargetUid()).getMic().setLay(cidSeatLayNtf.getLay());
                            ArrayList<UserInfo> userInfos = ObjectUtils.map2List(userInfoMap);
                            userVideoAdapter.setVideoList(userInfos);
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPodiumLay(CIDPodiumLayNtf cidPodiumLayNtf) {
        // Only the slide podium has a movable frame; other podium types are ignored.
        switch (cidPodiumLayNtf.getPodiumType()) {
            case "ppt":
                changePPtView(cidPodiumLayNtf);
                break;
        }
    }

    private void changePPtView(CIDPodiumLayNtf cidPodiumLayNtf) {
        initPodiumLay(cidPodiumLayNtf.getLay());
    }

    /**
     * Lay f 0 makes the slide frame fill the board at the origin, f 1 places it at a scaled
     * rectangle with a border, and other f values change nothing. Both branches return early when
     * the frame already has the target size, sparing a relayout and a reload of the measured size.
     */
    private void initPodiumLay(LayBean layBean) {
        try {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) fl_ppt.getLayoutParams();
            if (layBean.getF() == 0 && p.width == whiteboardWidth && p.height == whiteboardHeight) {
                return;
            }
            switch (layBean.getF()) {
                case 0:
                    p.width = whiteboardWidth;
                    p.height = whiteboardHeight;
                    p.topMargin = 0;
                    p.leftMargin = 0;
                    p.setMargins(p.leftMargin, p.topMargin, 0, 0);
                    fl_ppt.setLayoutParams(p);
                    pptFragment.setMeasured(0, 0, (p.width), (p.height));
                    pptFragment.showBorder(0);
                    break;
                case 1:
                    // Example: board 1200 x 675 and lay x 0.1, y 0.1, w 0.5, h 0.5 give left 120,
                    // top 67, width 600 and height 337 after truncation.
                    int top = (int) (layBean.getY() * whiteboardHeight);
                    int left = (int) (layBean.getX() * whiteboardWidth);
                    int width = (int) (layBean.getW() * whiteboardWidth);
                    int height = (int) (layBean.getH() * whiteboardHeight);
                    if (p.width == width && p.height == height && p.topMargin == top && p.leftMargin == left) {
                        return;
                    }
                    p.width = width;
                    p.height = height;
                    p.topMargin = top;
                    p.leftMargin = left;
                    p.setMargins(p.leftMargin, p.topMargin, 0, 0);
                    fl_ppt.setLayoutParams(p);
                    pptFragment.setMeasured(0, 0, (p.width), (p.height));
                    pptFragment.showBorder(1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises a board's element id to the trail's last draw id, never lowers it (lastDrawId 0 means
     * none), then replays the trail once the board view exists. Example: board at 40, trail at 35
     * keeps 40; trail at 52 moves it to 52.
     */
    public void initWhiteBoardElement(TrailBean trailBean) {
        switch (trailBean.getPodiumType()) {
            case "snap":
            case "topic":
                if (trailBean.getLastDrawId() != 0 && shareWhiteBoardFragment.getElementId() < trailBean.getLastDrawId()) {
                    shareWhiteBoardFragment.setElementId(trailBean.getLastDrawId());
                }
                if (shareWhiteBoardFragment.boardView != null) {
                    shareWhiteBoardFragment.refreshWhiteBoard(trailBean);
                }
                break;
            case "board":
                if (trailBean.getLastDrawId() != 0 && whiteBoardFragment.getElementId() < trailBean.getLastDrawId()) {
                    whiteBoardFragment.setElementId(trailBean.getLastDrawId());
                }
                if (whiteBoardFragment.boardView != null) {
                    whiteBoardFragment.refreshWhiteBoard(trailBean);
                }
                break;
            case "ppt":
                if (trailBean.getLastDrawId() != 0 && pptFragment.getElementId() < trailBean.getLastDrawId()) {
                    pptFragment.setElementId(trailBean.getLastDrawId());
                }
                if (pptFragment.boardView != null) {
                    pptFragment.refreshWhiteBoard(trailBean);
                }
                break;
        }
    }

    /**
     * Shows the desk background image scaled to the board size with fit-centre.
     */
    private void setDeskBackground(DeskTypeBean podium) {
        changeLayoutShow(R.id.iv_desk_bg);
        try {
            // An empty URL keeps whatever image was loaded before; a null podium or a bad URL is
            // caught and logged.
            if (StringUtils.isNotEmpty(podium.getUrl())) {
                Uri backUri = Uri.parse(podium.getUrl());
                Glide.with(mActivity).asBitmap().override(whiteboardWidth, whiteboardHeight).load(backUri).fitCenter().dontAnimate().into(iv_desk_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one user's camera full size and records them in liveUserId.
     */
    private void setDeskUserCamera(DeskTypeBean podium) {
        changeLayoutShow(R.id.fl_video);
        liveUserId = Integer.valueOf(podium.getUserId());
        if (mActivity.userId.equals(podium.getUserId())) {
            // When it is this user, the camera view is closed below status 3; otherwise the
            // full-size encoder profile is switched on and the local stream is shown with uid 0.
            if (mActivity.myInfo.getMic().getCameraStatus() < 3) {
                videoFragment.closeCamera(mRtcEngine, true, 0);
            } else {
                setVideoConfiguration();
                videoFragment.initRemoteVideo(mRtcEngine, 0);
            }
        } else if (mActivity.teacherId.equals(podium.getUserId())) {
            if (mActivity.teacherInfo.getMic().getCameraStatus() < 3) {
                videoFragment.closeCamera(mRtcEngine, true, liveUserId);
            } else {
                videoFragment.initRemoteVideo(mRtcEngine, liveUserId);
            }
        } else {
            // For other users the grid adapter learns who is live. The camera view is closed only
            // for a known user with status below 3; a user missing from userInfoMap gets the
            // remote view.
            userVideoAdapter.setLiveUserId(liveUserId);
            if (userInfoMap.get(podium.getUserId()) != null && userInfoMap.get(podium.getUserId()).getMic().getCameraStatus() < 3) {
                videoFragment.closeCamera(mRtcEngine, true, liveUserId);
            } else {
                videoFragment.initRemoteVideo(mRtcEngine, liveUserId);
            }
        }
        // All tiles and seat windows are re-evaluated so the live user's side tile and window
        // follow the new liveUserId.
        updateUserCamera();
    }

    /**
     * Re-runs this user's, the teacher's and every other user's update from stored state, then
     * redraws the grid. It relies on myInfo and teacherInfo having been set by an earlier mic-list
     * update.
     */
    private void updateUserCamera() {
        updateMeInfo(mActivity.myInfo);
        updateTeacherInfo(mActivity.teacherInfo);
        for (Map.Entry<String, UserInfo> entry : userInfoMap.entrySet()) {
            UserInfo item = entry.getValue();
            updateOtherInfo(item);
        }
        userVideoAdapter.notifyDataSetChanged();
    }

    private void setWhiteBoard(DeskTypeBean podium) {
        changeLayoutShow(R.id.fl_board);
        // The board opens the podium's page identified by podium key, page and page key, with the
        // podium's last-draw time.
        whiteBoardFragment.changePage(podium.getPodiumType(), podium.getPodiumKey(), new PageInfo(podium.getLastDrawAt(), podium.getPage(), podium.getPagekey(), "", -1));
    }

    private void setShareWhiteBoard(DeskTypeBean podium) {
        changeLayoutShow(R.id.fl_share_board);
        shareWhiteBoardFragment.changePage(podium.getPodiumType(), podium.getPodiumKey(), new PageInfo(podium.getLastDrawAt(), podium.getPage(), podium.getPagekey(), "", -1));
    }

    private void setPpt(DeskTypeBean podium) {
        changeLayoutShow(R.id.fl_ppt);
        // The frame is sized from the podium lay before the slides load, and the board page is
        // opened after that.
        initPodiumLay(podium.getLay());
        pptFragment.initPpt(podium.getUrl(), podium.getPage(), podium.getTotalPages(), podium.getPptType());
        pptFragment.changePage(podium.getPodiumType(), podium.getPodiumKey(), new PageInfo(podium.getLastDrawAt(), podium.getPage(), podium.getPagekey(), "", -1));
    }

    /**
     * The podium's user id becomes liveUserId and must parse as an int; the remote view is set up
     * before the container is shown.
     */
    private void setVideo(DeskTypeBean podium) {
        liveUserId = Integer.parseInt(podium.getUserId());
        videoFragment.initRemoteVideo(mRtcEngine, liveUserId);
        changeLayoutShow(R.id.fl_video);
    }

    ArrayList<UserInfo> groupUsers;

    private void setGroupVideo(DeskTypeBean podium) {
        changeLayoutShow(R.id.fl_group);
        isGroup = true;
        // isGroup is set before updateMeInfo, so meVideoState empties this user's side tile while
        // the group grid shows everyone.
        updateMeInfo(mActivity.myInfo);
        userVideoAdapter.setGroup(true);
        // The group list is everyone on the mic list now plus the local user. The teacher is
        // included only if present in userInfoMap.
        groupMap.clear();
        groupMap.putAll(userInfoMap);
        groupMap.put(mActivity.userId, mActivity.myInfo);
        groupUsers = ObjectUtils.map2List(groupMap);
        groupCaremaFragment.setGroupCamera(groupUsers, mRtcEngine, groupVideoWidth);
    }

    UserVideoAdapter userVideoAdapter;

    /**
     * Applies like counts. This user's count goes to myInfo and the label. A list holding only
     * this user or only the teacher returns at once. Other known users get their count updated and
     * their seat-window animation started, and the grid is refreshed only while expanded.
     */
    public void updateLike(List<LikeBean> likeBeans) {
        for (LikeBean item : likeBeans
        ) {
            if (item.getUserId().equals(mActivity.userId)) {
                mActivity.myInfo.getMic().setLike(item.getLike());
                mActivity.mhandler.post(() -> {
                    tv_like_me.setText("" + item.getLike());
                });
                if (likeBeans.size() == 1) {
                    return;
                }
            } else if (mActivity.teacherId.equals(item.getUserId())) {
                if (likeBeans.size() == 1) {
                    return;
                }
            } else {
                // Users not in userInfoMap are skipped. like stays true until the next plain
                // refresh resets it, so the adapter can tell a like update apart.
                if (userInfoMap.containsKey(item.getUserId())) {
                    like = true;
                    userInfoMap.get(item.getUserId()).getMic().setLike(item.getLike());
                    if (smallVideoMap.containsKey(item.getUserId())) {
                        mActivity.mhandler.post(() -> {
                            SeatLayBean bean = smallVideoMap.get(item.getUserId());
                            bean.getLiv_like().start();
                        });
                    }
                }
            }
        }
        if (isMore) {
            updateAdapter();
        }
    }

    /**
     * Refreshes the grid from userInfoMap, creating the adapter on first use; it does nothing
     * until the engine exists, because the adapter renders through it.
     */
    private void updateAdapter() {
        if (mRtcEngine == null) {
            return;
        }
        // The list is copied on the calling thread before the UI block is posted, so the block
        // sees the map as it was at the call.
        ArrayList<UserInfo> userInfos = ObjectUtils.map2List(userInfoMap);
        mActivity.runOnUiThread(() -> {
            if (userVideoAdapter == null) {
                userVideoAdapter = new UserVideoAdapter(getActivity(), mRtcEngine);
                userVideoAdapter.setHasStableIds(true);
                userVideoAdapter.setWidth(userVideoWidth);
                rv_video_list.setAdapter(userVideoAdapter);
            }
            userVideoAdapter.setVideoList(userInfos, isMore, like);
        });
    }

    private boolean like = false;

    /**
     * Toggles the local mic and reports the new state to the server over EventBus with tag
     * "sendData". Example: mMuted true becomes false, so local audio is enabled and unmuted, the
     * button is cleared and "unmute" is sent.
     */
    public void onLocalAudioMuteClicked() {
        mMuted = !mMuted;
        mRtcEngine.enableLocalAudio(!mMuted);
        // Stops/Resumes sending the local audio stream.
        mRtcEngine.muteLocalAudioStream(mMuted);

        btn_mic.setSelected(mMuted);
        baseCommand.setCType("CID_Mic_List_Operate_Req");
        // The current time in milliseconds serves as the request's sequence number.
        baseCommand.setSeqNo("" + System.currentTimeMillis());
        OperateBean operateBean = new OperateBean();
        operateBean.setTargetUser(mActivity.userId);
        if (mMuted) {
            operateBean.setOperateType("mute");
        } else {
            operateBean.setOperateType("unmute");
        }
        baseCommand.setJson(operateBean);
        EventMsg eventMsg = new EventMsg();
        eventMsg.setTag("sendData");
        eventMsg.setMessage(baseCommand.toJson());
        EventBus.getDefault().post(eventMsg);
    }

    /**
     * Camera counterpart of onLocalAudioMuteClicked: it toggles mCallEnd, switches capture and
     * sending, updates the button and sends "cameraOff" or "cameraOn".
     */
    public void onCameraClicked() {
        mCallEnd = !mCallEnd;
        // Enables/disables the local video capture.
        mRtcEngine.enableLocalVideo(!mCallEnd);
        // Stops/Resumes sending the local video stream.
        mRtcEngine.muteLocalVideoStream(mCallEnd);

        btn_camera.setSelected(mCallEnd);

        baseCommand.setCType("CID_Mic_List_Operate_Req");
        baseCommand.setSeqNo("" + System.currentTimeMillis());
        OperateBean operateBean = new OperateBean();
        operateBean.setTargetUser(mActivity.userId);
        if (mCallEnd) {
            operateBean.setOperateType("cameraOff");
        } else {
            operateBean.setOperateType("cameraOn");
        }
        baseCommand.setJson(operateBean);
        EventMsg eventMsg = new EventMsg();
        eventMsg.setTag("sendData");
        eventMsg.setMessage(baseCommand.toJson());
        EventBus.getDefault().post(eventMsg);
    }

    /**
     * Both start true (mic and camera off), matching the selected buttons set in initView and what
     * onResume replays before any server update.
     */
    private boolean mMuted = true;

    private boolean mCallEnd = true;

    /**
     * Applies the server's mute and camera status for this user to the engine and buttons and
     * stores them for the click checks in onClick. It does nothing until the engine exists.
     */
    private void changeMute(UserInfo userInfo) {
        if (mRtcEngine == null) {
            return;
        }
        //老师请求开启摄像头
        if (userInfo.getMic().getOperateType().equals("cameraOn") && userInfo.getMic().getCameraStatus() == 2) {
            // A teacher request to open the camera while status is 2 asks the user for consent
            // first.
            openCamera();
        }
        int muteStatus = userInfo.getMic().getMuteStatus();
        this.muteStatus = muteStatus;
        // Status 2: muted, with the button at full opacity because the user may unmute. Status 3:
        // unmuted, with the engine switched on only while in the foreground. Any other value:
        // muted and dimmed.
        switch (muteStatus) {
            case 2:
                mMuted = true;
                mRtcEngine.enableLocalAudio(false);
                // Stops/Resumes sending the local audio stream.
                mRtcEngine.muteLocalAudioStream(true);
                btn_mic.setSelected(true);
                btn_mic.setAlpha(1f);
                break;
            case 3:
                mMuted = false;
                if (appStatus) {
                    mRtcEngine.enableLocalAudio(true);
                    mRtcEngine.muteLocalAudioStream(false);
                }
                btn_mic.setSelected(false);
                btn_mic.setAlpha(1f);
                break;
            default:
                mMuted = true;
                mRtcEngine.enableLocalAudio(false);
                // Stops/Resumes sending the local audio stream.
                mRtcEngine.muteLocalAudioStream(true);
                btn_mic.setSelected(true);
                btn_mic.setAlpha(0.5f);
                break;
        }
        int cameraStatus = userInfo.getMic().getCameraStatus();
        this.cameraStatus = cameraStatus;
        // Camera status 2 is off but usable and 3 is on (engine only in the foreground); 0 and 4
        // are off and dimmed. Any other value, such as 1, stores the field but leaves engine and
        // button unchanged.
        switch (cameraStatus) {
            case 2:
                mCallEnd = true;
                // Disables the local video capture.
                mRtcEngine.enableLocalVideo(false);
                // Stops sending the local video stream.
                mRtcEngine.muteLocalVideoStream(true);
                btn_camera.setSelected(true);
                btn_camera.setAlpha(1f);
                break;
            case 3:
                mCallEnd = false;
                if (appStatus) {
                    mRtcEngine.enableLocalVideo(true);
                    mRtcEngine.muteLocalVideoStream(false);
                }
                btn_camera.setSelected(false);
                btn_camera.setAlpha(1f);
                break;
            case 0:
            case 4:
                mCallEnd = true;
                // Disables the local video capture.
                mRtcEngine.enableLocalVideo(false);
                // Stops sending the local video stream.
                mRtcEngine.muteLocalVideoStream(true);
                btn_camera.setSelected(true);
                btn_camera.setAlpha(0.5f);
                break;
            default:
                break;
        }
    }

    CooperAlertDialog cameraDialog;

    /**
     * The dialog is built once and reused. Agreeing calls onCameraClicked, which flips mCallEnd;
     * status 2 had set it to true, so agreeing turns the camera on and sends "cameraOn".
     */
    private void openCamera() {
        if (cameraDialog == null) {
            cameraDialog = new CooperAlertDialog(getActivity(), new CooperAlertDialog.Builder().setTitle(getActivity().getResources().getString(R.string.camera_open)).setCancelText(getActivity().getResources().getString(R.string.refuse)).setSureText(getActivity().getResources().getString(R.string.agree)).setDialogListener(new CooperAlertDialog.OnDialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    onCameraClicked();
                    dialog.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            }));
        }
        if (!cameraDialog.isShowing()) {
            cameraDialog.show();
        }
    }

    ChatMsgBean chatMsg;

    /**
     * Shows the container given by showId and hides the others. It also reads podiumType: "snap"
     * keeps the video and the shared board visible together. Drawing tools are offered only on
     * slide, board, snap and topic podiums, and then only with a draw grant.
     */
    private void changeLayoutShow(int showId) {
        fl_video.setVisibility(showId == R.id.fl_video ? View.VISIBLE : View.GONE);
        fl_ppt.setVisibility(showId == R.id.fl_ppt ? View.VISIBLE : View.GONE);
        iv_desk_bg.setVisibility(showId == R.id.iv_desk_bg ? View.VISIBLE : View.GONE);
        fl_group.setVisibility(showId == R.id.fl_group ? View.VISIBLE : View.GONE);
        fl_share_board.setVisibility(showId == R.id.fl_share_board ? View.VISIBLE : View.GONE);
        if (podiumType.equals("snap")) {
            fl_video.setVisibility(View.VISIBLE);
            fl_share_board.setVisibility(View.VISIBLE);
        }
        if (podiumType.equals("ppt") || podiumType.equals("board") || podiumType.equals("snap") || podiumType.equals("topic")) {
            changeDrawTool(isGrantDraw);
        } else {
            changeDrawTool(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            // Both grants are needed. On success, joining resumes with the config already
            // received (the login reply's, once it has come), unless the engine was already set up
            // and joined with it. Otherwise the activity is closed. The indices assume both
            // permissions were requested together; an interrupted request delivers empty results,
            // a cancellation answered by nothing.
            if (grantResults.length == 0) return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                permissionState = true;
                if (appId != null && mRtcEngine == null) courseConfig(appId, token, channelName);
            } else {
                // Without both grants a long toast asks the user to set the permissions, and the
                // activity closes.
                ToastUtils.INSTANCE.showSingleLongToast("请设置权限");
                getActivity().finish();
            }
        }
    }

    /**
     * Engine creation, video setup and join run in this order on the calling thread; the grid
     * adapter is then created on the UI thread if none exists, since it needs the engine.
     */
    private void initEngineAndJoinChannel() {
        initializeEngine();
        setupVideoConfig();
        joinChannel();
        getActivity().runOnUiThread(() -> {
            if (userVideoAdapter == null) {
                userVideoAdapter = new UserVideoAdapter(getActivity(), mRtcEngine);
                userVideoAdapter.setHasStableIds(true);
                userVideoAdapter.setWidth(userVideoWidth);
                rv_video_list.setAdapter(userVideoAdapter);
            }
        });
    }

    /**
     * Self-rescheduling one-second tick. Message 2 adds a second to the activity's duration and
     * refreshes the tip; message 3 only runs the tip countdown without counting time. startTime
     * clears pending ticks first, so one chain runs at a time.
     */
    class TimeUpHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                mActivity.duration++;
                if (ll_state_tip.getVisibility() == View.VISIBLE) {
                    tv_time_long.setText(TimeUtils.formatLongToHourTimeStr(mActivity.duration));
                    // Example with showTime 3: the next three ticks leave 2, 1 and 0, and the
                    // third one hides the tip.
                    showTime--;
                    if (showTime <= 0) {
                        showTime = 0;
                        ll_state_tip.setVisibility(View.GONE);
                    }
                    tv_online_num.setText(personNum + "");
                }
                timeUpHandler.sendEmptyMessageDelayed(2, 1000L);
            } else if (msg.what == 3) {
                if (ll_state_tip.getVisibility() == View.VISIBLE) {
                    showTime--;
                    if (showTime <= 0) {
                        showTime = 0;
                        ll_state_tip.setVisibility(View.GONE);
                    }
                    tv_online_num.setText(personNum + "");
                }
                timeUpHandler.sendEmptyMessageDelayed(3, 1000L);
            }
        }
    }

    class TimeHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Message 1 shows the remaining time and lowers it each second; when it reaches 0,
            // message 0 hides the label and has the activity play the video named by
            // ChannelActivity.XiaKeVideoName. Example: startTime 3 shows 3, 2 and 1 over three
            // seconds, and the fourth tick sends 0.
            if (msg.what == 0) {
                tv_time.setVisibility(View.GONE);
                mActivity.playXiake(ChannelActivity.XiaKeVideoName);
            } else if (msg.what == 1) {
                if (startTime > 0) {
                    tv_time.setText(TimeUtils.formatLongToTimeStr(startTime));
                    startTime--;
                    timeDownHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    timeDownHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    TextView tv_red_dot;
    private TextView tv_hand_up;
    TextView tv_name_me, tv_like_me;
    SoundWaveImageView iv_teacher_sound, iv_me_sound;
    RelativeLayout rl_layout_me;
    TextView rv_platform_me;
    ImageView iv_voice_state_me;
    private ImageView iv_my_hand_up;
    FrameLayout fl_video_container_me;
    RelativeLayout rl_layout_teacher;
    TextView rv_platform_teacher;
    ImageView iv_voice_state_teacher;
    TextView tv_name_teacher;
    FrameLayout fl_content_main, fl_video_container_teacher;
    private FrameLayout fl_small_video;
    private LinearLayout ll_state_tip;
    private PWebView web_view_ti;
    BlockParentRelativeLayout rl_all_content;
    private TextView tv_time, tv_time_long, tv_online_num;
    private FrameLayout fl_board, fl_share_board, fl_ppt;
    private ImageButton ibtn_hand_up;
    private ImageView iv_pick_up_topic;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed first so no handler touches views after the fragment is gone.
        if (timeDownHandler != null) {
            timeDownHandler.removeCallbacksAndMessages(null);
        }
        if (timeUpHandler != null) {
            timeUpHandler.removeCallbacksAndMessages(null);
        }
        // Leaves the channel before destroying the engine; RtcEngine.destroy is static and
        // releases the engine instance, and the references to the child fragments are then
        // dropped.
        leaveChannel();
        RtcEngine.destroy();
        clearFragment();
    }

    private void initializeEngine() {
        try {
            // Created with the activity's base context and the stored appId; a failure is logged
            // and rethrown as a RuntimeException, ending the screen.
            mRtcEngine = RtcEngine.create(getActivity().getBaseContext(), appId, mRtcEventHandler);
        } catch (Exception e) {
            LogUtils.e(Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Created in courseConfig; many paths check it for null to tell whether the course config has
     * arrived.
     */
    private RtcEngine mRtcEngine;

    public void setVideoConfiguration() {
        // meCameraBig records that the 15 fps full-size profile is active, so bindMeVideo and
        // updateMeInfo can switch back to the 10 fps student profile once this user is no longer
        // shown full size.
        meCameraBig = true;
        // The full-size profile uses the activity's cameraConfig dimensions in fixed landscape at
        // standard bitrate.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                new VideoEncoderConfiguration.VideoDimensions(mActivity.cameraConfig.getWidth(), mActivity.cameraConfig.getHeight()),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE));
    }

    /**
     * Student profile for the side tile and seat windows: studentCameraConfig dimensions at 10
     * fps, also fixed landscape; it clears meCameraBig.
     */
    public void setVideoStudentConfiguration() {
        meCameraBig = false;
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                new VideoEncoderConfiguration.VideoDimensions(mActivity.studentCameraConfig.getWidth(), mActivity.studentCameraConfig.getHeight()),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE));
    }

    /**
     * Reused renderers for this user's and the teacher's side tiles. Stripping keeps them for
     * reuse; setSeatLay "off" sets them to null so a new one is created.
     */
    private SurfaceView mLocalView;
    private SurfaceView mRemoteView;

    // Add listener so as to handle the events received during the invocation of RTC methods (no matter success or fail)
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // Called on the engine's thread, so each speaker update is posted to the UI thread.
            // When the matching user has a seat window, its indicator gets the volume; otherwise
            // the side indicator or the grid does.
            for (AudioVolumeInfo speaker : speakers) {
                LogUtils.d("AudioVolumeInfo", speaker.channelId + "--" + speaker.uid + "--" + speaker.vad + "--" + speaker.volume + "--" + totalVolume);
                // The upstream uid is shown on the teacher's indicator and uid 0 is the local user.
                // Other uids go to their seat window, or to the grid only while it is expanded.
                if (speaker.uid == mActivity.upstreamUid) {
                    mActivity.runOnUiThread(() -> {
                        if(smallVideoMap.containsKey(mActivity.teacherInfo.getUserId())){
                            smallVideoMap.get(mActivity.teacherInfo.getUserId()).getIv_seat_sound().setProgress(speaker.volume);
                        }else {
                            iv_teacher_sound.setProgress(speaker.volume);
                        }
                    });
                } else if (speaker.uid == 0) {
                    mActivity.runOnUiThread(() -> {
                        if(smallVideoMap.containsKey(mActivity.userId)){
                            smallVideoMap.get(mActivity.userId).getIv_seat_sound().setProgress(speaker.volume);
                        }else {
                            iv_me_sound.setProgress(speaker.volume);
                        }
                    });
                } else {
                    mActivity.runOnUiThread(() -> {
                        //小麦位对应的用户音量显示
                        if(smallVideoMap.containsKey(String.valueOf(speaker.uid))){
                            smallVideoMap.get(String.valueOf(speaker.uid)).getIv_seat_sound().setProgress(speaker.volume);
                        }else{
                            //麦序网格列表对应的用户音量显示
                            if (userVideoAdapter != null && isMore) {
                                userVideoAdapter.setVolume(speaker.uid, speaker.volume);
                            }
                        }
                    });
                }
            }
        }


        @Override
        // Local user has joined the channel successfully.
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The speakerphone is turned on only after the join succeeds.
                    mRtcEngine.setEnableSpeakerphone(true);
                    // The uid is masked to an unsigned long for logging: uid -2 prints as
                    // 4294967294.
                    LogUtils.i("Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        @Override
        // Remote user has left channel.
        public void onUserOffline(final int uid, int reason) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("User offline, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }
    };

    /**
     * Joins as a broadcaster in a live broadcasting channel with the stored token and channel
     * name. The activity's user id is parsed as the int uid, so "12345" joins as uid 12345 and a
     * non-numeric id throws.
     */
    private void joinChannel() {
        // Sets the channel profile of the Agora RtcEngine.
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        mRtcEngine.setAudioProfile(1, 2);
        // Allows a user to join a channel.
        mRtcEngine.joinChannel(token, channelName, null, Integer.valueOf(mActivity.userId));
    }

    private void joinChannelByProfile(int role) {
        // Rejoins the same channel as broadcaster for role 0 or as audience for role 1; any other
        // role changes nothing.
        if (role == 0) {
            mRtcEngine.leaveChannel();
            mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            // Allows a user to join a channel.
            mRtcEngine.joinChannel(token, channelName, null, Integer.valueOf(mActivity.userId));
        } else if (role == 1) {
            mRtcEngine.leaveChannel();
            mRtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            // Allows a user to join a channel.
            mRtcEngine.joinChannel(token, channelName, null, Integer.valueOf(mActivity.userId));
        }
    }

    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            // Whenever the checked permission is missing, both permissions are requested at once;
            // the answer arrives in onRequestPermissionsResult.
            requestPermissions(REQUESTED_PERMISSIONS, requestCode);
            return false;
        }

        return true;
    }

    /**
     * Safe to call before the engine exists, as onDestroy may do when courseConfig never arrived.
     */
    private void leaveChannel() {
        // Leaves the current channel.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * Clears the full-size fragment's remote view; the uid argument is not passed on.
     */
    private void removeRemoteVideo(int uid) {
        videoFragment.removeRemoteVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground, the engine gets the wanted mic and camera state that mMuted and
        // mCallEnd held through the pause.
        appStatus = true;
        if (mRtcEngine != null) {
            mRtcEngine.enableLocalVideo(!mCallEnd);
            mRtcEngine.muteLocalVideoStream(mCallEnd);
            mRtcEngine.enableLocalAudio(!mMuted);
            mRtcEngine.muteLocalAudioStream(mMuted);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        appStatus = false;
        // Stops capture and sending while paused, and removes queued floating-line messages so no
        // chat lines pile up while the screen is hidden.
        handler.removeMessages(0);
        if (mRtcEngine != null) {
            mRtcEngine.enableLocalVideo(false);
            mRtcEngine.muteLocalVideoStream(true);
            mRtcEngine.enableLocalAudio(false);
            mRtcEngine.muteLocalAudioStream(true);
        }
    }

    /**
     * Drops the references to the child fragments after the engine is released in onDestroy.
     */
    private void clearFragment() {
        getChildFragmentManager().getFragments().clear();
        whiteBoardFragment = null;
        videoFragment = null;
        whiteBoardFragment = null;
        chatRoomFragment = null;
        pptFragment = null;
        questionFragment = null;
        shareWhiteBoardFragment = null;
    }

    public void setGrantDraw(GrantDraw grantDraw) {
        // Only an "on" grant aimed at this user grants drawing; any other message, including a
        // grant to someone else, revokes it. Revoking calls drawLast on all three board views
        // without null checks, so all three must have created their views.
        if (mActivity.userId.equals(grantDraw.getGrantUserId()) && "on".equals(grantDraw.getOperateType())) {
            isGrantDraw = true;
            setBtnSelectState(R.id.btn_pen);
            setShapeType(Type.CURVE);
            changeDrawTool(podiumType.equals("ppt") || podiumType.equals("board") || podiumType.equals("snap") || podiumType.equals("topic"));
        } else {
            isGrantDraw = false;
            whiteBoardFragment.boardView.drawLast();
            pptFragment.boardView.drawLast();
            shareWhiteBoardFragment.boardView.drawLast();
            changeDrawTool(false);
        }
    }

    /**
     * Grants drawing without checking a message, selecting the pen and curve type and showing
     * tools only on a drawable podium.
     */
    public void setGrantDraw() {
        isGrantDraw = true;
        setBtnSelectState(R.id.btn_pen);
        setShapeType(Type.CURVE);
        changeDrawTool(podiumType.equals("ppt") || podiumType.equals("board") || podiumType.equals("snap") || podiumType.equals("topic"));
    }

    public void changeDrawTool(boolean isShow) {
        // The tools appear only when both the caller allows and a grant exists. Hiding them also
        // closes both popups, and each board learns whether own drawing is allowed through the
        // same condition.
        if (isShow && isGrantDraw) {
            ll_draw_tool.setVisibility(View.VISIBLE);
            tv_class_title.setVisibility(View.GONE);
        } else {
            tv_class_title.setVisibility(View.VISIBLE);
            ll_draw_tool.setVisibility(View.GONE);
            //如果是打开着的则关闭pop
            if (paintSizeWindow != null && paintSizeWindow.isShowing()) {
                paintSizeWindow.dismiss();
            }
            if (colorWindow != null && colorWindow.isShowing()) {
                colorWindow.dismiss();
            }
        }
        if (whiteBoardFragment.boardView != null) {
            whiteBoardFragment.boardView.setIsOwnDraw(isShow && isGrantDraw);
        }
        if (pptFragment.boardView != null) {
            pptFragment.boardView.setIsOwnDraw(isShow && isGrantDraw);
        }
        if (shareWhiteBoardFragment.boardView != null) {
            shareWhiteBoardFragment.boardView.setIsOwnDraw(isShow && isGrantDraw);
        }
    }

    ResponderDialog responderDialog;

    public void startResponder() {
        // A showing dialog is closed and replaced, so only one responder dialog is shown at a
        // time. Tapping it sends the responder command through the activity.
        if (responderDialog != null && responderDialog.isShow()) {
            responderDialog.disMiss();
            responderDialog = null;
        }
        responderDialog = ResponderDialog.getInstance(getActivity())
                .setResponderListener(v -> mActivity.sendMsg(CommandFactory.getInstance().responderCommand()));
        responderDialog.show();
    }

    /**
     * Closes the dialog and shows the "no one answered" toast only if a responder dialog was ever
     * created.
     */
    public void clearResponder() {
        if (responderDialog != null) {
            responderDialog.disMiss();
            ToastUtils.INSTANCE.showSingleImageToast(getActivity(), "本轮没有人参与抢答～", "");
        }
    }

    public void finishResponder(String userId) {
        if (responderDialog != null) {
            responderDialog.disMiss();
        }
        // This user gets a congratulation toast with their avatar. Another user gets one only if
        // known in userInfoMap; unknown winners show nothing.
        if (mActivity.userId.equals(userId)) {
            ToastUtils.INSTANCE.showSingleImageToast(getActivity(), "恭喜你抢到了", mActivity.myInfo.getAvatar());
        } else {
            if (userInfoMap.get(userId) != null) {
                ToastUtils.INSTANCE.showSingleImageToast(getActivity(), userInfoMap.get(userId).getNickname() + " 抢到了", userInfoMap.get(userId).getAvatar());
            }
        }
    }

    /**
     * 开始倒计时，每秒减一
     * @param time 剩余时间
     */
    public void startTimeDown(long time) {
        startTime = time;
        // A positive time starts the countdown. The first start shows the label; a restart while
        // visible removes pending ticks first, so two chains never run together. Zero or less
        // stops and hides it.
        if (time > 0) {
            if (tv_time.getVisibility() != View.VISIBLE) {
                tv_time.setVisibility(View.VISIBLE);
            } else {
                timeDownHandler.removeCallbacksAndMessages(null);
            }
            timeDownHandler.sendEmptyMessage(1);
        } else {
            timeDownHandler.removeCallbacksAndMessages(null);
            tv_time.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts the time-up ticks from scratch. With isStart and duration 0 only the tip countdown
     * runs (message 3); otherwise seconds are counted (message 2).
     */
    public void startTime(boolean isStart) {
        timeUpHandler.removeCallbacksAndMessages(null);
        if (isStart) {
            if (mActivity.duration == 0) {
                timeUpHandler.sendEmptyMessage(3);
            } else {
                timeUpHandler.sendEmptyMessage(2);
            }
        } else {
            timeUpHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Pool of up to three chat line views; acquire returns null when it is empty, and
     * obtainTextView then builds a new one.
     */
    Pools.SimplePool<TextView> textViewPool = new Pools.SimplePool<>(3);

    //聊天弹幕文字
    private TextView obtainTextView(String nickname, String content) {
        TextView textView = textViewPool.acquire();
        // New lines get their size, padding, text size and rounded background only when built;
        // pooled lines keep theirs and just get new text.
        if (textView == null) {
            textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
            textView.setLeftTopRightBottom(0, 10, 0, 10);
            textView.setTextSize(12);
            textView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.chat_msg_bg_radius_5));
        }
        // Nickname and content are HTML-escaped before being wrapped in colour tags, so markup in
        // a message shows as text; String.valueOf turns a null into "null".
        textView.setText(Html.fromHtml("<font color=\"#FFC500\">" + TextUtils.htmlEncode(String.valueOf(nickname))
                + "  </font><font color=\"#ffffff\">" + TextUtils.htmlEncode(String.valueOf(content)) + "</font>"));
        return textView;
    }

    private int dp2px(float dp) {
        return DensityUtil.dip2px(getActivity(), dp);
    }

    /**
     * Routes a page change by podium type like the element routing. For "ppt" the slide view is
     * shown and re-initialised on the UI thread with total pages "0".
     */
    public void changePage(WhiteBoardPageOpsNtf whiteBoardPageOpsNtf) {
        switch (whiteBoardPageOpsNtf.getPodiumType()) {
            case "snap":
            case "topic":
                shareWhiteBoardFragment.changePage(whiteBoardPageOpsNtf);
                break;
            case "board":
                whiteBoardFragment.changePage(whiteBoardPageOpsNtf);
                break;
            case "ppt":
                mActivity.runOnUiThread(() -> {
                    changeLayoutShow(R.id.fl_ppt);
                    pptFragment.initPpt(whiteBoardPageOpsNtf.getUrl(), whiteBoardPageOpsNtf.getPage(), "0");
                });
                // This call runs at once on the calling thread, so off the UI thread it can run
                // before the posted initPpt.
                pptFragment.changePage(whiteBoardPageOpsNtf);
                break;
        }
    }

    boolean isSnapshot = false;
    /**
     * -1 means no user is shown full size; otherwise it holds the numeric uid that the live checks
     * compare with parsed user ids.
     */
    public int liveUserId = -1;
    /**
     * Starts as "desk", matching the desk background that init shows first; setPodium sets it
     * before its UI block runs.
     */
    public String podiumType = "desk";

    /**
     * Created with the fragment on the main thread, so chat line messages run there. Messages 1
     * and 2 come from the chat layout transition and message 3 from message 0's delayed removal.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the chat line the message was sent with, then schedules message 3 to remove
                // that same view after 5 seconds.
                case 0:
                    chatMsg = (ChatMsgBean) msg.obj;
                    TextView textView = obtainTextView(chatMsg.getNickname(), chatMsg.getContent());
                    ll_chat_container.addView(textView);
                    lastTime = System.currentTimeMillis();
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.obj = textView;
                    handler.sendMessageDelayed(message, 5000L);
                    break;
                // Fades the oldest line out over the same duration as the newly appearing line.
                case 1:
                    if (ll_chat_container.getChildCount() > 0) {
                        ll_chat_container.getChildAt(0).animate().alpha(0f).setDuration(transition.getDuration(LayoutTransition.APPEARING)).start();
                    }
                    break;
                // Removes the oldest line once the appearing animation ends.
                case 2:
                    if (ll_chat_container.getChildCount() > 0) {
                        ll_chat_container.removeViewAt(0);
                    }
                    break;
                // Removes the exact view that message 0 scheduled, five seconds later. A view
                // already removed by message 2 has no parent, so nothing happens.
                case 3:
                    TextView tv = (TextView) msg.obj;
                    if (tv == null) {
                        return;
                    }
                    ViewParent parent = tv.getParent();
                    if (parent != null) {
                        LinearLayout rootView = (LinearLayout) parent;
                        rootView.removeView(tv);
                    }
                    break;
            }
        }
    };
    /**
     * Time of the most recent floating line, set by handler message 0.
     */
    long lastTime = 0;
    /**
     * Seconds the status tip stays visible; set to 3 when shown and counted down by TimeUpHandler.
     */
    private int showTime = 3;
    private LinearLayout ll_chat_container;
    ImageButton btn_pointer;
    ImageButton btn_pen;
    ImageButton btn_eraser;
    ImageButton btn_line;
    ImageButton btn_round;
    ImageButton btn_rect;
    ImageButton btn_colour;
    //摄像头
    ImageButton btn_camera;
    //麦克风
    ImageButton btn_mic;


    /**
     * Removing only detaches the renderer; mLocalView is kept so bindMeVideo can attach it again
     * without creating a new one.
     */
    private void removeMeVideo() {
        stripView(mLocalView);
    }

    private void removeTeacherVideo() {
        stripView(mRemoteView);
    }

    /**
     * Shows the teacher's name and clears the label. Video is attached only with camera status 3
     * and an empty container, reusing the renderer, and the remote canvas is set only when the
     * renderer is actually attached.
     */
    private void bindTeacherVideo(int uid) {
        tv_name_teacher.setText(mActivity.teacherInfo.getNickname());
        rv_platform_teacher.setVisibility(View.GONE);
        if (mActivity.teacherInfo.getMic().getCameraStatus() == 3) {
            if (fl_video_container_teacher.getChildCount() < 1) {
                if (mRemoteView == null) {
                    mRemoteView = RtcEngine.CreateRendererView(getActivity());
                    mRemoteView.setZOrderMediaOverlay(true);
                }
                if (mRemoteView.getParent() == null) {
                    fl_video_container_teacher.addView(mRemoteView);
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    // Set the remote video view
                    mRemoteView.setTag(uid);
                }
            }
        }
    }

    private boolean meCameraBig = false;

    private void bindMeVideo() {
        // The own tile uses the student encoder profile, switching back if the full-size profile
        // was active and this user is no longer shown full size.
        if (meCameraBig && liveUserId != Integer.parseInt(mActivity.userId)) {
            setVideoStudentConfiguration();
        }
        // The platform label is cleared because the tile is back in use for this user's own image.
        rv_platform_me.setVisibility(View.GONE);
        if (mActivity.myInfo.getMic().getCameraStatus() == 3) {
            if (mLocalView == null) {
                mLocalView = RtcEngine.CreateRendererView(getActivity());
                mLocalView.setZOrderMediaOverlay(true);
            }
            // The local canvas is set only when the renderer is attached, so repeated calls do not
            // bind it again.
            if (mLocalView.getParent() == null) {
                fl_video_container_me.addView(mLocalView);
                mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_FIT, 0));
            }
            // While paused, capture stays off; onResume turns it on from mCallEnd.
            if (appStatus) {
                mRtcEngine.enableLocalVideo(true);
                mRtcEngine.muteLocalVideoStream(false);
            }
        }
    }

    /**
     * Shared by setSeatLay when this user's window opens: the side tile is emptied and shows the
     * platform label instead.
     */
    private void meOnPlatform() {
        removeMeVideo();
        rv_platform_me.setVisibility(View.VISIBLE);
        rv_platform_me.setText(R.string.student_platform);
    }

    private void teacherOnPlatform() {
        removeTeacherVideo();
        rv_platform_teacher.setVisibility(View.VISIBLE);
        rv_platform_teacher.setText(R.string.teacher_platform);
    }

    /*
     * Removes a SurfaceView from its parent if any.
     */
    public static void stripView(SurfaceView view) {
        // Null views and views without a parent are ignored. The parent is cast to FrameLayout,
        // and every renderer shown here is added to a FrameLayout.
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent != null) {
            FrameLayout group = (FrameLayout) parent;
            group.removeView(view);
        }
    }

    public void snapOpsTurnPage() {
    }

    private void setupVideoConfig() {
        mRtcEngine.enableVideo();
        mRtcEngine.enableAudio();
        // Volume reports every 200 ms feed onAudioVolumeIndication; the student encoder profile is
        // the starting one.
        mRtcEngine.enableAudioVolumeIndication(200, 3, false);
        setVideoStudentConfiguration();
    }

    /**
     * Handles answer operations from the server. "on" opens a page for the operate type in the
     * transparent web view, "stop" shows the activity's result message or asks the page to finish,
     * and "off" clears the result and closes the view.
     */
    public synchronized void initAnswer(AnswerOpsNtf answerOpsNtf) {
        // Kept so submitResult can send the same notification back with an adjusted type and mode.
        this.answerOpsNtf = answerOpsNtf;
        LogUtils.d(PWebView.class.getSimpleName(), answerOpsNtf.getOperateMode());
        //拿到路径进行跳转试卷页面
        if (answerOpsNtf.getOperateMode().equals("on")) {
            if (web_view_ti.getVisibility() != View.GONE) {
                web_view_ti.setVisibility(View.GONE);
            }
            web_view_ti.setState(true);
            //以下为透明webView
            web_view_ti.setBackgroundColor(0);
            web_view_ti.getBackground().setAlpha(0);
            // Each page URL is the config base with schedule_id and type-specific parameters
            // appended; when the base is empty in the stored config, nothing is loaded.
            switch (answerOpsNtf.getOperateType()) {
                //习题练习
                case "partAdegpc":
                    String classroomPractice = SP.INSTANCE.getConfigInfo().getClassroomPractice();
                    if (StringUtils.isNotEmpty(classroomPractice)) {
                        initTopic(classroomPractice + "?schedule_id=" + answerOpsNtf.getScheduleId() + "&topic_id=" + answerOpsNtf.getNumberList());
                    }
                    break;
                case "answerStatistics":
                    String answerCard = SP.INSTANCE.getConfigInfo().getAnswerCard();
                    if (StringUtils.isNotEmpty(answerCard)) {
                        initAnswerSheet(answerCard + "?schedule_id=" + answerOpsNtf.getScheduleId() + "&role=" + mRole);
                    }
                    break;
                case "answerDetails":
                    String answerDetails = SP.INSTANCE.getConfigInfo().getAnswerDetails();
                    if (StringUtils.isNotEmpty(answerDetails)) {
                        initResult(answerDetails + "?schedule_id=" + answerOpsNtf.getScheduleId());
                    }
                    break;
                case "myAnswer":
                    String myAnswer = SP.INSTANCE.getConfigInfo().getMyAnswer();
                    if (StringUtils.isNotEmpty(myAnswer)) {
                        initResult(myAnswer + "?schedule_id=" + answerOpsNtf.getScheduleId());
                    }
                    break;
            }
        } else if (answerOpsNtf.getOperateMode().equals("stop")) {
            web_view_ti.setState(false);
            // A non-empty result message from the activity is shown instead of calling FinishExam
            // in the page.
            if (StringUtils.isNotEmpty(mActivity.resultMsg)) {
                ToastUtils.INSTANCE.showSingleToast(mActivity.resultMsg);
            } else {
                web_view_ti.callHandler(GoJsConstant.FinishExam, new Object[0]);
            }
        } else if (answerOpsNtf.getOperateMode().equals("off")) {
            web_view_ti.setState(false);
            mActivity.resultMsg = "";
            closeWebView();
        }
    }

    /**
     * Collapses the answer page to the pick-up icon; tapping that icon in onClick shows the page
     * again.
     */
    public void pickUpTopic() {
        web_view_ti.setVisibility(View.GONE);
        iv_pick_up_topic.setVisibility(View.VISIBLE);
    }

    /**
     * The answer sheet is a fixed 270 x 230 dp panel; each load appends the current time in
     * milliseconds, so every open has a distinct URL.
     */
    public void initAnswerSheet(String url) {
        ViewGroup.LayoutParams answerParams = web_view_ti.getLayoutParams();
        answerParams.width = DensityUtil.dip2px(mActivity, 270);
        answerParams.height = DensityUtil.dip2px(mActivity, 230);
        web_view_ti.setLayoutParams(answerParams);
        web_view_ti.addJavascriptObject(new JsApi(), null);
        web_view_ti.loadUrl(url + "&time=" + System.currentTimeMillis());
        web_view_ti.setVisibility(View.VISIBLE);
    }

    /**
     * The practice page fills the content area less 100 px in width and height; it reads the
     * content layout size, so it depends on initLayout having run.
     */
    public void initTopic(String url) {
        ViewGroup.LayoutParams contentParams = rl_all_content.getLayoutParams();
        ViewGroup.LayoutParams topicParams = web_view_ti.getLayoutParams();
        topicParams.height = contentParams.height - 100;
        topicParams.width = contentParams.width - 100;

        web_view_ti.setLayoutParams(topicParams);
        web_view_ti.addJavascriptObject(new JsApi(), null);
        web_view_ti.loadUrl(url + "&time=" + System.currentTimeMillis());
        web_view_ti.setVisibility(View.VISIBLE);
    }

    /**
     * Result pages use a fixed 320 x 270 dp panel.
     */
    public void initResult(String url) {
        ViewGroup.LayoutParams topicParams = web_view_ti.getLayoutParams();
        topicParams.width = DensityUtil.dip2px(mActivity, 320);
        topicParams.height = DensityUtil.dip2px(mActivity, 270);
        web_view_ti.setLayoutParams(topicParams);
        web_view_ti.addJavascriptObject(new JsApi(), null);
        web_view_ti.loadUrl(url + "&time=" + System.currentTimeMillis());
        web_view_ti.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the stored answer notification back with mode "off", mapping "answerStatistics" to
     * "answerCard" and "partAdegpc" to "classroomPractice" first. It changes the stored object
     * itself and does nothing if no answer operation has arrived.
     */
    public void submitResult() {
        if (answerOpsNtf != null) {
            if ("answerStatistics".equals(answerOpsNtf.getOperateType())) {
                answerOpsNtf.setOperateType("answerCard");
            } else if ("partAdegpc".equals(answerOpsNtf.getOperateType())) {
                answerOpsNtf.setOperateType("classroomPractice");
            }
            answerOpsNtf.setOperateMode("off");
            mActivity.sendMsg(CommandFactory.getInstance().submitResult(answerOpsNtf));
        }
    }

    /**
     * Hides the page, clears its history and form data, and hides the pick-up icon.
     */
    public void closeWebView() {
        web_view_ti.setVisibility(View.GONE);
        web_view_ti.clearHistory();
        web_view_ti.clearFormData();
        if (iv_pick_up_topic.getVisibility() != View.GONE) {
            iv_pick_up_topic.setVisibility(View.GONE);
        }
    }

    AnswerOpsNtf answerOpsNtf;

    /**
     * Clears this user's hand markers locally, using the same window-or-tile rule as updateMeInfo;
     * nothing happens if tv_hand_up is already hidden.
     */
    public void handUpDown() {
        if (tv_hand_up.getVisibility() != View.INVISIBLE) {
            tv_hand_up.setVisibility(View.INVISIBLE);
            if (smallVideoMap.containsKey(mActivity.userId)) {
                SeatLayBean bean = smallVideoMap.get(mActivity.userId);
                bean.getIv_hand_up().setVisibility(View.GONE);
                if (iv_my_hand_up.getVisibility() == View.VISIBLE) {
                    iv_my_hand_up.setVisibility(View.GONE);
                }
            } else {
                iv_my_hand_up.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Last server status from changeMute; -1 until the first update, which makes onClick refuse
     * mic and camera toggles.
     */
    int muteStatus = -1;
    int cameraStatus = -1;
}
