/*
 * Plays a live lesson's stream in an IjkVideoView and lays chat over or beside it, switching
 * between portrait and landscape layouts. init reads the lesson ids from the activity's intent,
 * binds views and player listeners, asks the API for the stream address, flips into portrait and
 * sets up the chat tab and the fading overlay. Player callbacks, incoming chat and timers all go
 * through Handlers, so view changes run on the handler's thread. When the chat panel is hidden,
 * each new message also appears as a short-lived line in ll_chat_container; otherwise it goes
 * straight to the chat fragment. A second handler ticks each second to refresh elapsed time and
 * the online count.
 */
package com.lorvenor.live.fragment;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pools;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.BaseFragment;
import com.lorvenor.beidou_android.base.RestAPI;
import com.lorvenor.beidou_android.base.RestAPIKt;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.StatusBarUtil;
import com.lorvenor.beidou_android.utils.ToastUtils;
import com.lorvenor.beidou_android.view.PLoadingView;
import com.lorvenor.live.PublicClassActivity;
import com.lorvenor.live.adapter.ProgramFragmentPagerAdapter;
import com.lorvenor.live.bean.ChatMsgBean;
import com.lorvenor.live.bean.RtmpBean;
import com.lorvenor.live.utils.DensityUtil;
import com.lorvenor.live.utils.TimeUtils;
import com.lorvenor.socket.command.base.BaseCommand;
import com.lorvenor.socket.command.bean.ChatMsg;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 功 能：公开课Fragment
 */
public class PublicClassFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity; duration, msgList, mName and the message conversion are read from and written
     * to it.
     */
    private PublicClassActivity mActivity;
    private View mRootView = null;
    private ImageButton btn_switch;
    private TextView tv_red_dot;
    private TextView tv_time_long;
    private TextView tv_online_num;
    private RelativeLayout rl_message;
    /**
     * The only page in the pager, created in initFragment; changeScreen and hiddenChat null-check
     * it because changeScreen first runs before it exists.
     */
    ChatRoomForPublicFragment chatRoomFragment;
    private LinearLayout ll_chat_container;
    private LinearLayout ll_title_tool;
    private LinearLayout ll_state_tip;
    private ImageView iv_back;
    private ImageButton btn_chat_msg;
    private RelativeLayout rl_chat;
    private RelativeLayout fl_chat_layout;
    private IjkVideoView ijk_video;
    private ImageButton ib_full;
    private PLoadingView mLoadingView;
    private TextView tv_class_name;
    private ImageButton btn_close;

    private TabLayout tl_tabs;
    private ViewPager vp_contents;
    private static final RestAPI API = RestAPIKt.getAPI();
    /**
     * Parallel to fragments: titles.get(i) labels fragments.get(i); both hold just the chat entry
     * at index 0.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();
    private long mClassId;
    private long mLessonId;
    private String mRole;
    private String mCover;
    private String mName;
    /**
     * Starts false; changeScreen inverts it before use, so the first call from initLayout yields
     * portrait.
     */
    private boolean isPortrait = false;
    /**
     * Stored by setPersonNum and shown by TimeUpHandler on its next one-second tick.
     */
    private int personNum = 0;
    /**
     * True from the player's prepared callback until playback completes.
     */
    private boolean isStarting;

    private BaseCommand baseCommand;

    /**
     * Slides the view up from one own height below into place; mHiddenAction slides it down by one
     * own height. Durations are set on each use.
     */
    TranslateAnimation mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
    TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
    private TimeUpHandler timeUpHandler = new TimeUpHandler();
    /**
     * Render mode for ijk_video.change: 0 or 1, toggled by switchView and reset to 0 on every
     * orientation change.
     */
    private int playFlag = 0;
    /**
     * Scale handed to ijk_video.change when switchView toggles the mode; orientation changes pass
     * 0 instead.
     */
    private float renderChangeScale = 0.25f;

    QuestionFragment questionFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept and reused when the view is recreated, and init runs only
        // with the first one.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_public_class_main, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        // The cast comes before the null check; a null activity casts to null and the method
        // returns, leaving every view field unbound.
        mActivity = (PublicClassActivity) getActivity();
        if (null == getActivity() || getActivity().isFinishing()) {
            return;
        }
        // Ids default to -1 when the extras are absent; mLessonId is what initData sends to fetch
        // the stream.
        mClassId = getActivity().getIntent().getLongExtra("extra_subject_id", -1);
        mLessonId = getActivity().getIntent().getLongExtra("extra_lesson_id", -1);
        mRole = getActivity().getIntent().getStringExtra("extra_subject_role");
        mName = getActivity().getIntent().getStringExtra("extra_subject_name");
        mCover = getActivity().getIntent().getStringExtra("extra_subject_backdrop");
        baseCommand = mActivity.getBaseCommand();

        // Order matters: initView binds the views that initData's callback and changeScreen use,
        // and initFragment runs after changeScreen, so the first orientation change finds no chat
        // fragment yet.
        initView();
        initData();
        initLayout();
        initFragment();
        initChatLayout();
    }

    private void initFragment() {

        titles.add("聊天");
        chatRoomFragment = new ChatRoomForPublicFragment();
        fragments.add(chatRoomFragment);

        tl_tabs = mRootView.findViewById(R.id.tl_tabs);
        vp_contents = mRootView.findViewById(R.id.vp_contents);

        // Pages are held by the activity's fragment manager, not this fragment's child manager.
        vp_contents.setAdapter(
                new ProgramFragmentPagerAdapter(
                        getActivity().getSupportFragmentManager(),
                        fragments,
                        titles
                )
        );

        tl_tabs.addTab(tl_tabs.newTab().setText(titles.get(0)));

        // setupWithViewPager fills the tabs from the adapter's page titles, so the tab added just
        // above is replaced by one built from titles.
        tl_tabs.setupWithViewPager(vp_contents);
    }

    /**
     * 初始化界面
     */
    private void initLayout() {
        // The first call turns isPortrait from false to true and applies the portrait layout.
        changeScreen();
    }

    private void initView() {
        btn_switch = mRootView.findViewById(R.id.btn_switch);
        btn_switch.setOnClickListener(this);

        tv_red_dot = mRootView.findViewById(R.id.tv_red_dot);
        rl_message = mRootView.findViewById(R.id.rl_message);
        ll_chat_container = mRootView.findViewById(R.id.ll_chat_container);
        tv_online_num = mRootView.findViewById(R.id.tv_online_num);
        tv_time_long = mRootView.findViewById(R.id.tv_time_long);
        ll_title_tool = mRootView.findViewById(R.id.ll_title_tool);
        iv_back = mRootView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_chat = mRootView.findViewById(R.id.rl_chat);
        rl_chat.setOnClickListener(this);
        ijk_video = mRootView.findViewById(R.id.ijk_video);
        ib_full = mRootView.findViewById(R.id.ib_full);
        ib_full.setOnClickListener(this);
        fl_chat_layout = mRootView.findViewById(R.id.fl_chat_layout);
        ll_state_tip = mRootView.findViewById(R.id.ll_state_tip);
        btn_chat_msg = mRootView.findViewById(R.id.btn_chat_msg);
        btn_chat_msg.setOnClickListener(this);

        tv_class_name = mRootView.findViewById(R.id.tv_class_name);
        // Title comes from the activity's mName field, not from the mName read from the intent
        // here.
        tv_class_name.setText(mActivity.mName);
        mLoadingView = mRootView.findViewById(R.id.p_view);
        mLoadingView.setClickable(true);
        // The loading overlay stays up until the player reports it is prepared.
        mLoadingView.showLadingDialog();

        // This id comes from a different R class; onClick matches the same constant.
        btn_close = mRootView.findViewById(com.lorvenor.beidou_android.fuxihd.R.id.btn_close);
        btn_close.setOnClickListener(this);

        // 准备播放视频
        ijk_video.setOnPreparedListener(iMediaPlayer -> handler.sendEmptyMessage(VIDEO_PRAPARED));
        // 播放结束
        ijk_video.setOnCompletionListener(iMediaPlayer -> handler.sendEmptyMessage(VIDEO_PLAYBACK_COMPLETE));
        // 错误消息监听
        ijk_video.setOnErrorListener((iMediaPlayer, what, extra) -> {
            // An error shows the loading view and calls initData again, so every player error
            // triggers a fresh address request and restart; false reports the error as not
            // handled.
            handler.sendEmptyMessage(SHOW_IJK_LOADING);
            return false;
        });
    }

    /**
     * 改变屏幕
     */
    private void changeScreen() {
        if (null != this.chatRoomFragment) {
            // The keyboard is hidden before the layout changes under it.
            this.chatRoomFragment.hideInputKeyboard();
        }
        isPortrait = !isPortrait;

        // Status bar, requested orientation and chat layout are applied in that order from the new
        // value.
        showStateBar(isPortrait);

        showScreenOrientation(isPortrait);

        showChatRoom(isPortrait);
    }

    /**
     * 显示横竖屏
     *
     * @param isPortrait 是否竖屏
     */
    private void showScreenOrientation(boolean isPortrait) {
        // 改变屏幕时，恢复视频播放视图
        if (playFlag != 0) {
            playFlag = 0;
            // Any zoomed render mode is undone before resizing, so the new layout starts from mode
            // 0.
            ijk_video.change(playFlag, 0.0f);
        }
        // Captured now but changed inside the posted runnables, after the rotation has laid out.
        ViewGroup.LayoutParams layoutParams = ijk_video.getLayoutParams();
        if (isPortrait) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Posting waits until rl_chat has been measured; the box is 4:3, e.g. 1080 wide gives
            // 810 tall, and the video gets the same size.
            this.rl_chat.post(() -> {
                int width = this.rl_chat.getMeasuredWidth();
                int height = width * 3 / 4;
                ViewGroup.LayoutParams params = this.rl_chat.getLayoutParams();
                params.width = width;
                params.height = height;
                this.rl_chat.setLayoutParams(params);
                layoutParams.width = width;
                layoutParams.height = height;
                ijk_video.setLayoutParams(layoutParams);
                ijk_video.setRenderViewSize(layoutParams.width, layoutParams.height);// 设置渲染视图大小
                ll_state_tip.setGravity(Gravity.BOTTOM);
            });
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Landscape fills the window with rl_chat; the video takes the full height and 4/3 of
            // it as width, e.g. 1080 tall gives 1440 wide. The render view size is not set here.
            this.rl_chat.post(() -> {
                int width = DensityUtil.getWindowWidth(getActivity());
                int height = DensityUtil.getWindowHeight(getActivity());
                ViewGroup.LayoutParams params = this.rl_chat.getLayoutParams();
                params.width = width;
                params.height = height;
                this.rl_chat.setLayoutParams(params);

                layoutParams.height = height;
                layoutParams.width = height * 4 / 3;
                ijk_video.setLayoutParams(layoutParams);
                ll_state_tip.setGravity(Gravity.BOTTOM);
            });
        }
    }

    public void chatOn() {
        // Hops to the UI thread so other threads can call it.
        mActivity.runOnUiThread(() -> chatRoomFragment.setChatOn());
    }

    /**
     * 展示聊天界面
     *
     * @param isPortrait 是否竖屏
     */
    private void showChatRoom(boolean isPortrait) {
        // Portrait shows the chat panel under the video and hides the overlay lines, message
        // button and close button; landscape hides the panel and shows those instead. The BELOW
        // rule is not removed in landscape.
        RelativeLayout.LayoutParams chatLayoutParams = (RelativeLayout.LayoutParams) fl_chat_layout.getLayoutParams();
        if (isPortrait) {
            fl_chat_layout.setVisibility(View.VISIBLE);
            btn_close.setVisibility(View.GONE);
            chatLayoutParams.addRule(RelativeLayout.BELOW, R.id.rl_chat);
            fl_chat_layout.setLayoutParams(chatLayoutParams);
            rl_message.setVisibility(View.GONE);
            ib_full.setVisibility(View.VISIBLE);
            ll_chat_container.setVisibility(View.GONE);
        } else {
            fl_chat_layout.setVisibility(View.GONE);
            btn_close.setVisibility(View.VISIBLE);
            rl_message.setVisibility(View.VISIBLE);
            ib_full.setVisibility(View.GONE);
            ll_chat_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 状态栏展示
     *
     * @param isPortrait 是否竖屏
     */
    private void showStateBar(boolean isPortrait) {
        // The window attributes are read, edited and written back, so only the fullscreen flag
        // changes.
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        if (isPortrait) {
            // 显示状态栏的代码
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            // Clearing LAYOUT_NO_LIMITS puts content back inside the system bars, under a black
            // status bar.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            StatusBarUtil.INSTANCE.setStatusBarColor(getActivity(), Color.BLACK);//状态栏颜色
        } else {
            // 隐藏状态栏的代码
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            // LAYOUT_NO_LIMITS lets the video extend under the system bars while the status bar is
            // hidden.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void initData() {
        // Each call starts a new request; it runs from init and again after each player error. The
        // lesson id is sent as text, e.g. 42 becomes "42".
        API.getRTMPUrl(mLessonId + "", "hdl").enqueue(new Callback<RtmpBean>() {
            @Override
            public void onResponse(Call<RtmpBean> call, Response<RtmpBean> response) {
                // An error status or an answer without data has no address: said as a failure is.
                if (response.body() == null || response.body().getData() == null) {
                    ToastUtils.INSTANCE.showSingleToast(R.string.tip_login_rtm_fail);
                    return;
                }
                // The ultra address of the hdl group is played straight away; the loading overlay
                // is removed later by the prepared callback.
                String path = response.body().getData().getHdl().getUltra();
                ijk_video.setVideoPath(path);
                ijk_video.start();
            }

            @Override
            public void onFailure(Call<RtmpBean> call, Throwable t) {
                // A failed request only shows the toast; no retry is scheduled here.
                ToastUtils.INSTANCE.showSingleToast(R.string.tip_login_rtm_fail);
                LogUtils.d("error");
            }
        });
    }

    /**
     * Set by every onStop, so after any stop onDestroy takes the full release path.
     */
    boolean mBackPressed = false;

    @Override
    public void onStop() {
        super.onStop();

        mBackPressed = true;
    }

    @Override
    public void onDestroy() {
        // Background play is entered only when the fragment is destroyed without having stopped
        // first and the view allows it.
        if (!mBackPressed && ijk_video.isBackgroundPlayEnabled()) {
            ijk_video.enterBackground();
        } else {
            ijk_video.stopPlayback();
            ijk_video.release(true);
            ijk_video.stopBackgroundPlay();
        }
        // Ends native profiling after the player has been released or moved to background.
        IjkMediaPlayer.native_profileEnd();
        super.onDestroy();
    }

    /**
     * Message codes for handler: 0–4 drive the overlay chat lines and auto-hide, 1001 and 1004
     * track playback, 1005 restarts loading.
     */
    private final int SHOW_IJK_LOADING = 1005;

    private final int SHOW_CHAT = 1000;

    private final int NOTIFY_CHAT = 0;

    private final int STEP_CHAT = 1;

    private final int ADD_CHAT = 2;

    private final int REMOVE_CHAT = 3;

    private final int ADMIN_HIDDEN = 4;

    private final int VIDEO_PRAPARED = 1001;
    private final int VIDEO_PLAYBACK_COMPLETE = 1004;
    private final int PLAY_ERROR = 1003;

    /**
     * Created as a field initializer without a Looper, so it runs on the looper of the thread that
     * builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STEP_CHAT:
                    // 如果没有消息，点击事件会异常
                    if (ll_chat_container.getChildCount() > 0) {
                        // Fades the oldest line to transparent over the same time the new line
                        // takes to fade in.
                        ll_chat_container.getChildAt(0).animate().alpha(0.0f).setDuration(transition.getDuration(LayoutTransition.APPEARING)).start();
                    }
                    break;
                case ADD_CHAT:
                    // 如果没有消息，点击事件会异常
                    if (ll_chat_container.getChildCount() > 0) {
                        // Drops the oldest line (index 0), bringing the overlay back to three
                        // lines.
                        ll_chat_container.removeViewAt(0);
                    }
                    break;
                case NOTIFY_CHAT:
                    // 第一位置是第一条消息
                    // 最后位置是最后一条消息
                    chatMsg = (ChatMsgBean) msg.obj;//随消息送来的那一条

                    // Reuses a pooled TextView when one is available.
                    TextView textView = obtainTextView(chatMsg.getNickname(), chatMsg.getContent());

                    ll_chat_container.addView(textView);
                    lastTime = System.currentTimeMillis();
                    // Each line removes itself 5000 ms later; the view travels as the message
                    // object.
                    Message message = handler.obtainMessage();
                    message.what = REMOVE_CHAT;
                    message.obj = textView;
                    this.sendMessageDelayed(message, 5000);
                    break;
                case REMOVE_CHAT:
                    // The view may already be gone through the oldest-line removal, so a null
                    // parent is skipped. Each removal also hides the title bar and state tip.
                    TextView tv = (TextView) msg.obj;

                    if (tv == null) {
                        return;
                    }
                    ViewParent parent = tv.getParent();
                    if (parent != null) {
                        ((LinearLayout) parent).removeView(tv);
                    }
                    if (ll_title_tool.getVisibility() != View.GONE) {
                        ll_title_tool.setVisibility(View.GONE);
                        ll_state_tip.setVisibility(View.GONE);
                    }
                    break;
                case ADMIN_HIDDEN:
                    if (ll_title_tool.getVisibility() != View.GONE) {
                        ll_title_tool.setVisibility(View.GONE);
                        ll_state_tip.setVisibility(View.GONE);
                    }
                    break;
                case VIDEO_PRAPARED:
                    // Once prepared, the loading overlay goes away and the bars auto-hide after
                    // three seconds.
                    isStarting = true;
                    // 视频播放需要准备好
                    if (mLoadingView.isShow()) {
                        mLoadingView.hideLadingDialog();
                    }
                    handler.sendEmptyMessageDelayed(ADMIN_HIDDEN, 3 * 1000);
                    break;
                case VIDEO_PLAYBACK_COMPLETE:
                    isStarting = false;
                    break;
                case SHOW_IJK_LOADING:
                    // Shows the loading view directly before refetching the address.
                    if (mLoadingView.getVisibility() != View.VISIBLE){
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    initData(); // 重连
                    break;
                case SHOW_CHAT:
                    if (!mLoadingView.isShow()) {
                        mLoadingView.showLadingDialog();
                    }
                    break;
                case PLAY_ERROR:
                    if (!mLoadingView.isShow()) {
                        mLoadingView.showLadingDialog();
                    }
                    break;
            }
        }
    };

    private void initChatLayout() {
        transition = new LayoutTransition();
        // The target is null because LayoutTransition sets each appearing child as target; new
        // lines fade from 0 to 1.
        ObjectAnimator animatorAdd = ObjectAnimator.ofFloat(null, "alpha", 0.0f, 1.0f);
        animatorAdd.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The fade-out of the oldest line starts once a fourth line is appearing (it is
                // already counted). It runs on the handler, not inside the animator callback.
                if (ll_chat_container.getChildCount() >= 4) {
                    // E.g. three lines shown, a fourth added: the count is already 4 here, so
                    // child 0 starts fading.
                    handler.sendEmptyMessage(STEP_CHAT);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 如果消息数量超过4个，只展示4条消息；进入动画结束后再删除一条；
                if (ll_chat_container.getChildCount() >= 4) {
                    // Same count at the end, so child 0 is removed and three lines remain.
                    handler.sendEmptyMessage(ADD_CHAT);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        transition.setAnimator(LayoutTransition.APPEARING, animatorAdd);

        // 消失动画保持透明，时长取消失动画的默认时长
        ObjectAnimator animatorDelete = ObjectAnimator.ofPropertyValuesHolder((Object) null, PropertyValuesHolder.ofFloat("alpha", 0f, 0f)).setDuration(transition.getDuration(LayoutTransition.DISAPPEARING));
        transition.setAnimator(LayoutTransition.DISAPPEARING, animatorDelete);
        ll_chat_container.setLayoutTransition(transition);
    }

    private LayoutTransition transition;
    ChatMsgBean chatMsg;

    // 竖屏时退出页面，横屏时切回竖屏
    public void back() {
        // Portrait leaves the page; landscape only rotates back to portrait.
        if (isPortrait) {
            mActivity.goBack(false);
        } else {
            changeScreen();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
            case R.id.btn_chat_msg:
                this.showChat();
                break;
            case com.lorvenor.beidou_android.fuxihd.R.id.btn_close:
                hiddenChat();
                break;
            case R.id.btn_switch:
                switchView();
                break;
            case R.id.ib_full:
                changeScreen();
                break;
            case R.id.rl_chat:
                clickView();
                break;
            default:
                break;
        }
    }

    public boolean showToolView() {
        // Returns true only when this call made the title bar visible, so the caller knows the
        // event was used.
        if (ll_title_tool.getVisibility() != View.VISIBLE) {
            clickView();
            return true;
        }
        return false;
    }

    private void clickView() {
        // The title bar and state tip toggle independently of each other.
        if (ll_title_tool.getVisibility() != View.VISIBLE) {
            ll_title_tool.setVisibility(View.VISIBLE);
        } else {
            ll_title_tool.setVisibility(View.GONE);
        }
        if (ll_state_tip.getVisibility() != View.VISIBLE) {
            ll_state_tip.setVisibility(View.VISIBLE);
            // A shown tip hides itself after four seconds; hiding it by hand cancels any pending
            // hide, including the one scheduled on prepare.
            handler.sendEmptyMessageDelayed(ADMIN_HIDDEN, 4000);
        } else {
            ll_state_tip.setVisibility(View.GONE);
            handler.removeMessages(ADMIN_HIDDEN);
        }
    }

    /**
     * 切换视频大小模式
     */
    private void switchView() {
        // Toggles 0 to 1 or 1 to 0 before asking the view to switch.
        playFlag = playFlag == 0 ? 1 : 0;
        boolean isOk = ijk_video.change(playFlag, renderChangeScale);
        if (isOk) {
            btn_switch.setSelected(playFlag == 1);
            // 改变渲染视图的大小。
            ViewGroup.LayoutParams layoutParams = ijk_video.getLayoutParams();
            layoutParams.height = DensityUtil.getWindowHeight(Objects.requireNonNull(getActivity()));
            // Height is the window height; width is 4:3 in mode 0 and 16:9 in mode 1, e.g. 1080
            // tall gives 1440 or 1920 wide.
            layoutParams.width = (playFlag == 0 ? layoutParams.height * 4 / 3 : layoutParams.height * 16 / 9);
            ijk_video.setLayoutParams(layoutParams);
            ijk_video.setRenderViewSize(layoutParams.width, layoutParams.height);// 设置渲染视图大小
        } else {
            ToastUtils.INSTANCE.showSingleToast(R.string.switch_view_error);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != this.timeUpHandler) {
            // Stops the one-second timer loop so it no longer touches the views.
            this.timeUpHandler.removeCallbacksAndMessages(null);
        }
        getChildFragmentManager().getFragments().clear();
    }

    /**
     * 隐藏聊天
     */
    public void hiddenChat() {
        if (null != this.chatRoomFragment) {
            this.chatRoomFragment.hideInputKeyboard();
        }
        mHiddenAction.setDuration(300);
        // The panel is set to GONE right after the slide-down starts.
        fl_chat_layout.startAnimation(mHiddenAction);
        fl_chat_layout.setVisibility(View.GONE);
    }

    /**
     * 展示聊天
     */
    public void showChat() {
        // Opening the chat clears the unread dot.
        tv_red_dot.setVisibility(View.INVISIBLE);
        mShowAction.setDuration(300);
        fl_chat_layout.startAnimation(mShowAction);
        fl_chat_layout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_chat_layout.getLayoutParams();
        // Value 0 removes the BELOW rule that portrait adds; ALIGN_TOP is then added with 1 as its
        // anchor.
        layoutParams.addRule(RelativeLayout.BELOW, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, 1);
        fl_chat_layout.setLayoutParams(layoutParams);
        // Marks the chat fragment as open once the panel is shown.
        this.chatRoomFragment.setChatOn();
    }

    /**
     * 是否开启计时
     */
    public void startTime(boolean time) {
        // Pending ticks are cleared first, so only one loop runs at a time.
        timeUpHandler.removeCallbacksAndMessages(null);
        if (time) {
            // With time on and a zero duration only the online count refreshes (code 3); in every
            // other case code 2 counts duration up each second.
            if (mActivity.duration == 0) {
                timeUpHandler.sendEmptyMessage(3);
            } else {
                timeUpHandler.sendEmptyMessage(2);
            }
        } else {
            timeUpHandler.sendEmptyMessage(2);
        }
    }

    public void setPersonNum(int personNum) {
        // Read by the next timer tick.
        this.personNum = personNum;
    }

    ChatMsgBean chatMsgBean;

    public void receiveChatMsg(ChatMsg chatMsg) {

        // Conversion runs on the caller's thread; msgBean is captured so the lambda uses this
        // call's bean even if the field is overwritten first.
        chatMsgBean = mActivity.changeMsgBean(chatMsg);
        ChatMsgBean msgBean = chatMsgBean;
        getActivity().runOnUiThread(() -> {

            // Hidden panel: mark unread, append to the activity list and show an overlay line;
            // visible panel: hand it straight to the chat fragment.
            if (fl_chat_layout.getVisibility() != View.VISIBLE) {
                tv_red_dot.setVisibility(View.VISIBLE);
                mActivity.msgList.add(msgBean);
                handler.obtainMessage(NOTIFY_CHAT, msgBean).sendToTarget();
            } else {
                tv_red_dot.setVisibility(View.INVISIBLE);
                chatRoomFragment.receiveMsg(msgBean);
            }
        });
    }

    public void updateMsg() {
        if (this.chatRoomFragment != null) {
            // Refreshes the list on the UI thread only when the chat fragment exists.
            getActivity().runOnUiThread(() -> chatRoomFragment.updateMsgList());
        }
    }

    /**
     * Holds up to three spare TextViews; acquire returns null when it is empty.
     */
    Pools.SimplePool<TextView> textViewPool = new Pools.SimplePool<>(3);

    long lastTime = 0;

    private TextView obtainTextView(String name, String message) {
        TextView textView = textViewPool.acquire();
        if (null == textView) {
            // A new line is built only when the pool has none, with padding, 12sp text and a
            // rounded background.
            textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
            textView.setLeftTopRightBottom(0, 10, 0, 10);
            textView.setTextSize(12);
            textView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.chat_msg_bg_radius_5));
        }
        // 昵称和内容来自其他用户，转义后再拼入HTML
        Spanned htmlSpanned = Html.fromHtml("<font color=\"#FFC500\">" + TextUtils.htmlEncode(String.valueOf(name)) + "  </font><font color=\"#ffffff\">" + TextUtils.htmlEncode(String.valueOf(message)) + "</font>");
        // String.valueOf turns a null name or message into the text "null" before encoding.
        textView.setText(htmlSpanned);
        return textView;
    }

    private int dp2px(float value) {
        // Converts dp to pixels using the activity's display density.
        return DensityUtil.dip2px(getActivity(), value);
    }

    /**
     * Code 2 adds one second to the activity's duration each tick; code 3 only refreshes the
     * online count. Both reschedule themselves every 1000 ms until startTime or onDestroyView
     * clears them.
     */
    class TimeUpHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                mActivity.duration = mActivity.duration + 1;
                // Duration keeps counting while the tip is hidden; only the text updates wait
                // until it is visible.
                if (ll_state_tip.getVisibility() == View.VISIBLE) {
                    tv_time_long.setText(TimeUtils.formatLongToHourTimeStr(mActivity.duration));
                    tv_online_num.setText("" + personNum);
                }
                timeUpHandler.sendEmptyMessageDelayed(2, 1000);
            } else if (msg.what == 3) {
                if (ll_state_tip.getVisibility() == View.VISIBLE) {
                    tv_online_num.setText("" + personNum);
                }
                timeUpHandler.sendEmptyMessageDelayed(3, 1000);
            }
        }
    }
}
